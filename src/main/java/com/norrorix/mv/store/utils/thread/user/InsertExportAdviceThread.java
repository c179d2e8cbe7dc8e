/*
 * Posts a user's advice about an exported work to a JSON web service and reports the outcome in
 * the UI. The constructor stores the context, wait dialog and form values. start() builds the form
 * parameters and sends an asynchronous POST. Its callbacks show a toast, close the activity on a
 * non-zero code and dismiss the dialog.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertExportAdviceThread {
	private Context mContext = null;
	private String mContent = "";
	private String mReason = "";
	private WaitDialog mWaitDialog = null;
	private int mChapterId = 0;
	
	/**
	 * The context must be an Activity, because both callbacks cast it to one.
	 */
	public InsertExportAdviceThread(Context context,WaitDialog waitDialog,String content,String reason,int chapterid){
		this.mContext = context;
		this.mContent  = content;
		this.mReason = reason;
		this.mWaitDialog = waitDialog;
		this.mChapterId = chapterid;
	}
	
	public void start(){
		HashMap<String, String> map = new HashMap<String, String>();
		// The chapter id is sent under the "workid" key.
		map.put("workid", String.valueOf(mChapterId));
		map.put("content", mContent);
		map.put("reason", mReason);
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/insertexportadvice")
		.params(map)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
			}

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				// UI work is skipped once the activity is finishing, so the dialog is left as it
				// is.
				if(((Activity)mContext).isFinishing()) return;
				Util.closeDialog(mWaitDialog);
				Util.toastMessage(mContext, exception.toString());
			}

			@Override
			public void onResponse(String response) {
				if(mContext != null && !((Activity)mContext).isFinishing()){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A code of 0 shows the server's msg. Any other code shows the success
						// string and closes the activity.
						if (jsonObject.getInt("code") == 0) {
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						} else {
							Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_reexport_success_str));
							Util.closeActivity(mContext);
						}
					} catch (JSONException e) {
						Util.toastMessage(mContext, e.toString());
					}
				}
				// The dialog is closed on every response, even when the activity is finishing.
				Util.closeDialog(mWaitDialog);
			}
		});	
	}

}
