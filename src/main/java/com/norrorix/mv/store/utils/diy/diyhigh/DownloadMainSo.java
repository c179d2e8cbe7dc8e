/*
 * Starts StartDiyHighActivityUtils.downloadThread for the named main so file with empty folder and
 * destination arguments, reporting to the caller's handler under the caller's flag.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;

public class DownloadMainSo {

	private Activity activity;
	private Handler handler;

	public DownloadMainSo(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void start(String filename, int flag) {
		StartDiyHighActivityUtils.getInstant().downloadThread(activity,
				handler, "", filename, flag, "");
	}
}
