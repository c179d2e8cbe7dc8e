// Stand-in for the Sina Weibo SDK: the listener a login answers through.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

	void onSuccess(Oauth2AccessToken token);

	void cancel();

	void onFailure(WbConnectErrorMessage errorMessage);
}
