/*
 * Uploads one video file as the multipart part videofile, with file name, login user, platform and
 * version fields, to the address in the DynamicInterInfo. start() sends it once and, when only a
 * single video is being uploaded, feeds upload progress into the dialog. A code of 0 closes the
 * dialog and shows msg; other codes call videoUploadSuccess(). As the dialog's cancel listener,
 * the object closes the dialog and cancels the request by its tag.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.VideoInfo;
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

public class UploadVideoThread implements DialogInterface.OnCancelListener {
	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private DynamicInterInfo mDynamicInfo;
	private VideoInfo mVideoInfo;
	private int mLoginUid;
	/**
	 * Number of videos in the caller's batch; only a count of exactly 1 enables progress updates.
	 */
	private int mVideoCount;
	private UploadDialog mUploadDialog;
	/**
	 * The creation time in milliseconds makes the tag distinct per instance; onCancel cancels by
	 * it.
	 */
	private final String mTAG = UploadImageThread.class.getSimpleName()
			+ System.currentTimeMillis();
	private final int mMaxConnectTime = 1000 * 60;

	public UploadVideoThread(Context context, DiyCustomFilter mCustomFilter,
			DynamicInterInfo dynamicInfo, VideoInfo videoInfo, int loginUid,
			int videoCount, UploadDialog uploadDialog) {
		this.mContext = context;
		this.mCustomFilter = mCustomFilter;
		this.mDynamicInfo = dynamicInfo;
		this.mVideoInfo = videoInfo;
		this.mLoginUid = loginUid;
		this.mVideoCount = videoCount;
		this.mUploadDialog = uploadDialog;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("videofilename", mVideoInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		// 上传视频
		OkHttpUtils
				.post()
				.url(mDynamicInfo.mUploadVideo)
				.addFile("videofile", mVideoInfo.mFileName,
						new File(mVideoInfo.mMd5Path)).params(map).tag(mTAG)
				.build().connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// Unlike the response path, the error path also requires a non-null dialog
						// before it closes the dialog and toasts.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()
								&& mUploadDialog != null) {
							Util.closeDialog(mUploadDialog);
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getInt("code") == 0) {
									Util.closeDialog(mUploadDialog);
									Util.toastMessage(mContext,
											obj.getString("msg"));
								} else {
									mCustomFilter.videoUploadSuccess();
								}
							} catch (JSONException e) {
								Util.closeDialog(mUploadDialog);
								Util.toastMessage(mContext, e.toString());
							}
						}
					}

					@Override
					public void inProgress(float progress) {
						// 只有单个视频时显示上传进度
						if (mVideoCount == 1) {
							// The value is scaled by 100 and truncated, so a progress of 0.456
							// gives (int) 45.6 = 45; the dialog must be non-null on this path.
							mUploadDialog.setProgress((int) (100 * progress));
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Closes the dialog through Util before cancelling the tagged request.
		Util.closeDialog(mUploadDialog);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
