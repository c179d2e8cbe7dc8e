// Stand-in for the Tencent QQ SDK: the listener that QQ login and share answer through.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
