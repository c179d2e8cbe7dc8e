/*
 * Starts an APK download each time the service is started. It makes sure the download directory
 * exists, builds an ApkInfo from the saved URL and total size, and hands it to a new
 * ApkDownloader. That downloader stops this service when the download completes, or starts it
 * again after a failure.
 */
package com.norrorix.mv.store.utils.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.mv.store.bean.ApkInfo;
import com.norrorix.mv.store.utils.DiyData;

import java.io.File;

public class ApkDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File f = new File("/mnt/sdcard/9man/mcomics/");
		if (!f.exists()) {
			f.mkdirs();
		}
		Context context = getApplicationContext();
		ApkInfo mApkInfo = new ApkInfo();
		mApkInfo.apkPath = DiyData.getIntance().getStringData(context, "apkPath", "");
		mApkInfo.apkSize = DiyData.getIntance().getLongData(context, "apkSize", 0);
		ApkDownloader downloader = new ApkDownloader(context, mApkInfo);
		downloader.download();
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

}
