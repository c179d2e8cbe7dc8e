// Stand-in for the Sina Weibo SDK: no Weibo client is installed, so a login answers with a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final String NOT_INSTALLED = "未安装微博";

	public SsoHandler(Activity activity) {
	}

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WbAuthListener listener) {
		// The failure arrives before authorize returns, whereas the library opens the Weibo client
		// or a web login and answers later.
		listener.onFailure(new WbConnectErrorMessage(NOT_INSTALLED));
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException(NOT_INSTALLED));
	}

	/** authorize has already answered, so no login waits for a result here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
