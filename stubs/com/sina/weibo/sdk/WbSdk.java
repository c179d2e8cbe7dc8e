// Stand-in for the Sina Weibo SDK: setup has nothing to set up (no Weibo client here).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

	/**
	 * Does nothing, whereas the real install sets the SDK up with the given auth info.
	 */
	public static void install(Context context, AuthInfo authInfo) {
	}
}
