// Stand-in for the Sina Weibo SDK (older API): the app key, redirect URL and scope of a login.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * All arguments are dropped, whereas the real WeiboAuth keeps them for the login.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
