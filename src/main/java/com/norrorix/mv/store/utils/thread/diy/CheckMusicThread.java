/*
 * Checks with the server whether a music file already exists and sends the exist flag, along with
 * the MusicInfo, to a DiyCustomFilter. start() posts the file under the key musicfilename, plus
 * the login user id and fixed platform and version values, to the music-check URL in the
 * DynamicInterInfo. A failed request, a code of 0 or malformed JSON closes the upload dialog and
 * shows a toast. Any other code hands exist to checkMusicExist. The request carries a per-instance
 * tag.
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

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐校验线程
 * 
 */
public class CheckMusicThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private DynamicInterInfo mDynamicInfo;
	private MusicInfo mMusicInfo;
	private int mLoginUid;
	// ------上传提示框
	private UploadDialog mUploadDialog;

	/**
	 * The class name plus the creation time in milliseconds gives each instance its own request
	 * tag.
	 */
	private final String mTAG = CheckMusicThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public CheckMusicThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
			MusicInfo musicInfo, int loginUid) {
		mContext = context;
		mCustomFilter = customFilter;
		// The dialog is stored as given and the callbacks call closeDialog on it directly, so
		// callers must pass a non-null dialog.
		mUploadDialog = uploadDialog;
		mDynamicInfo = dynamicInfo;
		mMusicInfo = musicInfo;
		mLoginUid = loginUid;
	}

	public void start() {

		HashMap<String,String> map = new HashMap<String,String>();
		// This endpoint expects the file name under musicfilename, not the uploadfilename key the
		// image and voice checks use.
		map.put("musicfilename", mMusicInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post().url(mDynamicInfo.mCheckMusic).params(map).tag(mTAG)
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
						// The cast means mContext must be an Activity. Once it is finishing, the
						// response is dropped without touching the dialog.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext,jsonObject.getString("msg"));
								} else {
									// A non-zero code reads exist from data[0]; for example,
									// {"code":1,"data":[{"exist":1}]} calls checkMusicExist(1,
									// mMusicInfo).
									JSONObject checkMusicObject = jsonObject
											.getJSONArray("data").getJSONObject(
													0);
									mCustomFilter.checkMusicExist(checkMusicObject.getInt("exist"),mMusicInfo);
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

	}

}
