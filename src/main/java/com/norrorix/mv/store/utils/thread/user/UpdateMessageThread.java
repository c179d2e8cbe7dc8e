/*
 * Reports one view of a message-board entry with a fire-and-forget POST. It adds the message id to
 * the base parameters from Util.getMap. The result is ignored, and cancelling a dialog that uses
 * this object as its listener cancels the request by tag.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.MsgBoardInfo;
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
public class UpdateMessageThread implements DialogInterface.OnCancelListener {
	/**
	 * The tag is static and fixed at class load, so all instances share it and one cancel stops
	 * every pending count update of this class.
	 */
	public static final String mTAG = UpdateMessageThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private MsgBoardInfo mPublishMsgInfo;

	public UpdateMessageThread(final Context mContext, MsgBoardInfo speechInfo) {
		this.mContext = mContext;
		this.mPublishMsgInfo = speechInfo;
	}

	public void start() {
		HashMap<String, String> mParams = Util.getMap(mContext);
		// The id sent as messageid comes from the field named mSpeechId on the MsgBoardInfo.
		mParams.put("messageid", String.valueOf(mPublishMsgInfo.mSpeechId));
		String mUrl = "http://server.example:8080/travel" + "/json/updatemessageviewcount";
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
