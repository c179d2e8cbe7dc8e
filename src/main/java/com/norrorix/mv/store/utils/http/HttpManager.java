/*
 * Sends a form-encoded POST to urlStr whose fields are the map's entries, using the client from
 * HttpClientUtil, and returns the response body decoded as UTF-8. The body is returned only for
 * status 200; other statuses give null. Encoding, protocol and I/O failures also give null. The
 * finally block aborts the request on every path, including success.
 */
package com.norrorix.mv.store.utils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpManager {
	/**
	 *@param hashMap
	 *@param urlStr
	 *@return String
	 */
	public String getRemoteData(HashMap<String, String> hashMap, String urlStr) {
		HttpPost httpRequest = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpResponse httpResponse;
		String strResult = null;
		try {
			// 添加请求参数
			if (hashMap != null && hashMap.size() > 0) {
				for (String key : hashMap.keySet()) {
					params.add(new BasicNameValuePair(key, hashMap.get(key)));
				}
			}

			// With a null or empty map the list stays empty, so an empty form body is still
			// posted.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");
			httpRequest.setEntity(httpEntity);

			HttpClient httpClient = HttpClientUtil.getHttpClient();
			// 请求httpClient，取得httpResponse
			httpResponse = httpClient.execute(httpRequest);

			/** 请求成功 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is read fully here, inside try, because the finally block aborts the
				// request before the method returns.
				strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}

		} catch (UnsupportedEncodingException e) {
			// Failures return null, the same as a non-200 status, so callers cannot tell the two
			// cases apart.
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			// 释放连接
            if (!httpRequest.isAborted()) {
            	httpRequest.abort();
            }
		}
		return strResult;
	}

}
