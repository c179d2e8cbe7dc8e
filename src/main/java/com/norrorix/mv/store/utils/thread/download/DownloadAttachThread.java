/*
 * Downloads one attachment over HTTP into a local file on a background thread, resuming from the
 * byte count already stored in the AttachInfo. download() registers a DLThread in
 * DownloadAttachManager under the download URL and then starts it. The thread writes chunks, posts
 * progress at most every two seconds, and ends with a pause-or-finished message or an error
 * message. A Handler receives these messages, updates a shared notification, removes the manager
 * entry and reports the status to the fragment if one was found. setPause stops the loop from
 * outside.
 */
package com.norrorix.mv.store.utils.thread.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserDownloadActivity;
import com.norrorix.mv.store.a.user.UserPublishMsgDetailAcitivity;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.fragment.user.AttachDownloadFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.file.FileUtil;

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
 * 
 * 
 * 类功能描述:附件下载
 * 
 */

@SuppressLint("NewApi")
public class DownloadAttachThread {

	/**
	 * Message codes for mHandler; the error code 3 is also the status value passed to the fragment
	 * on failure.
	 */
	public static final int mDowning_Hanlder = 1;
	public static final int mError_Handler = 3;
	private final int mPauseOrDownd_Handler = 2;

	private Context mContext;
	private NotificationManager mNotificationManager;
	private AttachInfo mAttachInfo;
	private DownloadAttachManager mDownloadManager;
	/**
	 * Shows one decimal in the notification, for example 37.54 becomes "37.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");
	private Notification.Builder mBuilder;
	private AttachDownloadFragment mDownloadFragment;

	public DownloadAttachThread(Context context, AttachInfo attachInfo,
			int positioin) {
		mContext = context;
		mAttachInfo = attachInfo;
		// The fragment is looked up only when the activity instance exists, so mDownloadFragment
		// may stay null and every later use checks it.
		if (UserPublishMsgDetailAcitivity.getmInatnce() != null) {
			mDownloadFragment = UserPublishMsgDetailAcitivity.getmInatnce()
					.getFragment(positioin);
		}
		mDownloadManager = DownloadAttachManager.getInstantce();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		FileUtil.getIntance().createDirs(
				PathControlUtil.getmExport_Dir(mContext));
	}

	@SuppressWarnings("deprecation")
	public void download() {
		DLThread dlThread = new DLThread();
		// Registers the thread before starting it, so the entry exists before any handler message
		// can try to remove it.
		mDownloadManager.addThread(mAttachInfo.mDownloadPath, dlThread, this);
		dlThread.start();
	}

	public class DLThread extends Thread {

		/**
		 * Zero lets the loop keep reading; any other value from setPause ends it before the next
		 * read and is sent back as arg1.
		 */
		private int flag;

