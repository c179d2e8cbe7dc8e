/*
 * Sends one asynchronous request that removes a user from a group on the server, then reports the
 * result through a OneIntFilter. start() builds the form parameters from the constructor's ids and
 * the logged-in user id. The OkHttp callback creates a wait dialog in onBefore and closes it when
 * the reply or error arrives. A reply with code 0 shows the server's msg as a toast. Any other
 * code calls the filter with the type value, unchanged. Both callbacks do nothing once the
 * Activity is finishing.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupMemberThread {
	private Context mContext = null;
	private OneIntFilter mCustomFilter = null;
	private int mUserid = 0;
	private int mGroupid = 0;
	/**
	 * mType has no meaning inside this class; it is only forwarded to the filter on a non-zero
	 * reply.
	 */
	private int mType = 0;
	private WaitDialog mWaitDialog = null;
	
	public DeleteGroupMemberThread(Context context, OneIntFilter customFilter, int groupid, int userid, int type){
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUserid = userid;
		this.mGroupid = groupid;
		this.mType = type;
	}
	
	public void start(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupid", String.valueOf(mGroupid));
		map.put("userid", String.valueOf(mUserid));
		// The login id is read when start() runs, not at construction, so a logout in between
		// changes what is sent.
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/deletegroupmemberbyuserid")
		.params(map)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
				// The dialog exists only from onBefore on, so mWaitDialog stays null if the call
				// fails before being sent; onError depends on that.
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_delete_chapter_loading_dialog_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			public void onError(Call call, Exception exception) {
				// mContext must be an Activity, because the cast below throws ClassCastException
				// for any other Context.
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				// The error is toasted only when onBefore has run and set the dialog; an earlier
				// failure is silent.
				if(mWaitDialog != null){
					Util.closeDialog(mWaitDialog);
					Util.toastMessage(mContext, exception.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				try {
					Util.closeDialog(mWaitDialog);
					JSONObject object = new JSONObject(response);
					// Code 0 is handled as the failing case here: only its msg is toasted and the
					// filter is not called.
					if(object.getInt("code") == 0){
						Util.toastMessage(mContext, object.getString("msg"));
					}else{
						mCustomFilter.oneIntFilter(mType);
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});	
	}

}
