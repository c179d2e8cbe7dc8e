/*
 * Asks the server whether an attachment file already exists and passes the answer to a
 * DiyCustomFilter. The constructor only stores its inputs. start() posts the file name, login user
 * id and fixed platform and version values to a URL read from the DynamicInterInfo, tagged with
 * this instance's mTAG. A failed request, a code of 0 or unparseable JSON closes the upload dialog
 * and shows a toast; any other code sends the exist flag to checkAttachExist. onCancel closes the
 * dialog and cancels the tagged request, but only runs if the caller registers this object as the
 * dialog's cancel listener.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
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
 * 附件校验线程
 * 
 */
public class CheckAttachThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private DynamicInterInfo mDynamicInfo;
	private AttachInfo mAttachInfo;
	private int mLoginUid;
	// ------上传提示框
	private UploadDialog mUploadDialog;

	/**
	 * The class name plus the creation time in milliseconds gives each instance its own request
	 * tag, so cancelTag in onCancel stops only this object's request; two instances built in the
	 * same millisecond would share one tag.
	 */
	private final String mTAG = CheckAttachThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public CheckAttachThread(Context context, DiyCustomFilter customFilter,
			DynamicInterInfo dynamicInfo, AttachInfo videoInfo, int loginUid,
			UploadDialog uploadDialog) {
		mContext = context;
		mCustomFilter = customFilter;
		mDynamicInfo = dynamicInfo;
		mAttachInfo = videoInfo;
		mLoginUid = loginUid;
		mUploadDialog = uploadDialog;
	}

	public void start() {

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uploadfilename", mAttachInfo.mFileName);
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		OkHttpUtils.post().url(mDynamicInfo.mCheckVoice).params(map)
				.tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// The callback can arrive after the screen has closed. The cast requires
						// mContext to be an Activity, and nothing is touched once that Activity is
						// finishing.
						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {
							if (mUploadDialog != null) {
								Util.closeDialog(mUploadDialog);
								Util.toastMessage(mContext, e.toString());
							}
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
								} else {
									// Any non-zero code reads exist from the first element of
									// data, for example {"code":1,"data":[{"exist":1}]} calls
									// checkAttachExist(1, mAttachInfo). A missing key or an empty
									// data array throws JSONException and falls into the catch
									// below.
									JSONObject checkVideoObject = jsonObject
											.getJSONArray("data").getJSONObject(
													0);
									mCustomFilter.checkAttachExist(checkVideoObject.getInt("exist"),mAttachInfo);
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
		Util.closeDialog(mUploadDialog);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