		public void setPause(int flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			URL url;
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			try {
				url = new URL(mAttachInfo.mDownloadPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setRequestMethod("GET");

				try {
					// getFileSize opens a second, separate connection; if it throws, the size
					// becomes 0 and the download still goes ahead.
					mAttachInfo.mFileSize = getFileSize();
				} catch (Exception e) {
					mAttachInfo.mFileSize = 0;
					e.printStackTrace();
				}

				// Asks for the remaining bytes, for example 1000 done of 5000 gives
				// "bytes=1000-5000".
				conn.setRequestProperty("Range", "bytes="
						+ mAttachInfo.mCompleteSize + "-"
						+ mAttachInfo.mFileSize);
				// Mode "rwd" writes file content through to storage on every write; seeking puts
				// new bytes after the part already saved.
				raf = new RandomAccessFile(mAttachInfo.mFilePath, "rwd");
				raf.seek(mAttachInfo.mCompleteSize);

				is = conn.getInputStream();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The server sent the whole body, so writing starts from the beginning.
					mAttachInfo.mCompleteSize = 0;
					raf.seek(0);
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				long times = System.currentTimeMillis();
				// The flag is checked before each read, so a pause takes effect after at most one
				// more 4096-byte chunk.
				while ((flag == 0) && ((len = is.read(buffer)) != -1)) {
					raf.write(buffer, 0, len);
					mAttachInfo.mCompleteSize += len;
					// Skips reporting until two seconds have passed, unless the count has just
					// reached the file size, so completion is always reported.
					if (System.currentTimeMillis() - times < 2000
							&& mAttachInfo.mCompleteSize != mAttachInfo.mFileSize)
						continue;

					times = System.currentTimeMillis();
					// Integer percentage, for example 2500 of 5000 bytes gives 50; an unknown size
					// of 0 or less reports 0 rather than dividing.
					mAttachInfo.mProValue = mAttachInfo.mFileSize > 0 ? (int) (mAttachInfo.mCompleteSize * 100 / mAttachInfo.mFileSize) : 0;
					mHandler.sendEmptyMessage(mDowning_Hanlder);
				}
				// Sent when the loop ends either way: flag 0 means the stream ran out, a nonzero
				// flag means it was paused.
				Message message = Message.obtain();
				message.what = mPauseOrDownd_Handler;
				message.arg1 = flag;
				mHandler.sendMessage(message);
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(mError_Handler);
			} catch (ProtocolException e) {
				mHandler.sendEmptyMessage(mError_Handler);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(mError_Handler);

			} catch (IOException e) {
				mHandler.sendEmptyMessage(mError_Handler);
			} finally {
				// Closes the stream, the file and then the connection, each only if it was opened
				// before the failure.
				try {
					if (is != null) {
						is.close();
					}
					if (raf != null) {
						raf.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Issues a plain GET with identity encoding so the Content-Length is the raw byte count; any
	 * response other than 200 leaves 0, and a missing length header yields -1 from
	 * getContentLength.
	 */
	public long getFileSize() throws IOException, Exception {
		long fileSize = 0;
		URL mUrl = new URL(mAttachInfo.mDownloadPath);
		HttpURLConnection mConn = (HttpURLConnection) mUrl.openConnection();
		mConn.setConnectTimeout(5 * 1000);
		mConn.setRequestMethod("GET");
		mConn.setRequestProperty("Accept-Encoding", "identity");
		mConn.setRequestProperty("Referer", mAttachInfo.mDownloadPath);
		mConn.setRequestProperty("Charset", "UTF-8");
		mConn.setRequestProperty("Connection", "Keep-Alive");
		mConn.connect();
		if (mConn.getResponseCode() == 200) {
			fileSize = mConn.getContentLength();
		}
		return fileSize;
	}

	@SuppressLint("NewApi")
	private void showDowningNotification() {
		float proValue = 0;
		proValue = (float) (mAttachInfo.mCompleteSize * 100.0 / mAttachInfo.mFileSize);
		// The builder is created once and reused, so the ticker and icon set here carry over to
		// later updates and to the pause/finish notification.
		if (mBuilder == null) {
			mBuilder = new Notification.Builder(mContext)
					.setTicker(mAttachInfo.mName)
					.setSmallIcon(R.mipmap.ic_image_before_loading)
					.setWhen(System.currentTimeMillis());
		}
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.layout_notification);
		contentView.setTextViewText(
				R.id.progressTextView,
				mContext.getString(R.string.jm_download_ing_str)
						+ df.format(proValue) + "%");
		contentView.setTextViewText(R.id.titleTextView, mAttachInfo.mName);
		// Casting truncates the percentage, so 37.9 shows as 37 on a bar whose maximum is 100.
		contentView.setProgressBar(R.id.progress, 100, (int) proValue, false);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, UserDownloadActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification = mBuilder.setContent(contentView)
				.setContentIntent(contentIntent).build();
		// Notification id 1 is fixed, so each update replaces the previous one, including those of
		// other downloads.
		mNotificationManager.notify(1, mNotification);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so
	 * DLThread's messages run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mDowning_Hanlder:
				showDowningNotification();
				break;
			case mPauseOrDownd_Handler:
				// Flag 0 means finished and 1 means paused; other nonzero values skip the
				// notification but still reach the fragment.
				int flag = msg.arg1;
				if (mDownloadManager != null
						&& mDownloadManager.isExist(mAttachInfo.mDownloadPath)) {
					// Dropping the entry lets the same URL be registered again and lowers
					// getdownCount.
					mDownloadManager.removeThreadByKey(mAttachInfo.mDownloadPath);
				}
				if (flag == 0) {
					showPauseDowndNotification(flag);
				} else if (flag == 1) {
					showPauseDowndNotification(flag);
				}
				if (mDownloadFragment != null) {
					mDownloadFragment.changeStaues(flag);
				}
				break;
			case mError_Handler:
				if (mDownloadManager != null
						&& mDownloadManager.isExist(mAttachInfo.mDownloadPath)) {
					mDownloadManager.removeThreadByKey(mAttachInfo.mDownloadPath);
				}
				if (mDownloadFragment != null) {
					mDownloadFragment.changeStaues(3);
				}
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	private void showPauseDowndNotification(int flag) {

		if (mBuilder == null) {
			mBuilder = new Notification.Builder(mContext)
					.setTicker(mAttachInfo.mName)
					.setSmallIcon(R.mipmap.ic_image_before_loading);
		}
		// Vibration is added only when the download finished, not on pause.
		if (flag == 0)
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, UserDownloadActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification = null;
		mNotification = mBuilder.setContentIntent(contentIntent)
				.setContentTitle(mAttachInfo.mName)
				.setContentText(mContext.getString(R.string.jm_download_success_str))
				.build();
		mNotificationManager.notify(1, mNotification);

	}

}
