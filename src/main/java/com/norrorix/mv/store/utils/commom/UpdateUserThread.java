/*
 * Posts the edited profile of the logged-in user to a caller-supplied URL. If the server accepts
 * it, a UserInfo is rebuilt from the response and passed to the UpdateUserCustomFilter. The caller
 * owns the WaitDialog: the constructor only makes it cancelable and routes its cancel here, and
 * both the request callback and onCancel dismiss it and drop the reference. start() picks the
 * optional fields from the current UserInfo, so the same request serves profiles with or without a
 * password or account.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserThread implements DialogInterface.OnCancelListener{
	
	public static final String TAG = UpdateUserThread.class.getSimpleName()+System.currentTimeMillis();
	private String mURL = "";
	private Context mContext;

	private UpdateUserCustomFilter mCustomFilter;

	private UserInfo mUserInfo;

	private int mLoginUid;

	private String mUserPwd;

	private String mSocialId;

	private WaitDialog mWaitDialog;
	
	/**
	 * mWaitDialog must be non-null, since its setters are called at once.
	 */
	public UpdateUserThread(Context mContext,UpdateUserCustomFilter mCustomFilter,UserInfo mUserInfo,String mURL,String mSocialId,String mUserPwd,WaitDialog mWaitDialog){
		this.mContext = mContext;
		this.mCustomFilter = mCustomFilter;
		this.mUserInfo = mUserInfo;
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		this.mURL = mURL;
		this.mUserPwd = mUserPwd;
		this.mSocialId = mSocialId;
		this.mWaitDialog = mWaitDialog;
		this.mWaitDialog.setCancelable(true);
		this.mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", mLoginUid+"");
		// mUserPwd is sent only when the profile has no password yet (mPassword length 0).
		// mPassword must not be null, or length() throws.
		if(mUserInfo.mPassword.length()==0){
			param.put("userpwd", mUserPwd);
		}
		param.put("username", mUserInfo.mName);
		param.put("useremail", mUserInfo.mEmail);
		param.put("emstatus", mUserInfo.emstatus);
		param.put("address", mUserInfo.mAddress);
		param.put("usay", mUserInfo.mSign);
		param.put("birthday", mUserInfo.mBirthDay);
		param.put("male", mUserInfo.male+"");
		// Likewise, socialid is sent only when mAccount is empty, and mAccount must not be null.
		if(mUserInfo.mAccount.length()==0){
			param.put("socialid", mSocialId);
		}
		OkHttpUtils
		.post()
		.url(mURL)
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
				// After onCancel the dialog is null, so no toast follows a canceled request.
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
						if(code == 0){
							Util.toastMessage(mContext, temp_object.getString("msg"));
						}else{
							// Replaces the field with the object parsed from the response, so
							// updateSuccess receives the server's version rather than the edited
							// input. The second argument is always 1 here.
							mUserInfo = UserInfoJson.getIntance().showJSON(mContext, temp_object, 0);
							Util.toastMessage(mContext,"资料修改成功");
							mCustomFilter.updateSuccess(mUserInfo,1);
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
