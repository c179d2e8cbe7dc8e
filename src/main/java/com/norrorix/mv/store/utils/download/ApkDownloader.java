/*
 * Downloads an APK over HTTP into a fixed file, resuming from the byte count stored through
 * ApkDao, and shows progress in one status-bar notification. The constructor posts the start
 * notification and seeds the stored record. download() then reloads that record, registers a
 * DLThread with ApkDownloadManager and starts it. The thread posts DOWNING, DOWND or PAUSE_DOWNING
 * to the handler, which updates the notification and clears the registry entry; on failure it
 * restarts ApkDownloadService, and on completion it stops the service and opens the installer.
 */
package com.norrorix.mv.store.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ApkInfo;
import com.norrorix.mv.store.db.ApkDao;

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

/**
 * APK下载器
 * 
 */
public class ApkDownloader {
	/**
	 * Every notify call uses this tag with ID, so the start, progress and done notifications
	 * replace each other instead of stacking.
	 */
	private static final String TAG = "APK_DOWNING";// 通知标签
	private final static int DOWNING = 0;// 正在下载
	private final static int DOWND = 1;// 已经下载
	private final static int PAUSE_DOWNING = 2;// 暂停下载
	private final static int ID = 0;// 通知id
	private DecimalFormat df = new DecimalFormat("#.#");// 对小数点进行截取
	private NotificationManager m_NotificationManager;// 通知管理器
	private Notification m_Notification;// 通知
	private ApkInfo mApkInfo = new ApkInfo();
	private Context context;
	private ApkDownloadManager mDownloadManager;
	private String title;
	/**
	 * The handler is bound to the looper of the thread that constructs it, so DLThread's messages
	 * are handled there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNING:
				showDowningdNotification();
				break;
			case DOWND:
				if (mDownloadManager.isExist(mApkInfo.apkPath)) {
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				context.stopService(new Intent(context, ApkDownloadService.class));
				// Deleting the stored record means the next constructor finds none, deletes the
				// file and starts the download from zero.
				ApkDao.getInstan(context).deleteApkInfo();
				showDowndNotification();
				break;
			case PAUSE_DOWNING:
				if (mDownloadManager.isExist(mApkInfo.apkPath)) {
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				// Starting the service again builds a new ApkDownloader. Because the stored record
				// and the non-empty file survive, the new thread resumes from the saved
				// completeSize.
				context.startService(new Intent(context, ApkDownloadService.class));
				break;
			}
		};
	};

	public ApkDownloader(Context context, ApkInfo mApkInfo) {
		m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mDownloadManager = ApkDownloadManager.getInstantce();
		this.context = context;
		this.mApkInfo = mApkInfo;
		this.title = context.getResources().getString(R.string.jm_app_name_str);
		showDownloadNotification();
		File file = new File("/mnt/sdcard/9man/9man_mv.apk");
		// The record and the partial file are reset together. If there is no record, or the file
		// is empty or missing (length 0), the file is deleted and the incoming ApkInfo is stored.
		// Otherwise both are kept for resuming.
		if (!ApkDao.getInstan(context).isExistApkInfo() || file.length() == 0) {
			file.delete();
			ApkDao.getInstan(context).insertApkInfo(mApkInfo);
		}
	}

	/**
	 * 显示通知栏开始下载通知事件
	 */
	void showDownloadNotification() {
		// 设置通知提示
		m_Notification = new Notification(R.drawable.icon_download_tip, "下载开始", System.currentTimeMillis());
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		// 设置通知显示参数
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ApkDownloadService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 获取进度条相关view
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
		// Percent from the saved progress: 3,000,000 of 12,000,000 bytes gives 25.0, which df
		// shows as "25%" and the 0–100 bar shows as 25.
		float proValue = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);
		m_Notification.contentView = view;
		m_Notification.contentView.setTextViewText(R.id.titleTextView,
				title + "(" + context.getResources().getString(R.string.jm_download_str) + ")");
		m_Notification.contentView.setTextViewText(R.id.progressTextView,
				context.getResources().getString(R.string.jm_download_str) + df.format(proValue) + "%");
		m_Notification.contentView.setProgressBar(R.id.progress, 100, (int) proValue, false);
		m_NotificationManager.notify(TAG, ID, m_Notification);
	}

	/**
	 * 显示通知栏正在下载通知事件
	 */
	void showDowningdNotification() {
		float proValue = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);
		m_Notification.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
		m_Notification.defaults = 0;// 这个属性必须为0，否则震动和声音回一起出现
		m_Notification.contentView.setTextViewText(R.id.progressTextView,
				context.getResources().getString(R.string.jm_download_str) + df.format(proValue) + "%");
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ApkDownloadService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.contentView.setTextViewText(R.id.titleTextView,
				title + "(" + context.getResources().getString(R.string.jm_download_str) + ")");
		m_Notification.contentView.setProgressBar(R.id.progress, 100, (int) proValue, false);
		m_NotificationManager.notify(TAG, ID, m_Notification);
	}

	/**
	 * 显示通知栏完成下载通知事件
	 */
	void showDowndNotification() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File("/mnt/sdcard/9man/9man_mv.apk")),
				"application/vnd.android.package-archive");
		// Clearing contentView lets setLatestEventInfo supply the standard text layout, whose tap
		// opens the installer on the downloaded file.
		m_Notification.contentView = null;
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;// 完成时震动提示
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.setLatestEventInfo(context, (title + "("
				+ context.getResources().getString(R.string.jm_downd_str) + ")"), "点击安装", contentIntent);
		m_NotificationManager.notify(TAG, ID, m_Notification);
		// The installer is also opened at once, without waiting for a tap on the notification.
		loadApk();
	}

	private void loadApk() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File("/mnt/sdcard/9man/9man_mv.apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void download() {
		// The record is reloaded from ApkDao, not taken from the constructor argument, so
		// completeSize holds the bytes already saved and the thread resumes there.
		mApkInfo = ApkDao.getInstan(context).getApkInfo();
		ApkDownloadManager downloadManager = ApkDownloadManager.getInstantce();
		DLThread dlt = new DLThread();
		downloadManager.addThread(mApkInfo.apkPath, dlt, ApkDownloader.this);
		dlt.start();
	}

	/**
	 * 下载线程
	 * 
	 */

	public class DLThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			RandomAccessFile outFile = null;
			HttpURLConnection conn = null;
			try {
				// 建立连接
				URL url = new URL(mApkInfo.apkPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(1000 * 30);
				conn.setRequestMethod("GET");
				// Requests the bytes from completeSize onward; with 4,096 bytes saved the header
				// reads bytes=4096-<apkSize>.
				conn.setRequestProperty("Range", "bytes=" + mApkInfo.completeSize + "-" + mApkInfo.apkSize);
				outFile = new RandomAccessFile("/mnt/sdcard/9man/9man_mv.apk", "rwd");
				outFile.seek(mApkInfo.completeSize);
				is = conn.getInputStream();
				// A partial-content reply keeps the resume offset; only a full 200 reply resets it
				// to zero.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器没按 Range 续传，发来的是整个文件，从头写
					mApkInfo.completeSize = 0;
					outFile.seek(0);
				}
				// 获得网络输入流
				// 从网络上获取文件流
				byte[] buffer = new byte[1024 * 4];
				int length = -1;
				long time = System.currentTimeMillis();
				int proValue;
				while ((length = is.read(buffer)) != -1) {
					outFile.write(buffer, 0, length);// 写入本地文件
					mApkInfo.completeSize += length;
					// Progress is reported at most once every 1.5 seconds. The chunk that reaches
					// apkSize is always reported, so the stored value ends at 100.
					if ((System.currentTimeMillis() - time) < 1500 && mApkInfo.completeSize != mApkInfo.apkSize) {
						continue;
					}
					time = System.currentTimeMillis();
					// Integer percent, e.g. 6,000,000 of 12,000,000 bytes gives 50; it is saved
					// with the byte count so a restart resumes from here.
					proValue = (int) (mApkInfo.completeSize * 100 / mApkInfo.apkSize);
					ApkDao.getInstan(context).updateProValue(mApkInfo.completeSize, proValue);
					handler.sendEmptyMessage(DOWNING);
				}
				//如果已下载大小等于总大小代表下载完成
				if (mApkInfo.completeSize == mApkInfo.apkSize) {
					handler.sendEmptyMessage(DOWND);//下载完成发送消息
				}
			} catch (MalformedURLException e) {
				// Any of these failures posts PAUSE_DOWNING, which restarts the service and
				// resumes from the last saved offset.
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (ProtocolException e) {
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (FileNotFoundException e) {
				// 本地文件无法打开时不重新开始下载
			} catch (IOException e) {
				handler.sendEmptyMessage(PAUSE_DOWNING);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outFile != null) {
						outFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
