/*
 * Checks with the server whether a recorded voice file already exists and passes the exist flag,
 * along with the VoiceInfo, to a DiyCustomFilter. start() posts the file name under
 * uploadfilename, the login user id and fixed platform and version values to the voice-check URL
 * in the DynamicInterInfo, under a per-instance tag. A failed request, a code of 0 or malformed
 * JSON closes the upload dialog and shows a toast. Any other code forwards exist to
 * checkVoiceExist. onCancel cancels the tagged request once the caller has registered this object
 * as the listener.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音校验线程
 * 
 */
public class CheckVoiceThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private DynamicInterInfo mDynamicInfo;
	private VoiceInfo mVoiceInfo;
	private int mLoginUid;
	// ------上传提示框
	private UploadDialog mUploadDialog;

	/**
	 * Each instance gets a tag made from the class name and the creation time, which is the key
	 * onCancel uses to cancel.
	 */
	private final String mTAG = CheckVoiceThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public CheckVoiceThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
			VoiceInfo voiceInfo, int loginUid) {
		mContext = context;
		mCustomFilter = customFilter;
		// The callbacks call closeDialog on this field directly, so a non-null dialog is a
		// precondition.
		mUploadDialog = uploadDialog;
		mDynamicInfo = dynamicInfo;
		mVoiceInfo = voiceInfo;
		mLoginUid = loginUid;
	}

	public void start() {

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uploadfilename", mVoiceInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post().url(mDynamicInfo.mCheckVoice).params(map).tag(mTAG)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							mUploadDialog.closeDialog();
							Util.toastMessage(mContext,e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						// mContext must be an Activity for the cast. Once that Activity is
						// finishing, the response is ignored.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext,jsonObject.getString("msg"));
								} else {
									// A non-zero code reads exist from data[0]; for example,
									// {"code":1,"data":[{"exist":0}]} calls checkVoiceExist(0,
									// mVoiceInfo).
									JSONObject checkImageObject = jsonObject
											.getJSONArray("data").getJSONObject(
													0);
									mCustomFilter.checkVoiceExist(checkImageObject.getInt("exist"),mVoiceInfo);
								}
							} catch (JSONException e) {
								mUploadDialog.closeDialog();
								Util.toastMessage(mContext,e.toString());
							}
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the request is cancelled; the dialog is not closed here.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
