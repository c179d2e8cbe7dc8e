/*
 * Uploads one music file from its local path as the multipart part musicfile, with song, singer,
 * file name and login user fields, to the address in the DynamicInterInfo. start() sends it once;
 * as the dialog's cancel listener, the object cancels the request by its tag. A code of 0 closes
 * the dialog and shows msg; other codes call musicUploadSuccess() on the filter.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.MusicInfo;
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

public class UploadMusicThread implements DialogInterface.OnCancelListener {
	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private UploadDialog mUploadDialog;
	private DynamicInterInfo mDynamicInfo;
	private MusicInfo mMusicInfo;
	private int mLoginUid;
	/**
	 * Unique per instance through the creation time, and matched in onCancel to cancel this
	 * upload.
	 */
	private final String mTAG = UploadMusicThread.class.getSimpleName()
			+ System.currentTimeMillis();
	private final int mMaxConnectTime = 1000 * 60;

	public UploadMusicThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
			MusicInfo musicInfo, int loginId) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUploadDialog = uploadDialog;
		this.mDynamicInfo = dynamicInfo;
		this.mMusicInfo = musicInfo;
		this.mLoginUid = loginId;
	}

	public void start() {
		// A fresh map rather than Util.getMap, so only the fields put below are sent, with the
		// login id as a decimal string and fixed platform and version values.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("songname", mMusicInfo.mSongName);
		map.put("singername", mMusicInfo.mSingerName);
		map.put("musicfilename", mMusicInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		// 上传音乐
		OkHttpUtils
				.post()
				.url(mDynamicInfo.mUploadMusic)
				.addFile("musicfile", mMusicInfo.mFileName,
						new File(mMusicInfo.mMd5Path)).params(map).tag(mTAG)
				.build().connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// Nothing is shown if the Activity is finishing; the dialog must be
						// non-null here because it is called directly.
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
								if (obj.getInt("code") == 0) {
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext,
											obj.getString("msg"));
								} else {
									mCustomFilter.musicUploadSuccess();
								}
							} catch (JSONException e) {
								mUploadDialog.closeDialog();
								Util.toastMessage(mContext, e.toString());
							}
						}
					}

					// Progress reports are received and ignored for music uploads.
					@Override
					public void inProgress(float progress) {
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
