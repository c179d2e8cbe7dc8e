// Stand-in for the Sina Weibo SDK (older API): a profile request, which fails (no Weibo server).
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("无法连接微博"));
	}
}
