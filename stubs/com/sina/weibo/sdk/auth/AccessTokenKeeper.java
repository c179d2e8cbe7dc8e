// Stand-in for the Sina Weibo SDK: keeps the token in preferences; a refresh fails (no Weibo server).
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Only the token and uid are kept, whereas the library also stores the refresh token and
		// expiry time.
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
				.putString("access_token", token.getToken()).putString("uid", token.getUid()).apply();
	}

	public static void refreshToken(String appKey, Context context, RequestListener listener) {
		listener.onWeiboException(new WeiboException("无法连接微博"));
	}
}
