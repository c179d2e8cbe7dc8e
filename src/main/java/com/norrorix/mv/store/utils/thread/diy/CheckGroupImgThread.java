/*
 * Checks with the server whether an image file already exists for a group and work, and reports
 * the exist flag through a OneIntOneStringFilter. start() takes the base parameter map from
 * Util.getMap, adds the file name, group id and work id, and posts to a fixed endpoint under this
 * instance's tag. A failed request, a code of 0 or malformed JSON closes the upload dialog and
 * shows a toast. Any other code passes exist, with an empty string, to the filter. onCancel
 * cancels only the tagged request and leaves the dialog open.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组图片校验线程
 * 
 */
public class CheckGroupImgThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private OneIntOneStringFilter mFilter;
	private ImageInfo mImageInfo;
	private int mGroupId;
	private int mWorkId;
	// ------上传提示框
	private UploadDialog mUploadDialog;

	/**
	 * The per-instance tag lets onCancel cancel this request without affecting other requests made
	 * through OkHttpUtils.
	 */
	private final String mTAG = CheckGroupImgThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public CheckGroupImgThread(Context context, UploadDialog uploadDialog,
			OneIntOneStringFilter filter, ImageInfo imageInfo, int groupId,
			int workId) {
		mContext = context;
		
		if (uploadDialog != null) {
			mUploadDialog = uploadDialog;
		}
		mFilter = filter;
		mImageInfo = imageInfo;
		mGroupId = groupId;
		mWorkId = workId;
	}

	public void start() {

		// Util.getMap(mContext) supplies the shared parameters; the three puts below add to that
		// map or overwrite keys with the same name.
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("uploadfilename", mImageInfo.mFileName);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("workid", String.valueOf(mWorkId));

		OkHttpUtils.post()
				.url("http://img.mvstore.example/jmtravel/json/checkgroupuserimg")
				.params(map).tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							Util.closeDialog(mUploadDialog);
							Util.toastMessage(mContext,e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									Util.closeDialog(mUploadDialog);
									Util.toastMessage(mContext,jsonObject.getString("msg"));
								} 
								else {
									// With a non-zero code, exist comes from data[0]; the string
									// argument passed to the filter is always empty, so only the
									// int carries the result.
									JSONObject checkImageObject = jsonObject
											.getJSONArray("data").getJSONObject(0);
									mFilter.oneIntOneString(checkImageObject.getInt("exist"), "");
								}
							} catch (JSONException e) {
								Util.closeDialog(mUploadDialog);
								Util.toastMessage(mContext,e.toString());
							}
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This cancels the pending request only; closing the dialog is left to the dialog's own
		// cancel handling.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
