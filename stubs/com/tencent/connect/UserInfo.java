// Stand-in for the Tencent QQ SDK: the profile request, which answers with an error (no QQ session).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		// The error arrives before getUserInfo returns, whereas the real call answers later from a
		// network request.
		listener.onError(new UiError("未登录QQ"));
	}
}
