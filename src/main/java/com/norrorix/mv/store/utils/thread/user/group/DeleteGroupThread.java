/*
 * Deletes a whole group by id and reports the outcome through the filter as a flag and a message.
 * The flag is 0 when the server accepted the request. It is 1 when the server answered with code 0
 * or the request failed. Only a reply that cannot be parsed bypasses the filter and shows an error
 * dialog.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：删除群组
 * 
 */
public class DeleteGroupThread implements DialogInterface.OnCancelListener {
	/**
	 * The shared static tag means a cancel stops every group deletion in flight.
	 */
	public static final String mTAG = DeleteGroupThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private OneIntOneStringFilter mFilter;
	private int mGroupId;
	public DeleteGroupThread(final Context mContext, OneIntOneStringFilter customFilter, int mGroupId) {
		this.mContext = mContext;
		this.mFilter = customFilter;
		this.mGroupId = mGroupId;
	}

	public void start() {
		HashMap<String, String> mParams = Util.getMap(mContext);
		mParams.put("groupid", String.valueOf(mGroupId));
		String mUrl = "http://server.example:8080/travel" + "/json/deletegroup";
		OkHttpUtils.post().url(mUrl).params(mParams).tag(mTAG).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				// A network error gives the same flag 1 as a server rejection, with the exception
				// text as the message.
				mFilter.oneIntOneString(1, e.toString());
			}

			@Override
			public void onResponse(String response) {
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					// The code is inverted into the flag. For example, {"code":0,"msg":"x"} gives
					// (1,"x"), and {"code":1,"msg":"ok"} gives (0,"ok").
					if (obj.getInt("code") == 0) {
						mFilter.oneIntOneString(1, obj.getString("msg"));
					} else {
						mFilter.oneIntOneString(0, obj.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing code or msg key also lands here, and the filter is not called.
					Util.toastDialogMessage(mContext, e.toString());
				}
			}
		});
	}

	/**
	 * 取消请求
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
