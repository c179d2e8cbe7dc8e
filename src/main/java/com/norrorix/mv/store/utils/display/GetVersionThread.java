/*
 * Fetches a remote version string and, depending on whether it matches the stored versionso value,
 * starts either DisplayDownLoader or DisplayThread with the same comic, type and wait dialog.
 * Despite the name it is not a Thread: start() only queues an asynchronous OkHttp request tagged
 * with TAG.
 */
package com.norrorix.mv.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GetVersionThread implements DialogInterface.OnCancelListener{

	
	/**
	 * Static, so every instance shares one tag and onCancel cancels all pending requests made
	 * through this class.
	 */
	public static final String TAG = GetVersionThread.class.getSimpleName() + System.currentTimeMillis();
	
	private Context context;
	private Comic comic;
	private int type;
	private WaitDialog waitDialog;
	
	public GetVersionThread(Context context, Comic comic,int type, WaitDialog waitDialog) {
		this.context = context;
		this.comic = comic;
		this.type = type;
		this.waitDialog = waitDialog;
		if (this.waitDialog != null) {
			this.waitDialog.setCancelable(true);
			this.waitDialog.setOnCancelListener(this);				
		}
	}
	
	public void start(){
		OkHttpUtils.get().url("http://www.comics.example:8080/jmcomicv2/comics/moban/version2.so").tag(TAG)
		.build().execute(new StringCallback(){

			@Override
			public void onError(Call call, Exception e) {
				// An error is handled as an empty response, but only while the dialog has not been
				// cancelled.
				if (waitDialog != null) {
					if (context != null) {
						onResponse(null);
					}
				}
			}

			@Override
			public void onResponse(String response) {
				if (context != null) {
					String version = response;
					// A missing or empty response becomes 0. For example, after a failed request
					// with nothing stored, 0 differs from the default 1 and the downloader runs.
					if (version == null || version.length() == 0) {
						version = "0";
					}
					String versionso = DiyData.getIntance().getStringData(context, "versionso", "1");
					
					if (!version.equals(versionso)) {
						new DisplayDownLoader(context, comic, type, version, waitDialog).start();
					}else{
						new DisplayThread(context, comic, type, waitDialog).start();
					}
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
