/*
 * Posts a form-encoded request to params[0] whose field names are chosen by a flag constant,
 * filling them positionally from the remaining params. It shares HttpClientUtil's client and has
 * the same result rules as HttpManager: the UTF-8 body on status 200, otherwise null. The caller
 * must pass as many params as the chosen layout reads, or indexing throws
 * ArrayIndexOutOfBoundsException, which is not caught.
 */
package com.norrorix.mv.store.utils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class RemoteManager {

	/**
	 * Flag values for getRemoteData; GET_ACTION_URL has no case, so it falls to default and posts
	 * no fields.
	 */
	public static final int MUSIC_RANK = 1;
	public static final int MUSIC_RANK_DETAIL = 2;
	public static final int GET_CARTOON = 3;
	public static final int DIYHIGH_SPECTACLE = 4;
	public static final int GET_ACTION_URL = 5;
	public static final int GET_DIYHIGH_INDEXNO = 6;
	
	/**
	 *@param flag
	 *@param params
	 *@return String
	 */
	public String getRemoteData(int flag, String... params) {
		// params must hold at least the URL; an empty varargs call throws here before any request
		// is made.
		String requesturl = params[0];
		HttpPost httpRequest = new HttpPost(requesturl);
		List<NameValuePair> params_flag = new ArrayList<NameValuePair>();
		HttpResponse httpResponse;
		HttpEntity httpEntity;
		String strResult = null;
		try {
			switch (flag) {
			// For example, getRemoteData(MUSIC_RANK, url, "7", "0", "u1") posts aid=7,
			// start_row=0, login_uid=u1 and needs four params in all.
			case MUSIC_RANK:
				params_flag.add(new BasicNameValuePair("aid", params[1]));
				params_flag.add(new BasicNameValuePair("start_row", params[2]));
				params_flag.add(new BasicNameValuePair("login_uid", params[3]));
				break;
			case MUSIC_RANK_DETAIL:
				params_flag.add(new BasicNameValuePair("aid", params[1]));
				params_flag.add(new BasicNameValuePair("start_row", params[2]));
				params_flag.add(new BasicNameValuePair("query_word", params[3]));
				params_flag.add(new BasicNameValuePair("login_uid", params[4]));
				break;
			// Both flags share one layout: aid, login_uid and query_id, so they need four params.
			case GET_DIYHIGH_INDEXNO:
			case DIYHIGH_SPECTACLE:
				params_flag.add(new BasicNameValuePair("aid", params[1]));
				params_flag.add(new BasicNameValuePair("login_uid", params[2]));
				params_flag.add(new BasicNameValuePair("query_id", params[3]));
				break;
			// Reads params[1] to params[4], so five params are needed.
			case GET_CARTOON:
				params_flag.add(new BasicNameValuePair("aid", params[1]));
				params_flag.add(new BasicNameValuePair("start_row", params[2]));
				params_flag.add(new BasicNameValuePair("show_num", params[3]));
				params_flag.add(new BasicNameValuePair("query_id", params[4]));
				break;
			
			// Unknown flags post an empty form to the URL.
			default:
				break;
			}
			// Fields are encoded in the order they were added.
			httpEntity = new UrlEncodedFormEntity(params_flag, "utf-8");
			httpRequest.setEntity(httpEntity);

			HttpClient httpClient = HttpClientUtil.getHttpClient();
			// 请求httpClient，取得httpResponse
			httpResponse = httpClient.execute(httpRequest);

			/** 请求成功 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}

		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			// 释放连接
            if (!httpRequest.isAborted()) {
            	// Aborting runs after a success too; the body was already read into strResult.
            	httpRequest.abort();
            }

		}
		return strResult;
	}

}
