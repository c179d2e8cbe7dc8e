/*
 * Downloads an APK over HTTP with resume support, shows its progress in a notification, and opens
 * the installer when it is done. The constructor posts the first notification, and when no saved
 * record exists or the local file is empty it deletes the file and stores the new ApkInfo through
 * ApkDao. download() reloads the saved record, registers a DLThread in ApkDownloadManager and
 * starts it. The thread writes at the saved offset, saves progress, and messages the Handler,
 * which refreshes the notification, finishes up on completion, or restarts ApkDownloadService
 * after an error.
 */
package com.norrorix.mv.store.utils.thread.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ApkInfo;
import com.norrorix.mv.store.db.ApkDao;
import com.norrorix.mv.store.utils.PathControlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressLint("NewApi") 
public class ApkDownloader {
	/**
	 * Handler message codes: progress update, download finished, and failure with retry.
	 */
	private static final int DOWNING = 0;
	private static final int DOWND = 1;
	private static final int PAUSE_DOWNING = 2;
	private static final String TAG = "APK_DOWNING";
	private static final int ID = 0;
	private Context context;
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private ApkDownloadManager mDownloadManager;
	private String mApkPath;
	/**
	 * Replaced by the constructor argument and again in download() by the saved record; the thread
	 * reads and advances its completeSize.
	 */
	private ApkInfo mApkInfo = new ApkInfo();
	private String title;
	/**
	 * Formats to one decimal place, e.g. 42.857 becomes "42.9".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");
	
	
	/**
	 * A Handler made without a Looper binds to the constructing thread, so notification updates
	 * run on the thread that built this object (the service's main thread).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNING:
				showDowningdNotification();
				break;
			case DOWND:
				//删除线程任务
				if(mDownloadManager.isExist(mApkInfo.apkPath)){
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				
				// Stopping the service and deleting the saved record means the next start finds no
				// record and begins from byte 0.
				context.stopService(new Intent(context, ApkDownloadService.class));
				ApkDao.getInstan(context).deleteApkInfo();
				
				showDowndNotification();
				break;
			case PAUSE_DOWNING:
				if(mDownloadManager.isExist(mApkInfo.apkPath)){
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				
				// The record and the partial file are kept, so the restarted service builds a
				// downloader that resumes from the last saved completeSize.
				context.startService(new Intent(context, ApkDownloadService.class));
				
				break;
			default:
				break;
			}
		};
	};
	
	@SuppressWarnings("deprecation")
	public ApkDownloader(Context context,ApkInfo apkInfo) {
		m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mDownloadManager = ApkDownloadManager.getInstantce();
		this.context = context;
		
		mApkPath = PathControlUtil.getmApkPath(context);
		mApkInfo = apkInfo;
		title = context.getResources().getString(R.string.app_name);
		
		showDownloadNotification();
		
		File file = new File(mApkPath);
		boolean isExistApkInfo = ApkDao.getInstan(context).isExistApkInfo();
		// A fresh start happens when there is no record or the file is empty; an existing record
		// with a non-empty file is kept so the download can resume.
		if(!isExistApkInfo || file.length()==0){
			file.delete();
			ApkDao.getInstan(context).insertApkInfo(apkInfo);
		}
	}

	@SuppressWarnings("deprecation")
	void showDownloadNotification() {
		m_Notification = new Notification(R.mipmap.ic_download, "下载开始",
				System.currentTimeMillis());
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ApkDownloadService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		// Example: 3,000,000 of 7,000,000 bytes gives 42.857, shown as "42.9%" with the bar at 42.
		double percentage = mApkInfo.completeSize * 100.0 / mApkInfo.apkSize;
		float proValue = (float) percentage;
		m_Notification.contentView = views;
		m_Notification.contentView.setTextViewText(R.id.titleTextView, title+"("+context.getResources().getString(R.string.jm_download_str)+")");
		m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_downloaded_str)+"  "+df.format(proValue)+"%");
		m_Notification.contentView.setProgressBar(R.id.progress, 100,(int) proValue, false);
		m_NotificationManager.notify(TAG, ID, m_Notification);
	}

	@SuppressWarnings("deprecation")
	void showDowningdNotification() { // 下载中的notification
		double percentage = mApkInfo.completeSize * 100.0 / mApkInfo.apkSize;
		float proValue = (float) percentage;
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		m_Notification.contentView = views;
		// Progress refreshes clear the defaults so they do not vibrate, unlike the start and
		// finish notifications.
		m_Notification.defaults = 0;
		m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_downloaded_str)+"  "+df.format(proValue)+"%");
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ApkDownloadService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.contentView.setTextViewText(R.id.titleTextView, title+"("+context.getResources().getString(R.string.jm_download_str)+")");
		m_Notification.contentView.setProgressBar(R.id.progress, 100,
				(int) proValue, false);
		m_NotificationManager.notify(TAG, ID, m_Notification);

	}

	@SuppressWarnings("deprecation")
	void showDowndNotification() {
		Intent intent = new Intent();
		//添加额外标识
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(mApkPath)),
				"application/vnd.android.package-archive");
		m_Notification.contentView = null;
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
			m_Notification.icon = R.mipmap.ic_logo_white;
		}else{
			m_Notification.icon = R.mipmap.ic_logo;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The same tag and ID replace the progress notification with one whose tap opens the
		// installer for the downloaded file.
		m_Notification = new Notification.Builder(context).setSmallIcon(m_Notification.icon).setContentTitle(title+"("+context.getResources().getString(R.string.jm_download_success_str)+")").setContentText("点击安装").setContentIntent(pendingIntent).build();
		m_NotificationManager.notify(TAG, ID, m_Notification);
		// The installer is also launched at once, without waiting for a tap.
		loadApk();
	}
	
	private void loadApk(){
		Intent intent = new Intent();
		// NEW_TASK is required because the context here can be the application context rather than
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(mApkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void download() {
		// The saved record is used, so completeSize resumes from the last value written to ApkDao.
		mApkInfo = ApkDao.getInstan(context).getApkInfo();
		DLThread dThread = new DLThread();
		// The key is the download URL, the same key the Handler later uses to remove the entry.
		mDownloadManager.addThread(mApkInfo.apkPath, dThread, ApkDownloader.this);
		dThread.start();
	}

	
	public class DLThread extends Thread {
		public void run() {
			RandomAccessFile radFile = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				URL url = new URL(mApkInfo.apkPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setRequestMethod("GET");
				// The requested range runs from the saved offset to apkSize, e.g. completeSize
				// 1000 and apkSize 5000 give "bytes=1000-5000".
				conn.setRequestProperty("Range", "bytes=" + mApkInfo.completeSize+ "-" + mApkInfo.apkSize);
				// Mode "rwd" writes file content to storage synchronously on each write.
				radFile = new RandomAccessFile(mApkPath, "rwd");
				// Seeking to the saved offset places new bytes right after those already on disk.
				radFile.seek(mApkInfo.completeSize);
				in = conn.getInputStream();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器没按 Range 续传，发来的是整个文件，从头写
					mApkInfo.completeSize = 0;
					radFile.seek(0);
				}
				byte[] buffer = new byte[4096];
				int length = -1;
				long temptime = System.currentTimeMillis();
				while ((length = in.read(buffer)) != -1) {
					radFile.write(buffer, 0, length);
					mApkInfo.completeSize += length;
					// Progress is saved and posted at most every 1.5 seconds, but always once the
					// total reaches apkSize, so the final state is recorded.
					if (System.currentTimeMillis() - temptime < 1500
							&& mApkInfo.completeSize != mApkInfo.apkSize)
						continue;
					temptime = System.currentTimeMillis();
					
					// Integer percent, e.g. 2,500,000 × 100 / 5,000,000 = 50.
					int progress =(int) (mApkInfo.completeSize * 100 / mApkInfo.apkSize);
					ApkDao.getInstan(context).updateProValue(mApkInfo.completeSize,progress);
					
					handler.sendEmptyMessage(DOWNING);
				}
				// Completion is signalled only when the byte count equals apkSize exactly.
				if (mApkInfo.completeSize == mApkInfo.apkSize){
					handler.sendEmptyMessage(DOWND);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (ProtocolException e) {
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} finally {
				try {
					if(in!=null){
						in.close();
					}
					if(radFile!=null){
						radFile.close();
					}
					if(conn!=null){
						conn.disconnect();
					}
				} catch (IOException e) {
					
				}
			}
		}
	}
}
