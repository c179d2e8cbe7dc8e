/*
 * Reports one view of a group talk with a fire-and-forget POST. The body is the base parameter map
 * from Util.getMap plus the group id and talk id read from the SpeechInfo. Implementing
 * OnCancelListener lets a dialog that registers this object cancel the request through the class
 * tag.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.SpeechInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 
 * 类说明：浏览次数更新
 * 
 */
public class UpdateGroupTalkThread implements DialogInterface.OnCancelListener {
	/**
	 * This is static, so the timestamp is fixed once, when the class loads. Every instance
	 * therefore shares one tag, and cancelling it stops all in-flight requests of this class.
	 */
	public static final String mTAG = UpdateGroupTalkThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private SpeechInfo mSpeechInfo;

	public UpdateGroupTalkThread(final Context mContext, SpeechInfo speechInfo) {
		this.mContext = mContext;
		this.mSpeechInfo = speechInfo;
	}

	public void start() {
		HashMap<String, String> mParams = Util.getMap(mContext);
		mParams.put("groupid", String.valueOf(mSpeechInfo.mGroupId));
		mParams.put("grouptalkid", String.valueOf(mSpeechInfo.mSpeechId));
		String mUrl = "http://server.example:8080/travel" + "/json/updategrouptalkviewcount";
		// Both callbacks are empty, so neither a failed update nor the server reply ever reaches
		// the caller or the user.
		OkHttpUtils.post().url(mUrl).params(mParams).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onError(Call call, Exception e) {
			}
		});
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
