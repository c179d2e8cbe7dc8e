/*
 * Toggles the logged-in user's concern on another user. It then writes the new state into the
 * caller's UserInfo and reports which way it went. onBefore picks the wait dialog text from the
 * status before the request. onResponse reads concernstatus from the first data element, stores
 * it, and picks a callback from it. A resulting status of 0 calls cancelConcernSuccess with the
 * constructor's position; any other status calls reverseConcernSuccess. Replies with code 0 only
 * toast the server's msg.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseConcernThread {
	private Context mContext = null;
	private UserInfo mUserInfo = null;
	/**
	 * The position is only passed back through cancelConcernSuccess; nothing else here uses it.
	 */
	private int mPosition = 0;
	private ReverseConcernCustomFilter mCustomFilter = null;
	private WaitDialog mWaitDialog = null;
	
	public interface ReverseConcernCustomFilter{
		void reverseConcernSuccess();
		void cancelConcernSuccess(int position);
	}
	
	public ReverseConcernThread(Context context,ReverseConcernCustomFilter customFilter,UserInfo userInfo,int position){
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUserInfo = userInfo;
		this.mPosition = position;
	}
	public void start(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("concernuserid", String.valueOf(mUserInfo.mUserId));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/reverseconcern")
		.params(map)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
				mWaitDialog = new WaitDialog(mContext);
				// For example, status 0 before the call selects the add-concern text, and status 1
				// or any other non-zero value selects the cancel text.
				mWaitDialog.setMessage(mUserInfo.mConcernStatus == 0 ? R.string.jm_add_concern_loading_dialog_str : R.string.jm_cancel_concern_loading_dialog_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				// The error toast depends on onBefore having created the dialog.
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
					if(object.getInt("code") == 0){
						Util.toastMessage(mContext, object.getString("msg"));
					}else{
						// An empty data array throws here and is toasted by the catch, leaving
						// mConcernStatus unchanged.
						JSONArray arr = object.getJSONArray("data");
						JSONObject obj = arr.getJSONObject(0);
						// mUserInfo is the caller's object, so the caller sees the new status even
						// before a callback runs.
						mUserInfo.mConcernStatus = obj.getInt("concernstatus");
						// For example, if the status was 1 and the server returns 0,
						// cancelConcernSuccess(mPosition) is called. If the server returns 1,
						// reverseConcernSuccess() is called.
						if(mUserInfo.mConcernStatus == 0){
							mCustomFilter.cancelConcernSuccess(mPosition);
						}else{
							mCustomFilter.reverseConcernSuccess();
						}
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});	
	}

}
