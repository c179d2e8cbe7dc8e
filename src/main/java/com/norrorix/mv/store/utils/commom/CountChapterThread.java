/*
 * Reports one view of the given chapter id to the store server with a GET request. start builds
 * the request with the chapterid parameter and hands it to the OkHttp wrapper. Both callbacks are
 * empty, so responses and errors are ignored.
 */
package com.norrorix.mv.store.utils.commom;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于统计漫画观看的计数
 */
public class CountChapterThread {

	private int chapterid;

	public CountChapterThread(int chapterid) {
		super();
		this.chapterid = chapterid;
	}
	
	public void start()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("chapterid",String.valueOf(chapterid));
		OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url("http://www.mvstore.example:8080/store_Server/Api/ChapterViewAction_view").params(params);
		
		builder.get(new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}
					@Override
					public void onResponse(String response) {
					}
				});
	}

}
