/*
 * Asks the server about a work's export for the logged-in user. It calls the NoValueFilter only
 * when the reply code is non-zero. start() sends the chapter id as workid and the logged-in user
 * id twice, and no wait dialog is involved. A code of 0 produces no visible result, while network
 * and JSON errors are toasted.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeExportChapterThread {
	/**
	 * This per-instance tag is attached to the request below.
	 */
	private final String mTAG = JudgeExportChapterThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext = null;
	private int mChapterId = 0;
	private NoValueFilter mFilter;
	
	public JudgeExportChapterThread(Context context,NoValueFilter filter,int chapterId){
		this.mContext = context;
		this.mChapterId = chapterId;
		this.mFilter = filter;
	}
	
	public void start(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("workid", String.valueOf(mChapterId));
		// userid and loginuserid are both read from Util in the same call, so they always carry
		// the same value.
		map.put("userid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/queryworkexportofuserbyworkid")
		.params(map)
		.tag(mTAG)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
			}

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				Util.toastMessage(mContext, exception.toString());
			}

			@Override
			public void onResponse(String response) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				try {
					JSONObject object = new JSONObject(response);
					// Any non-zero code counts as the positive result. Nothing else in the reply
					// is read.
					if(object.getInt("code") != 0){
						mFilter.noValueFilter();
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});	
	}

}
