/*
 * Posts one feedback entry tied to a chapter and closes the calling screen when the server accepts
 * it. The context must be an Activity, because both callbacks cast it; they also skip all work
 * once that Activity is finishing. The request has no tag and the dialog is non-cancelable, so
 * nothing here aborts the request once start() is called.
 */
package com.norrorix.mv.store.utils.commom;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertExportAdviceThread {
	private WaitDialog mWaitDialog;
	
	private String mContent = "";
	
	private String mReason = "";
	
	private Context mContext;
	
	private int mChapterId;
	
	public InsertExportAdviceThread(Context context, String content, String reason, int chapterId){
		mContext = context;
		mContent = content;
		mReason = reason;
		mChapterId = chapterId;
	}
	
	public void start() {
		String URL ="http://www.mvstore.example:8080/com_norrorix_Server/JMApi/ExportAdviceAction_insertExportAdvice";//意见反馈接口
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is read at send time and defaults to 0 when none is stored.
		int loginId = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		params.put("uid", String.valueOf(loginId));
		// The reason is sent under the name key and the content under content.
		params.put("name", mReason);
		params.put("content", mContent);
		params.put("chapterid", String.valueOf(mChapterId));

		OkHttpUtils.post().url(URL).params(params).build().execute(new StringCallback(){
			@Override
			public void onBefore(Request request) {
				// The dialog is created only when the request is about to run, so mWaitDialog is
				// null until then.
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_tip_feedback_dialog_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			public void onError(Call call, Exception e) {
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					if (mWaitDialog != null) {
						mWaitDialog.dismiss();
						mWaitDialog = null;
					}
					Util.toastMessage(mContext, e.toString());
				}
			}

			@Override
			public void onResponse(String rst) {
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					try {
						if (mWaitDialog != null) {
							mWaitDialog.dismiss();
							mWaitDialog = null;
						}
						JSONObject jsonObject = new JSONObject(rst);
						// The server's msg is shown for both outcomes, before code is checked.
						Util.toastMessage(mContext, jsonObject.getString("msg"));
						int code = jsonObject.getInt("code");
						// Any nonzero code is success, and the Activity finishes with a
						// slide-right transition; code 0 leaves the form open for another try.
						if (code != 0) {
							((Activity)mContext).finish();
							((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					} catch (JSONException e) {
						Util.toastMessage(mContext, e.toString());
					}
				}

			}});
	}
}
