/*
 * Each start of the service begins a new APK download attempt. It makes sure the storage directory
 * exists, rebuilds an ApkInfo from the saved "apkPath" and "apkSize" preferences, and hands it to
 * a new ApkDownloader, whose thread does the work. ApkDownloader stops this service when the
 * download completes and starts it again after a network error, which makes the next attempt.
 */
package com.norrorix.mv.store.utils.thread.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.mv.store.bean.ApkInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;

import java.io.File;

public class ApkDownloadService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		File file = new File(PathControlUtil.getmComicFile(this));
		if(!file.exists()){
			file.mkdirs();
		}
		
		Context applicationContext = getApplicationContext();
		
		ApkInfo apkInfo = new ApkInfo();
		String apkPath = SharedPreferenceUtil.getIntance().getStringData(applicationContext, "apkPath", "");
		apkInfo.apkPath = apkPath;
		// This is 0 when nothing was saved; the downloader's progress figures divide by this size.
		long apkSize = SharedPreferenceUtil.getIntance().getLongData(applicationContext, "apkSize", 0L);
		apkInfo.apkSize = apkSize;
		ApkDownloader downloadThread = new ApkDownloader(applicationContext,apkInfo);
		downloadThread.download();
		
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}
}
