/*
 * Uploads one voice recording from its local path as the multipart part uploadfile, with file
 * name, login user, platform and version fields, to the voice address in the DynamicInterInfo.
 * start() sends it once; when registered as the dialog's cancel listener, the object cancels that
 * request by its tag. A code of 0 closes the dialog and shows msg; other codes call
 * voiceUploadSuccess() on the filter.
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

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVoiceThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private UploadDialog mUploadDialog;
	private DynamicInterInfo mDynamicInfo;
	private VoiceInfo mVoiceInfo;
	private int mLoginUid;
	private final String mTAG = UploadVoiceThread.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * 60000, shared by the connect, read and write timeouts.
	 */
	private final int mMaxConnectTime = 1000 * 60;

	public UploadVoiceThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
			VoiceInfo imageInfo, int loginUid) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUploadDialog = uploadDialog;
		this.mDynamicInfo = dynamicInfo;
		this.mVoiceInfo = imageInfo;
		this.mLoginUid = loginUid;
	}

	public void start() {
		// Only the four fields below are sent; the login id goes out as a decimal string, so 42
		// becomes "42".
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("uploadfilename", mVoiceInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		// 上传音频
		OkHttpUtils
				.post()
				.url(mDynamicInfo.mUploadVoice)
				.addFile("uploadfile", mVoiceInfo.mFileName,
						new File(mVoiceInfo.mMd5Path)).params(map).tag(mTAG)
				.build().connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// A finishing Activity gets no dialog close or toast; the dialog is called
						// directly, so it must not be null.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							mUploadDialog.closeDialog();
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject obj = new JSONObject(response);
								// getInt also accepts a numeric string such as "0", and a missing
								// key throws into the catch below.
								if (obj.getInt("code") == 0) {
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext,
											obj.getString("msg"));
								} else {
									mCustomFilter.voiceUploadSuccess();
								}
							} catch (JSONException e) {
								mUploadDialog.closeDialog();
								Util.toastMessage(mContext, e.toString());
							}
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels the tagged request only; the dialog itself is not closed here.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
