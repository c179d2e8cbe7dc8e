/*
 * Asks the server whether the image named by mMd5FileName has already been uploaded for a user and
 * hands the answer to a DiyCustomFilter. It works with either an UploadDialog or a WaitDialog
 * supplied by the caller and registers itself as their cancel listener. start takes the check URL;
 * a success result leaves the dialog open, while errors and server failures close it.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.upload.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//检测图片是否已经上传的线程
public class CheckImageThread implements DialogInterface.OnCancelListener{
	
	public static final String TAG = CheckImageThread.class.getSimpleName()+System.currentTimeMillis();
	private String mMd5FileName = "";
	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private int mLoginUid;
	private boolean mIsBgImage;
	private UploadDialog mUploadDialog;
	/**
	 * When both dialogs are given, the later check wins and the value is 2; with neither it stays
	 * 0, and onError then shows nothing.
	 */
	private int mSwitchType;// 1.UploadDialog 2.WaitDialog
	private WaitDialog mWaitDialog;
	
	public CheckImageThread(Context context,DiyCustomFilter customFilter,String md5filename,int loginuid,Boolean isbgimage,UploadDialog uploadDialog,WaitDialog waitDialog){
		mContext = context;
		mCustomFilter = customFilter;
		mMd5FileName = md5filename;
		mLoginUid = loginuid;
		// The Boolean argument is unboxed here, so it must not be null.
		mIsBgImage = isbgimage;
		mUploadDialog = uploadDialog;
		if(mUploadDialog != null){
			mSwitchType = 1;
			mUploadDialog.setOnCancelListener(this);
		}
		mWaitDialog = waitDialog;
		if(mWaitDialog != null){
			mSwitchType = 2;
			mWaitDialog.setCancelable(true);
			mWaitDialog.setOnCancelListener(this);
		}
	}
	
	//检测是否已经上传
	public void start(String checkImageUrl){
		HashMap<String,String> reuqestParams = new HashMap<String,String>();
		reuqestParams.put("loginuid", String.valueOf(mLoginUid));
		// The name is trimmed before sending, e.g. " abc.png " is sent as "abc.png".
		reuqestParams.put("imagefilename", mMd5FileName.toString().trim());
		OkHttpUtils.get().url(checkImageUrl).params(reuqestParams).tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					if (mContext != null) {
						JSONObject object = new JSONObject(response);
						int code = object.getInt("code");
						// Code 0 means failure: the dialog closes and the server message is shown.
						if (code == 0) {
							dismissDialog();
							Util.toastMessage(mContext, object.getString("msg"));
						} else {
							// The exist flag goes to the filter together with the name and the
							// background flag, and the dialog is not closed here.
							mCustomFilter.checkImageExist(object.getInt("exist"), mMd5FileName, mIsBgImage);
						}
					}
				} catch (JSONException e) {
					dismissDialog();
					Util.toastMessage(mContext, e.toString());
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// The error is reported only while the active dialog is still present, so nothing
				// is shown after a cancel.
				if ((mSwitchType == 1 && mUploadDialog != null)
						|| (mSwitchType == 2 && mWaitDialog != null && mContext != null)) {
					dismissDialog();
					Util.toastMessage(mContext, e.toString());
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	/**
	 * Closes whichever dialogs are present and nulls them, so later callbacks treat the check as
	 * ended.
	 */
	private void dismissDialog() {
		if (mUploadDialog != null) {
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

}
