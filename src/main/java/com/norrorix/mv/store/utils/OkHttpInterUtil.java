/*
 * Sends a form POST with four fixed request parameters added, and reports a JSON reply to the
 * caller's Handler as a Bundle holding the caller's type and the reply's "code". A reply is only
 * handed on while the activity is alive. Code 0 also shows the reply's "msg" as a toast.
 */
package com.norrorix.mv.store.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class OkHttpInterUtil {

	/**
	 * Request kinds. start copies whatever type it receives into the bundle under "type", so one
	 * Handler can tell replies apart.
	 */
	public static final int mInsertGroup = 1;
	public static final int mQueryGroups = 2;
	
	public static void start(final Activity mContext,final String aUrl,HashMap<String, String> aParamMap, String aTag,
			final Handler handler,final int type) {
		// When the caller passes a map, that map itself gains the four fixed entries below.
		if(null == aParamMap){aParamMap = new HashMap<String, String>();}
		aParamMap.put("loginuserid",String.valueOf(Util.getLoginUserId(mContext)));
		aParamMap.put("platform", "Android_MV - 1.0");
		aParamMap.put("version", "1");
		aParamMap.put("hvflag", String.valueOf(1));
		
		OkHttpUtils.post().url(aUrl).params(aParamMap).tag(aTag).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				
			}
			@Override
			public void onAfter() {
				
			}

			@Override
			public void onError(Call call, Exception e) {
				
			}

			@Override
			public void onResponse(String result) {
				System.out.println("OkHttpInterUtil.start(...)"+result);
				// Skips delivery once the screen is finishing, so the Handler never acts for a
				// closed activity.
				if(null != mContext && !mContext.isFinishing()){
					try {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						JSONObject jsonObject = new JSONObject(result);
						// A missing or non-integer "code", or a reply that is not JSON, throws
						// into the empty catch, and no message is sent.
						int code = jsonObject.getInt("code");
						bundle.putInt("type", type);
						bundle.putInt("code",code);
						if(code == 0){
							Util.toastMessage(mContext, jsonObject.getString("msg"));
							System.out.println("OkHttpInterUtil.start(...).new");
							// The Bundle goes in msg.obj, not setData, so the Handler must cast
							// obj.
							msg.obj = bundle;
							handler.sendMessage(msg);
						}else{
							// throws when "data" is missing, so no message is sent then
							jsonObject.getJSONArray("data");
							msg.obj = bundle;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						
					}
				}
			}
		});
	}
}
