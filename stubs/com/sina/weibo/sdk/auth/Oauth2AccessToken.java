// Stand-in for the Sina Weibo SDK: an access token read from the "access_token" and "uid" values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String mToken = "";
	private String mUid = "";

	/**
	 * Only access_token and uid are read, whereas the library's token also takes refresh_token and
	 * expires_in from the bundle.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.mToken = values.getString("access_token", "");
			token.mUid = values.getString("uid", "");
		}
		return token;
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}
}
