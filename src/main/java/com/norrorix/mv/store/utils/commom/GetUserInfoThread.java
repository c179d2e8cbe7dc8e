/*
 * Requests the logged-in user's profile with one tagged GET and passes the parsed result to a
 * GetUserInfoCustomFilter. The login id is read from DiyData once, in the constructor. The
 * cancelable WaitDialog built there routes cancellation to onCancel, which dismisses it and
 * cancels the request by TAG.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.GetUserInfoCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoThread implements DialogInterface.OnCancelListener {
	public static final String TAG = GetUserInfoThread.class.getSimpleName()	+ System.currentTimeMillis();
	
	private Context mContext;
	private int mLoginId;
	private GetUserInfoCustomFilter mCustomFilter;
	private WaitDialog mWaitDialog;
	
	public GetUserInfoThread(Context context, GetUserInfoCustomFilter customFilter) {
		mContext = context;
		mCustomFilter	= customFilter;
		// Read only once, defaulting to 0 when no login is stored, so a later login does not
		// change an existing instance.
		mLoginId = DiyData.getIntance().getIntegerData(mContext,"loginUid", 0);
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_get_userinfo_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		String			URL	= "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserQueryAction_getUserInfo";
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("loginuid", String.valueOf(mLoginId));
		// The same id is sent as both the caller and the queried user, so the request asks for the
		// caller's own profile.
		params.put("uid", String.valueOf(mLoginId));
		
		OkHttpUtils.get().url(URL).params(params).tag(TAG).build().execute(new StringCallback(){
			@Override
			public void onAfter() {
				// Clears the dialog on either outcome; the null check makes this a no-op after
				// onCancel has already run.
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				// mWaitDialog is null once onCancel has run, so a cancelled request shows no
				// network toast.
				if(mWaitDialog!=null && mContext!=null)
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);

			}
			@Override
			public void onResponse(String rst) {
				try {
					if(mContext!=null){
						JSONObject jsonObject	= new JSONObject(rst);
						if (jsonObject.getInt("code") == 0) {
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						} else {
							// A nonzero code counts as success, and the value built by showJSON is
							// what the listener receives.
							mCustomFilter.getUserInfoSuccess(UserInfoJson.getIntance().showJSON(mContext,jsonObject, 0));
						}
					}
				} catch (JSONException e) {
					// Malformed JSON only prints a trace; neither the listener nor a toast is
					// triggered.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
	}
}
