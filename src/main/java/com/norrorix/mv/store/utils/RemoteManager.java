/*
 * Posts a UTF-8 form to a URL and returns the response body as a string, or null on a non-200
 * status or any I/O failure. The caller passes an action code that picks which form fields are
 * built from the varargs, and the URL always comes first. The client comes from HttpClientUtil,
 * and the request is aborted once it is done.
 */
package com.norrorix.mv.store.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.norrorix.mv.store.utils.http.HttpClientUtil;

public class RemoteManager {

	/**
	 * Action codes read by the switch in getRemoteData to choose the form fields.
	 */
	public static final int MUSIC_RANK = 1;
	public static final int MUSIC_RANK_DETAIL = 2;
	public static final int GET_CARTOON = 3;
	public static final int DIYHIGH_SPECTACLE = 4;
	/**
	 * Has no case in getRemoteData, so it falls to default and posts an empty form.
	 */
	public static final int GET_ACTION_URL = 5;
	public static final int GET_DIYHIGH_INDEXNO = 6;

	/**
	 * parames[0] is the URL and later indexes map to fields by position; MUSIC_RANK_DETAIL, for
	 * example, needs five entries (URL, aid, start_row, query_word, login_uid), and fewer throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getRemoteData(int actionType, String... parames) {
		String result = null;
		HttpPost httpRequest = new HttpPost(parames[0]);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		switch (actionType) {
		case MUSIC_RANK:
			params.add(new BasicNameValuePair("aid", parames[1]));
			params.add(new BasicNameValuePair("start_row", parames[2]));
			params.add(new BasicNameValuePair("login_uid", parames[3]));
			break;
		case MUSIC_RANK_DETAIL:
			params.add(new BasicNameValuePair("aid", parames[1]));
			params.add(new BasicNameValuePair("start_row", parames[2]));
			params.add(new BasicNameValuePair("query_word", parames[3]));
			params.add(new BasicNameValuePair("login_uid", parames[4]));
			break;
		case GET_CARTOON:
			params.add(new BasicNameValuePair("aid", parames[1]));
			params.add(new BasicNameValuePair("start_row", parames[2]));
			params.add(new BasicNameValuePair("show_num", parames[3]));
			params.add(new BasicNameValuePair("query_id", parames[4]));
			break;
		case DIYHIGH_SPECTACLE:
			params.add(new BasicNameValuePair("aid", parames[1]));
			params.add(new BasicNameValuePair("login_uid", parames[2]));
			params.add(new BasicNameValuePair("query_id", parames[3]));
			break;
		case GET_DIYHIGH_INDEXNO:
			params.add(new BasicNameValuePair("aid", parames[1]));
			params.add(new BasicNameValuePair("login_uid", parames[2]));
			params.add(new BasicNameValuePair("query_id", parames[3]));
			break;

		default:
			break;
		}
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httpRequest.setEntity(entity);
			HttpClient httpClient = HttpClientUtil.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only a 200 reads the body; any other status leaves result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
			}

		} catch (UnsupportedEncodingException e) {
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}
			return null;
		} catch (ClientProtocolException e) {
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}
			return null;
		} catch (IOException e) {
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}
			return null;
		} finally {
			// Runs on every path, so the request is aborted only after the body has been read into
			// a string, which ends its connection; the later abort check then finds it already
			// aborted.
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}

		}
		if (!httpRequest.isAborted()) {
			httpRequest.abort();
		}

		return result;
	}

}
