/*
 * Asks the server to start an export of one work and reports success through a NoValueFilter.
 * start() posts the chapter id as the work id, together with the logged-in user id and fixed
 * platform and version values, and tags the call with mTAG. The callbacks close the wait dialog
 * created in onBefore. A reply with code 0 puts the server's msg into an ExportFailDialog. Any
 * other code toasts a success string and then calls the filter. Nothing is done once the Activity
 * is finishing.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.dialog.user.ExportFailDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportChapterThread {
	/**
	 * The tag is per instance, built from the class name and the construction time in
	 * milliseconds. Two instances created in different milliseconds therefore get different tags.
	 */
	private final String mTAG = ExportChapterThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext = null;
	private int mChapterId = 0;
	private NoValueFilter mFilter;
	private WaitDialog mWaitDialog = null;
	
	public ExportChapterThread(Context context,NoValueFilter filter,int chapterId){
		this.mContext = context;
		this.mChapterId = chapterId;
		this.mFilter = filter;
	}
	
	public void start(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("workid", String.valueOf(mChapterId));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/applyexport")
		.params(map)
		.tag(mTAG)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
				// The dialog is assigned only here, which lets onError tell whether the request
				// got as far as being sent.
				mWaitDialog	= new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_apply_export_loading_dialog_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				// If onBefore never ran, the dialog is null and the error is not toasted.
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
					// On code 0 the filter is not called; the server's msg is placed into an
					// ExportFailDialog instead.
					if(object.getInt("code") == 0){
						ExportFailDialog exportFailDialog = new ExportFailDialog(mContext);
						exportFailDialog.setMessage(object.getString("msg"));
					}else{
						// The success toast comes first and the filter runs after it.
						Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_export_success_str));
						mFilter.noValueFilter();
					}
				} catch (JSONException e) {
					// Parse failures are toasted after the dialog has already been closed above.
					Util.toastMessage(mContext, e.toString());
				}
			}
		});	
	}

}
