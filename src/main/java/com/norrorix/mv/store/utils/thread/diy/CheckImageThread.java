/*
 * Checks with the server whether an image file already exists before upload and passes the exist
 * flag, along with the ImageInfo, to a DiyCustomFilter. start() posts the file name, login user id
 * and fixed platform and version values to the image-check URL in the DynamicInterInfo, so the
 * endpoint is chosen at runtime. A failed request, a code of 0 or a parse failure closes the
 * upload dialog and shows a toast. onCancel cancels the tagged request once the caller has
 * registered this object as a cancel listener.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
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
 * 图片校验线程
 * 
 */
public class CheckImageThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private DynamicInterInfo mDynamicInfo;
	private ImageInfo mImageInfo;
	private int mLoginUid;
	// ------上传提示框
	private UploadDialog mUploadDialog;

	/**
	 * The tag joins the class name with the creation time, so each instance can be cancelled on
	 * its own.
	 */
	private final String mTAG = CheckImageThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public CheckImageThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
			ImageInfo imageInfo, int loginUid) {
		mContext = context;
		mCustomFilter = customFilter;
		// When the dialog argument is null, mUploadDialog stays null and later closeDialog calls
		// receive null.
		if (uploadDialog != null) {
			mUploadDialog = uploadDialog;
		}
		mDynamicInfo = dynamicInfo;
		mImageInfo = imageInfo;
		mLoginUid = loginUid;
	}

	public void start() {

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uploadfilename", mImageInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post().url(mDynamicInfo.mCheckImage).params(map).tag(mTAG)
				.build().execute(new StringCallback() {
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
						// A finishing Activity gets neither a dialog change nor a toast; mContext
						// must be an Activity or the cast throws.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									Util.closeDialog(mUploadDialog);
									Util.toastMessage(mContext,jsonObject.getString("msg"));
								} 
								else {
									// For example, {"code":2,"data":[{"exist":0}]} calls
									// checkImageExist(0, mImageInfo). An empty data array throws
									// JSONException and is handled in the catch below.
									JSONObject checkImageObject = jsonObject
											.getJSONArray("data").getJSONObject(
													0);
									mCustomFilter.checkImageExist(checkImageObject.getInt("exist"),mImageInfo);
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
		// This cancels the request but leaves the upload dialog as it is.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
