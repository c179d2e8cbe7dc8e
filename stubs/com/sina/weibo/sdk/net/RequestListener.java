// Stand-in for the Sina Weibo SDK: the listener a Weibo request answers through (newer and older forms).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	/** Newer form of the failure; an older listener gets it through onError. */
	default void onWeiboException(WeiboException e) {
		onError(e);
	}

	default void onError(WeiboException e) {
	}

	default void onComplete4binary(ByteArrayOutputStream responseOS) {
	}

	default void onIOException(IOException e) {
	}
}
