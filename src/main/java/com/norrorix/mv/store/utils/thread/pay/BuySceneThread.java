/*
 * Buys a scene template for the logged-in user by sending the user id and template id to the
 * server. The constructor prepares a cancellable wait dialog and registers this object as its
 * cancel listener. Whatever code the server returns is toasted with its message and passed to
 * SceneCustomFilter.paySuccess, leaving the meaning of the code to the caller. onAfter and
 * onCancel both close the dialog and null the field, so whichever runs first does the closing and
 * the other does nothing.
 */
package com.norrorix.mv.store.utils.thread.pay;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuySceneThread implements DialogInterface.OnCancelListener {
	/**
	 * Static and suffixed with load time, so cancelling by this tag affects every instance's
	 * pending purchase.
	 */
	public static final String TAG = BuySceneThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private WaitDialog mWaitDialog;
	private int mTemplateId;
	private SceneCustomFilter mCustomFilter;
	public BuySceneThread(Context context,SceneCustomFilter customFilter,int templateId){
		mContext = context;
		mCustomFilter = customFilter;
		mTemplateId = templateId;
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_buy_template_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loginuid", String.valueOf(Util.getLoginUserId(mContext)));
		params.put("templateid", String.valueOf(mTemplateId));
		OkHttpUtils.get().url("http://www.store.example:8080/store_Server/JMApi/TemplateAction_buyTemplate")
						.params(params)
						.tag(TAG)
						.build()
						.execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e) {
								// mWaitDialog is null after a user cancel, so no network error
								// toast follows a cancellation.
								if(mWaitDialog!=null&&mContext!=null){
									Util.toastMessage(mContext,
											R.string.jm_net_is_not_connect_str);
								}
							}

							@Override
							public void onResponse(String result) {
								try {
									if(mContext==null){
										return;
									}
									JSONObject jsonObject = new JSONObject(result);
										int code = jsonObject.getInt("code");
										// The message is toasted for every code, success or not,
										// before the code is forwarded.
										Util.toastMessage(mContext,jsonObject.getString("msg"));
										mCustomFilter.paySuccess(code);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onAfter() {
								// Runs after either onResponse or onError.
								if(mWaitDialog!=null){
									mWaitDialog.closeDialog();
									mWaitDialog = null;
								}
							}
					
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The guard makes repeated cancels harmless; the request is cancelled only on the first
		// one.
		if(mWaitDialog!=null){
			mWaitDialog.closeDialog();
			mWaitDialog = null;
			OkHttpUtils.getInstance().cancelTag(TAG);		
		}
		
	}
}
