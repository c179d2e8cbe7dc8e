/*
 * Lazily builds one Apache HttpClient under the class lock, so concurrent first callers get the
 * same instance and share its pooled connections. Proxy and similar settings are read from system
 * properties once, when the client is built.
 */
package com.norrorix.mv.store.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 共用的HttpClient：连接池在各次请求间共享，代理等设置取自系统属性
 */
public class HttpClientUtil {

	private static HttpClient mHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			// 服务器都是http：只登记明文连接，不去初始化SSL工厂（它和系统自带的旧版org.apache.http冲突）
			mHttpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.build();
		}
		return mHttpClient;
	}
}
