/*
 * Sends a report against a comic chapter to the server and tells the user the outcome with a
 * toast. The constructor prepares a cancelable wait dialog whose cancel is routed back to this
 * object. start() builds the query from the stored login uid, the comic's uid and chapterid and
 * the report text, then issues a tagged GET. The request callback and onCancel share mWaitDialog:
 * whichever runs first dismisses it and sets it to null, and the callbacks read that null as
 * finished or canceled.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportChapterThread implements DialogInterface.OnCancelListener{

	/**
	 * Built once when the class loads, so every instance shares one tag and cancelTag(TAG) applies
	 * to requests from all of them.
	 */
	public static final String TAG = ReportChapterThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;

	private Comic mComic = new Comic();

	private String mData;

	private WaitDialog mWaitDialog;
	
	public ReportChapterThread(Context mContext,Comic mComic,String mData){
		this.mContext = mContext;
		this.mComic = mComic;
		this.mData = mData;
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_report_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("domethod", "report");
		// Falls back to 0 when no login uid is stored.
		param.put("ruid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)+"");
		param.put("bruid", mComic.uid+"");
		param.put("brcid", mComic.chapterid+"");
		param.put("content", mData);
		OkHttpUtils
		.get()
		.url("http://www.mvstore.example:8080/jmcomicv2/v20/appclient/goperate.json")
		.params(param)
		.tag(TAG)
		.build()
		.execute(new StringCallback(){
			@Override
			public void onAfter() {
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// The dialog is null once onCancel has run, so a failure that follows a user
				// cancel shows no toast.
				if(mWaitDialog!=null&&mContext!=null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					if(mContext!=null){
						JSONObject temp_object = new JSONObject(response);
						int code = temp_object.getInt("code");
						// A code of 0 shows the server's msg, and any other code shows a fixed
						// success text. A body without an integer code throws JSONException and
						// shows nothing.
						if(code == 0){
							Util.toastMessage(mContext, temp_object.getString("msg"));
						}else{
							Util.toastMessage(mContext, "举报成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mWaitDialog!=null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
