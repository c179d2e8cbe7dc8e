package com.norrorix.mv.store.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 共用的HttpClient：连接池在各次请求间共享，代理等设置取自系统属性
 */
public class HttpClientUtil {

	private static HttpClient mHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = HttpClientBuilder.create().useSystemProperties().build();
		}
		return mHttpClient;
	}
}
