/*
 * Submits an invite code for the logged-in user with one tagged POST and reports the outcome only
 * by toast. The constructor builds a cancelable WaitDialog whose cancel runs onCancel, which
 * dismisses it and cancels the request by TAG. The request's own onAfter clears the dialog when it
 * completes.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitePersonThread implements DialogInterface.OnCancelListener {
	/**
	 * Static and fixed at class load, so cancelTag cancels every pending request started by this
	 * class.
	 */
	public static final String TAG = InvitePersonThread.class.getSimpleName()	+ System.currentTimeMillis();
	private Context mContext;
	private String mInvitedCode;
	private WaitDialog mWaitDialog;
	
	public InvitePersonThread(Context context, String invitedCode){
		mContext = context;
		mInvitedCode = invitedCode;
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_check_invitecode_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		String			URL	=  "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserInviteAction_inviteSomeOne";
		
		HashMap<String, String> params=new HashMap<String, String>();
		// The login id comes from DiyData at send time; 0 is sent when none is stored.
		params.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)));
		params.put("invitecode", mInvitedCode);
		
		OkHttpUtils.post().url(URL).params(params).tag(TAG).build().execute(new StringCallback(){
			@Override
			public void onAfter() {
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog	= null;
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				// A null mWaitDialog means onCancel already ran, so the network toast is skipped
				// for a cancelled request.
				if(mWaitDialog!=null && mContext!=null)
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
			}
			@Override
			public void onResponse(String rst) {
				try {
					if(mContext!=null){
						JSONObject jsonObject	= new JSONObject(rst);
						// Code 0 carries the server's rejection message; any other code shows a
						// fixed success message instead.
						if (jsonObject.getInt("code") == 0) {
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						} else {
							Util.toastMessage(mContext, "验证成功");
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
		// Both the dismissal and cancelTag sit inside the null check, so a second cancel does
		// nothing.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
	}
}
