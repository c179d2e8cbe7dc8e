// Stand-in for the Sina Weibo SDK: why a login failed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

	private final String mErrorMessage;

	public WbConnectErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
