/*
 * Toggles the logged-in user's support for a work by posting the work id and user id to the
 * server. While the request runs, a wait dialog with its text hidden is shown. On any response the
 * dialog is closed first. A code of 0 toasts the server message; any other code reads
 * supportstatus from the first element of the data array and passes it to SupportCustomFilter.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplySupportThread {
	private Context mContext;
	private WaitDialog mWaitDialog;
	private SupportCustomFilter mCustomFilter;
	private int mChapterId;
	/**
	 * Unlike the static tags of the other request classes, this one is per instance, so cancelling
	 * by it would affect only this object's request.
	 */
	private final String mTAG = ApplySupportThread.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Receives the support status the server reports after the toggle.
	 */
	public interface SupportCustomFilter {
		void applySupportSuccess(int supportstatus);
	}

	public ApplySupportThread(Context context, SupportCustomFilter customFilter,int chapterId) {
		mContext = context;
		mCustomFilter = customFilter;
		mChapterId = chapterId;
	}

	public void start() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workid", String.valueOf(mChapterId));
		params.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		params.put("platform", "Android_MV - 1.0");
		params.put("version", "1");
		OkHttpUtils.post().url("http://api.store.example:8080/jmtravel/json/reversesupport").params(params)
										  .tag(mTAG)
										  .build()
										  .execute(new StringCallback() {

				@Override
				public void onResponse(String result) {
					if(mContext==null){
						return;
					}
					if(((Activity)mContext).isFinishing()){
						return;
					}
					try {
						// Closing before parsing means the dialog is dismissed even when the JSON
						// turns out to be malformed.
						Util.closeDialog(mWaitDialog);
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if(code==0){
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						}else{
							// An empty or missing data array throws JSONException, which is
							// toasted below instead of calling the filter.
							JSONObject resObject = jsonObject.getJSONArray("data").getJSONObject(0);
							mCustomFilter.applySupportSuccess(resObject.getInt("supportstatus"));
						}
					} catch (JSONException e) {
						Util.toastMessage(mContext, e.toString());
					}				
				}

				@Override
				public void onError(Call call, Exception e) {
					if(mContext==null){
						return;
					}
					if(((Activity)mContext).isFinishing()){
						return;
					}
					// The null check skips the toast if onBefore never created the dialog.
					if(mWaitDialog!=null){
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mContext, e.toString());
					}	
				}

				@Override
				public void onBefore(Request request) {
					// Only the text view is hidden; cancelability is left at the WaitDialog
					// default.
					mWaitDialog = new WaitDialog(mContext);
					mWaitDialog.setTextViewVisibility(View.GONE);
				}
		});
	}
}
