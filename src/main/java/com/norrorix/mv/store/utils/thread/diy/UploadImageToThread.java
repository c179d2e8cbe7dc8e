/*
 * Posts an image's metadata, not its bytes, as form fields to a caller-supplied URL: file name,
 * content, photo time, group id and type. A code of 0 closes the dialog and toasts msg; any other
 * code calls noValueFilter() on the filter.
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

public class UploadImageToThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private NoValueFilter mCustomFilter;
	private UploadDialog mUploadDialog;
	private ImageInfo mImageInfo;
	private int mGroupId;
	private String mUrl = "";
	private int mTypeId;
	private final String mTAG = UploadImageToThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public UploadImageToThread(Context context, NoValueFilter customFilter,
			String url, UploadDialog uploadDialog, ImageInfo imageInfo,
			int typeId, int groupId) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUploadDialog = uploadDialog;
		this.mUrl = url;
		this.mImageInfo = imageInfo;
		this.mTypeId = typeId;
		this.mGroupId = groupId;
	}

	public void start() {
		final HashMap<String, String> map = Util.getMap(mContext);
		map.put("imgname", mImageInfo.mFileName);
		map.put("content", mImageInfo.mContent);
		map.put("phototime", mImageInfo.mAddTime);
		// The ints are sent as decimal strings, so groupId 12 and typeId 3 go out as "12" and "3".
		map.put("groupid", String.valueOf(mGroupId));
		map.put("type", String.valueOf(mTypeId));
		OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							// The dialog is called directly rather than through Util.closeDialog,
							// so this class needs a non-null dialog from its caller.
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
									mCustomFilter.noValueFilter();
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
		// Cancels only the request tagged by this instance; start() must have been called for
		// there to be anything to cancel.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
