// Stand-in for the Sina Weibo SDK: the app key, redirect URL and scope given at setup.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * All arguments are dropped, whereas the real AuthInfo keeps them for the login request.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
