/*
 * Posts a new password for the logged-in user and, when the server accepts it, hands the response
 * JSON to UserInfoJson and notifies the UpdatePassWordCustomFilter. The uid is read once in the
 * constructor, so a login change after construction is not picked up by start(). The wait dialog
 * text depends on mType. mWaitDialog is shared between the request callback and onCancel, each
 * dismissing and nulling it, and a cancel also cancels the request by the class-wide TAG.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.UpdatePassWordCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordThread implements DialogInterface.OnCancelListener{
	
	public static final String TAG = UpdatePasswordThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;

	private UpdatePassWordCustomFilter mCustomFilter;

	private String mUserPwd;

	private int mLoginUid;

	private WaitDialog mWaitDialog;
	
	public UpdatePasswordThread(Context mContext,UpdatePassWordCustomFilter mCustomFilter,String mUserPwd,int mType){
		this.mContext = mContext;
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		this.mCustomFilter = mCustomFilter;
		this.mUserPwd = mUserPwd;
		mWaitDialog = new WaitDialog(mContext);
		// mType 1 selects the set-password message; every other value selects the update-password
		// message.
		mWaitDialog.setMessage(mType==1?R.string.jm_setting_pwd_dialog_str:R.string.jm_update_pwd_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", mLoginUid+"");
		param.put("userpwd", mUserPwd);
		OkHttpUtils
		.post()
		.url("http://www.mvstore.example:8080/app_Server/JMApi/UserUpdateAction_updateUser")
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
				// Null after a user cancel, so the failure a canceled request produces shows no
				// toast.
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
						// Code 0 shows the server's msg; any other code counts as success and
						// shows no toast here.
						if(code == 0){
							Util.toastMessage(mContext, temp_object.getString("msg"));
						}else{
							// Runs before updateSuccess, so the filter is notified only after the
							// response has been handed to UserInfoJson.
							UserInfoJson.getIntance().showJSON(mContext, temp_object, 0);
							mCustomFilter.updateSuccess();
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
