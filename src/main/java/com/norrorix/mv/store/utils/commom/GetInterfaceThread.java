/*
 * Fetches the table of server endpoint URLs with one GET and hands them to an
 * InterFaceCustomFilter. The caller supplies the WaitDialog and then calls start(). The
 * constructor makes that dialog cancelable and routes its cancel to onCancel, which dismisses it
 * and cancels the request by TAG. The response fills the eight URL fields by interfaceid and
 * passes them all to getInterFaceSuccess in one call; every failure path goes through
 * dismissDialog and a toast.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInterfaceThread implements DialogInterface.OnCancelListener {
	/**
	 * Computed once when the class loads, so every instance shares it and cancelTag(TAG) cancels
	 * any in-flight request started by this class, not only this instance's.
	 */
	public static final String TAG = GetInterfaceThread.class.getSimpleName() + System.currentTimeMillis();
	
	private Context mContext;
	private InterFaceCustomFilter mCustomFilter;
	
	private WaitDialog mWaitDialog;
	
	/**
	 * Each URL stays an empty string unless the response has an entry with its interfaceid, so the
	 * listener may receive "" for any of them.
	 */
	private String mZipURL = "";
	private String mImgURL = "";
	private String mMp3URL = "";
	private String mUserURL = "";
	private String mCheckImgURL = "";
	private String mCheckMusicURL = "";
	private String mCheckVideoURL = "";
	private String mVideoURL = "";

	public GetInterfaceThread(Context context,
			InterFaceCustomFilter customFilter, WaitDialog waitDialog) {
		mContext = context;
		mCustomFilter = customFilter;
		mWaitDialog = waitDialog;
		// The dialog passed in must be non-null, since it is used at once here.
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		String URL = "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UploadApiAction_getApis";//获取接口网址
		
		OkHttpUtils.get().url(URL).tag(TAG).build().execute(new StringCallback(){
			@Override
			public void onError(Call call, Exception e) {
				if(mWaitDialog != null && mContext != null){
					dismissDialog();
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}
			@Override
			public void onResponse(String rst) {
				try {
					if (mContext != null) {
						JSONObject jsonObject = new JSONObject(rst);
						
						int code = jsonObject.getInt("code");
						
						// A code of 0 marks a server-side failure whose msg is shown; any other
						// code is treated as success carrying a data array.
						if (code == 0) {
							dismissDialog();
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						} else {
							JSONArray detailsJsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < detailsJsonArray.length(); i++) {
								JSONObject tmpDetailJsonObject = detailsJsonArray
										.getJSONObject(i);
								int interfaceid = tmpDetailJsonObject
										.getInt("interfaceid");
								// Ids 1-4 and 6-9 map to fields, while 5 and unknown ids fall to
								// default and are dropped; a repeated id overwrites the earlier
								// value. For data [{interfaceid:2,...},{interfaceid:5,...}] only
								// mImgURL is set and the other seven stay "".
								switch (interfaceid) {
								case 1:
									mZipURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;

								case 2:
									mImgURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;

								case 3:
									mMp3URL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;

								case 4:
									mUserURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;
								case 6:
									mCheckImgURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;
								case 7:
									mCheckMusicURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;
								case 8:
									mCheckVideoURL = tmpDetailJsonObject
											.getString("fd_interfaceurl");
									break;

								case 9:
									mVideoURL = tmpDetailJsonObject.getString("fd_interfaceurl");
									break;

								default:
									break;
								}
							}
							// The dialog is not dismissed on this path, so it is still showing
							// when the listener runs.
							mCustomFilter.getInterFaceSuccess(mZipURL, mImgURL, mMp3URL, mUserURL, mCheckImgURL, mCheckMusicURL, mCheckVideoURL, mVideoURL);
						}
					}
				} catch (JSONException e) {
					// A missing code, data, interfaceid or fd_interfaceurl key lands here, so the
					// listener is never called for a malformed response.
					dismissDialog();
					Util.toastMessage(mContext, e.toString());
				}
			}});
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	/**
	 * Nulling the field makes repeated calls from onError, the JSON catch and onCancel harmless.
	 */
	private void dismissDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
}
