/*
 * Sends a login POST for one of four sign-in types and reports the result while a cancellable wait
 * dialog is open. The first constructor serves the bind-id types 1 to 3 and creates its own
 * dialog. The second serves type 4 and reuses the caller's dialog. start chooses the endpoint and
 * parameters from mType and posts them under TAG. Its callbacks then dismiss the dialog, toast
 * errors, and notify the filter on success. Cancelling the dialog dismisses it and aborts the
 * pending request.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthLoginThread implements DialogInterface.OnCancelListener {
	/**
	 * Computed once when the class loads, so every instance shares this tag, and cancelTag in
	 * onCancel aborts requests started by any instance.
	 */
	public static final String TAG = OauthLoginThread.class.getSimpleName()	+ System.currentTimeMillis();
	
	private Context mContext;
	
	private String mOpenId;
	private String mSocialId;
	private String mUserPwd;
	
	private int mType;
	
	private WaitDialog mWaitDialog;
	
	private OauthLoginCustomFilter mCustomFilter;
	
	/**
	 * Used for types 1 to 3, where only the open id is sent; it builds its own cancellable dialog
	 * showing the login message.
	 */
	public OauthLoginThread(Context context,OauthLoginCustomFilter customFilter,String openId,int type){
		mContext=context;
		mCustomFilter	= customFilter;
		mOpenId	= openId;
		mType	= type;
		
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_login_dialog_str);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setCancelable(true);
	}
	
	/**
	 * Used for type 4; it takes over the caller's dialog and replaces that dialog's cancel
	 * listener with this object.
	 */
	public OauthLoginThread(Context context,OauthLoginCustomFilter customFilter,String socialid,String upwd,int type,WaitDialog waitdialog){
		mContext=context;
		mCustomFilter	= customFilter;
		mSocialId = socialid;
		mUserPwd = upwd;
		mType	= type;
		mWaitDialog = waitdialog;
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setCancelable(true);
	}
	
	public void start(){
		String URL = null;
		
		HashMap<String, String> params=new HashMap<String, String>();
		
		// A type other than 1 to 4 leaves URL null and params empty.
		if(mType==1){
			params.put("qqbindid", mOpenId);
			URL	=   "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserLoginAction_loginByQQBindId";
		}else if(mType==2){
			params.put("wxbindid", mOpenId);
			URL	=   "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserLoginAction_loginByWxBindId";
		}else if(mType==3){
			params.put("sinawbbindid", mOpenId);
			URL	=   "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserLoginAction_loginBySinaBindId";
		}else if(mType==4){
			params.put("socialid", mSocialId);
			params.put("upwd", mUserPwd);
			URL	=   "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserLoginAction_loginBySocialidAndUpwd";
		}
		
		OkHttpUtils.post().url(URL).params(params).tag(TAG).build().execute(new StringCallback(){
			@Override
			public void onAfter() {
				// Nulling the field lets onError and onCancel tell that the dialog is already
				// gone.
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				if(mWaitDialog!=null && mContext!=null)
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
			}
			@Override
			public void onResponse(String rst) {
				try {
					if(mContext!=null){
						JSONObject jsonObject	= new JSONObject(rst);
						// A code of 0 toasts the server's msg; any other code passes the JSON to
						// UserInfoJson and then calls oauthLoginSuccess on the filter.
						if (jsonObject.getInt("code") == 0) {
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						} else {
							UserInfoJson.getIntance().showJSON(mContext,jsonObject, 0);
							mCustomFilter.oauthLoginSuccess();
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
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		// Aborts the POST tagged in start; because the dialog is already null, a later onError
		// shows no toast.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
