/*
 * Asks the server to delete an image and reports success through a NoValueFilter. The constructor
 * picks one of two endpoints from the type argument. start() sends the image, group and user ids
 * from the ImageInfo on top of the base map from Util.getMap. A failed request, a code of 0 or a
 * JSON error closes the upload dialog and shows a toast. Any other code calls noValueFilter()
 * without reading anything else from the reply. onCancel cancels the tagged request.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除照片线程
 */
public class DeleteImageThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private NoValueFilter mNoValueFilter;
	private ImageInfo mImageInfo;
	private UploadDialog mUploadDialog;
	/**
	 * The empty-string default is always replaced in the constructor, which sets the endpoint
	 * before start() can run.
	 */
	private String mUrl = "";

	private final String mTAG = DeleteImageThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public DeleteImageThread(Context context, NoValueFilter noValueFilter,
			UploadDialog uploadDialog, ImageInfo imageInfo, int type) {
		mContext = context;
		mNoValueFilter = noValueFilter;
		mUploadDialog = uploadDialog;
		mImageInfo = imageInfo;
		// A type of 0 selects the deleteuserimg endpoint; every other value, such as 1 or -1,
		// selects deletegroupuserimg.
		mUrl = type == 0 ? "http://it.mvstore.example:8080/jmtravel/json/deleteuserimg"
				: "http://it.mvstore.example:8080/jmtravel/json/deletegroupuserimg";
	}

	public void start() {

		HashMap<String, String> map = Util.getMap(mContext);
		// The same image id is sent under both userimgid and groupuserimgid, whichever endpoint
		// was chosen.
		map.put("userimgid", String.valueOf(mImageInfo.mImageId));
		map.put("groupuserimgid", String.valueOf(mImageInfo.mImageId));
		map.put("groupid", String.valueOf(mImageInfo.mGroupId));
		map.put("userid", String.valueOf(mImageInfo.mUserId));

		OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							// mUploadDialog is used directly here, so it must be non-null.
							mUploadDialog.closeDialog();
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
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext,jsonObject.getString("msg"));
								} else {
									// On a non-zero code the reply body is not read further; the
									// filter receives no values.
									mNoValueFilter.noValueFilter();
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
		// Cancels only this instance's request; the dialog stays open.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
