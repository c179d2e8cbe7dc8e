/*
 * Uploads one local image as a multipart POST and reports the result through a dialog and a filter
 * callback. A caller constructs it, calls start() once, and can register it as the dialog's cancel
 * listener so that cancelling the dialog drops the request by its tag. A JSON code of 0 closes the
 * dialog and toasts msg; any other code calls imageUploadSuccess() on the filter.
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

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageGroupThread implements DialogInterface.OnCancelListener {
	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private UploadDialog mUploadDialog;
	private DynamicInterInfo mDynamicInfo;
	private ImageInfo mImageInfo;
	/**
	 * Class name plus creation time in milliseconds, so two instances get distinct tags unless
	 * they are built in the same millisecond; onCancel uses it to find this request.
	 */
	private final String mTAG = UploadImageGroupThread.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * 1000 * 60 = 60000, applied to the connect, read and write timeouts alike.
	 */
	private final int mMaxConnectTime = 1000 * 60;

	public UploadImageGroupThread(Context context,
			DiyCustomFilter mCustomFilter, UploadDialog uploadDialog,
			DynamicInterInfo dynamicInfo, ImageInfo imageInfo) {
		this.mContext = context;
		this.mCustomFilter = mCustomFilter;
		if (uploadDialog != null) {
			this.mUploadDialog = uploadDialog;
		}
		this.mImageInfo = imageInfo;
	}

	public void start() {
		System.out.println("UploadImageGroupThread.start()"
				+ mImageInfo.mMd5Path);
		final HashMap<String, String> map = Util.getMap(mContext);
		map.put("content", "flgaskhag");
		// 上传图片
		OkHttpUtils
				.post()
				.url("http://server.example:8080/travel/json/uploadoriginalimage")
				.addFile("uploadfile", mImageInfo.mFileName,
						new File(mImageInfo.mMd5Path)).params(map).tag(mTAG)
				.build().connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// The cast requires the context to be an Activity; once that Activity is
						// finishing, the result is dropped without touching the UI.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							Util.closeDialog(mUploadDialog);
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {

						System.out.println("UploadImageGrou " + response);
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getInt("code") == 0) {
									Util.closeDialog(mUploadDialog);
									Util.toastMessage(mContext,
											obj.getString("msg"));
								} else {
									mCustomFilter.imageUploadSuccess();
								}
							} catch (JSONException e) {
								Util.closeDialog(mUploadDialog);
								Util.toastMessage(mContext, e.toString());
							}
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
