/*
 * Uploads a head image file for the logged-in user to a caller-supplied URL, together with the
 * name, address and male fields, then handles the binding result. The class extends Thread but
 * overrides start() without calling super.start(), so no thread is launched and the work is the
 * asynchronous request itself. When a response arrives, the local file is deleted first and the
 * JSON is parsed afterwards. On success the user info is refreshed and, if it has no password,
 * SettingPasswordActivity is opened. The caller's WaitDialog is shared with onCancel, and each
 * side dismisses and nulls it.
 */
package com.norrorix.mv.store.utils.commom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.SettingPasswordActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBindUserHeadThread extends Thread implements DialogInterface.OnCancelListener{

	public static final String TAG =UploadBindUserHeadThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private File mFile;
	/**
	 * One value is used for the connect, read and write timeouts alike.
	 */
	private int mMaxConnectTime = 60000;
	private String mURL = "";
	private UserInfo mUserInfo = new UserInfo();
	private WaitDialog mWaitDialog;
	
	/**
	 * mWaitDialog must be non-null, since its setters are called at once.
	 */
	public UploadBindUserHeadThread(Context mContext,UserInfo mUserInfo,String mURL,File mFile ,WaitDialog mWaitDialog){
		this.mContext = mContext;
		this.mUserInfo = mUserInfo;
		this.mURL = mURL;
		this.mFile = mFile;
		this.mWaitDialog = mWaitDialog;
		this.mWaitDialog.setCancelable(true);
		this.mWaitDialog.setOnCancelListener(this);
	}
	
	@Override
	public void start() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)+"");
		param.put("username", mUserInfo.mName);
		param.put("address", mUserInfo.mAddress);
		param.put("male", mUserInfo.male+"");
		OkHttpUtils
		.post()
		.url(mURL)
		.params(param)
		.tag(TAG)
		.addFile("upfile", mFile.getName(), mFile)
		.build()
		.connTimeOut(mMaxConnectTime)
		.readTimeOut(mMaxConnectTime)
		.writeTimeOut(mMaxConnectTime)
		.execute(new StringCallback() {
			
			@Override
			public void onAfter() {
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// Null after a user cancel, which hides the error that a canceled upload would
				// raise.
				if(mWaitDialog!=null&&mContext!=null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					if(mContext!=null){
						 // Runs before the code check, so the file is removed on success and on
						 // refusal alike. An empty file is left in place, and a network failure
						 // never reaches here, so the file is kept in that case.
						 if(mFile.length()>0){
							 mFile.delete();
						 }
						JSONObject temp_object = new JSONObject(response);
						int code = temp_object.getInt("code");
						if(code==0){
							Util.toastMessage(mContext, temp_object.getString("msg"));
						}else{
							Util.toastMessage(mContext, R.string.jm_bindsuccess_str);
							 mUserInfo = UserInfoJson.getIntance().showJSON(mContext, temp_object, 0);
							 // An empty password sends the user to set one, with a slide
							 // transition. mContext must be an Activity for the cast that follows.
							 if(mUserInfo.mPassword.length() ==0){
								 mContext.startActivity(new Intent(mContext,SettingPasswordActivity.class));
								 ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	
							}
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
