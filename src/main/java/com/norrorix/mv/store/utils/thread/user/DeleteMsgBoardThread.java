/*
 * Deletes one message-board entry on the server by message id and user id. The caller can cancel
 * the request through the DialogInterface.OnCancelListener this class implements. start() posts
 * the request tagged with mTAG, and onResponse always toasts the server's msg. For any code other
 * than 0 it also calls the filter with 0 and an empty string. Registering this object as a
 * dialog's cancel listener makes cancelling that dialog cancel the call.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMsgBoardThread implements DialogInterface.OnCancelListener{
	
	/**
	 * Because the tag is static, the timestamp is taken once at class load and every instance
	 * shares it. A cancel from any instance cancels all pending requests of this class.
	 */
	public static final String mTAG = DeleteMsgBoardThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private OneIntOneStringFilter mFilter;
	private int mMessageId,mUserId;
	
	public DeleteMsgBoardThread(Context context,OneIntOneStringFilter customFilter,int messageid,int userid){
		this.mContext = context;
		mFilter = customFilter;
		mMessageId = messageid;
		mUserId = userid;
	}
	
	public void start(){
		// Starts from the common parameter map that Util.getMap builds for the context, then adds
		// the two ids.
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("messageid", String.valueOf(mMessageId));
		map.put("userid", String.valueOf(mUserId));
		
		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/deletemessage")
		.params(map)
		.tag(mTAG)
		.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				Util.toastMessage(mContext, exception.toString());
			}

			@Override
			public void onResponse(String response) {
				System.out.println("DeleteMsgBoardThre"+response);
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				try {
					JSONObject object = new JSONObject(response);
					// The msg is toasted before the code is checked, so it appears on both
					// outcomes. A missing msg key throws and skips the filter call.
					Util.toastMessage(mContext, object.getString("msg"));
					if(object.getInt("code") != 0){
						// The filter always gets fixed values, so the caller only learns that a
						// non-zero code came back.
						mFilter.oneIntOneString(0,"");
					}
				} catch (JSONException e) {
					// JSON errors go through toastDialogMessage here, unlike the plain toast used
					// for network errors.
					Util.toastDialogMessage(mContext, e.toString());
				}
			}
		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
