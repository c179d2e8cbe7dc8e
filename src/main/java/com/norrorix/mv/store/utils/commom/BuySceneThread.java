/*
 * Sends a template purchase request for the logged-in user and reports the server's result code to
 * a SceneCustomFilter, with a cancelable wait dialog covering the request. start builds and sends
 * the request, onAfter closes the dialog after any outcome, and onCancel closes it early and
 * cancels the request.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//购买场景
public class BuySceneThread implements DialogInterface.OnCancelListener{
	
	/**
	 * Static, so every instance sends its purchase requests under this same tag.
	 */
	public static final String TAG = BuySceneThread.class.getSimpleName()+System.currentTimeMillis();
	private WaitDialog mWaitDialog;
	private Context mContext;
	private SceneCustomFilter mCustomFilter;
	private int mTemplateId;
	
	public BuySceneThread(Context context,SceneCustomFilter customFilter,int templateId){
		mContext = context;
		mCustomFilter = customFilter;
		mTemplateId = templateId;
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_buy_template_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is read at each start, falling back to 0 when none is stored.
		int loginuid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		params.put("loginuid", String.valueOf(loginuid));
		params.put("templateid", String.valueOf(mTemplateId));
		OkHttpUtils.get().url("http://www.appserver.example:8080/app_Server/JMApi/TemplateAction_buyTemplate").params(params).tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						Util.toastMessage(mContext, msg);
						// The raw code is passed on whatever its value, so the filter decides what
						// counts as success; the server message is shown first.
						mCustomFilter.paySuccess(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}
			
			@Override
			public void onAfter() {
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
	}

}
