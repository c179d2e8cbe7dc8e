/*
 * Asks the server whether a newer APK exists, sending the installed version code and name. A type
 * of 2 means a manual check. Only then is a cancellable wait dialog shown and are "no update" and
 * server messages toasted; other types run silently. If the server reports a new version whose URL
 * ApkDownloadManager does not already have, the APK URL and size are saved to shared preferences,
 * updatestate becomes 1, and ApkCustomFilter.apkUpdate is called. Otherwise updatestate becomes 2.
 * onAfter closes the dialog after either outcome, and onCancel also cancels the request by its
 * tag.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.download.ApkDownloadManager;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateThread implements DialogInterface.OnCancelListener {
	/**
	 * Static with a load-time suffix, so onCancel cancels pending checks from every instance.
	 */
	public static final String TAG = ApkUpdateThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private ApkCustomFilter mCustomFilter;
	private int mType; 
	private int mVersionCode;
	private String mVersionName = "";
	private WaitDialog mWaitDialog;
	public ApkUpdateThread(Context context,ApkCustomFilter customFilter,int type){
		mContext = context;
		mCustomFilter = customFilter;
		mType = type;
		// Automatic checks have no dialog, so the mWaitDialog null checks below skip all dialog
		// work for them.
		if(type==2){
			//非自动检查
			mWaitDialog = new WaitDialog(context);
			mWaitDialog.setMessage(R.string.jm_check_update_dialog_str);
			mWaitDialog.setCancelable(true);
			mWaitDialog.setOnCancelListener(this);
		}  
		//获得当前版本号
		try {
			// If the package lookup fails, mVersionCode stays 0 and mVersionName stays empty, and
			// those values are sent.
			PackageInfo pkgInfo = mContext.getPackageManager().
				getPackageInfo(mContext.getPackageName(), 0);
			mVersionCode = pkgInfo.versionCode;
			mVersionName = pkgInfo.versionName==null?"":pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "41");
		params.put("version_code", String.valueOf(mVersionCode));
		params.put("version_name", mVersionName);
		
		
		OkHttpUtils.get().url("http://www.store.example:8080/jmcomicv2/v20/apk/check_version.json").params(params)
											  .tag(TAG)
											 .build()
											 .execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// A network failure is only reported to the user on a manual check.
						if(mType==2){
							if(mWaitDialog!=null&&mContext!=null){
								Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
							}
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if(mContext==null){
								return;
							}
							JSONObject resultObj = new JSONObject(result);
							int code = resultObj.getInt("code");
							// A code of 0 carries only a message, and no update state is written.
							if(code==0){
								if(mType==2){
									String msg = resultObj.getString("msg");
									Util.toastMessage(mContext, msg);
								}
							}else{
								JSONObject pathsObj = resultObj.getJSONObject("paths");
								String serverIp = pathsObj.getString("serverip");
								if(serverIp.equals("203.0.113.10")){
								}
								boolean has_new_version = resultObj.getBoolean("has_new_version");
								//没有这个下载 并且不是上次升级的情况
								if(has_new_version&&!ApkDownloadManager.getInstantce().isExist(resultObj.getString("apk_url"))){
									SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "updatestate",1);
									String mUpdateUrl = resultObj.getString("apk_url");
									String apk_msg = resultObj.getString("apk_msg");
									String viersionName = resultObj.getString("version_name");
									// apk_size is read as a long and stored under apkSize next to
									// apkPath, for later use by download code.
									long apk_Size = resultObj.getLong("apk_size");
									//管理apk下载路径
									SharedPreferenceUtil.getIntance().insertStringData(mContext, "apkPath", mUpdateUrl);
									//管理apk文件大小
									SharedPreferenceUtil.getIntance().insertLongData(mContext, "apkSize", apk_Size);
									// The server's version_name is passed on here, not the
									// installed mVersionName.
									mCustomFilter.apkUpdate(mUpdateUrl,apk_msg,apk_Size,viersionName);
								}else{
									SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "updatestate",2);
									if(mType==2){
										// On an automatic check no toast is shown, though state 2
										// is still saved.
										Util.toastMessage(mContext, "\u5df2\u662f\u6700\u65b0");
									}
								   
								}
							}
							
						} catch (JSONException e) {
							// On a parse error no update state is written; onAfter still closes
							// the dialog.
							e.printStackTrace();
						}
					}

						@Override
						public void onAfter() {
							// The field is not cleared, so a later cancel can call closeDialog on
							// the same dialog again.
							if(mWaitDialog!=null){
								//关闭loading
								Util.closeDialog(mWaitDialog);
							}
						}
				});
	}

	public interface ApkCustomFilter{
		void apkUpdate(String url,String msg,long size,String verionName);
	}

	/**
	 * Closes the dialog and cancels the tagged request whether or not the request has already
	 * finished.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(mWaitDialog!=null){
			Util.closeDialog(mWaitDialog);
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
