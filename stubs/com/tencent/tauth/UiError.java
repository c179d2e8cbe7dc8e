// Stand-in for the Tencent QQ SDK: the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

	public final String errorMessage;

	/**
	 * Carries only the message, whereas the SDK's UiError also carries errorCode and errorDetail.
	 */
	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorMessage;
	}
}
