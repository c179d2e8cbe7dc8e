/*
 * Downloads one chapter's MP4 into a local file on a background thread and shows its progress in a
 * status-bar notification keyed by TAG and the chapter id. The constructor loads the Comic record,
 * looks up the matching DownloadFragment and posts the first notification. download() registers
 * the thread with DownloadManager under the video URL and then starts it. The thread resumes from
 * the stored completeSize with an HTTP Range request and saves progress while it writes. It
 * reports back only through mHandler, which unregisters the thread and updates the notification,
 * the media library and the fragment on the handler's own thread.
 */
package com.norrorix.mv.store.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.download.DownloadActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.download.Mp4Dao;
import com.norrorix.mv.store.fragment.download.DownloadFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class Downloader {

	private static final String TAG = "MP4_DOWNING";
	private NotificationManager m_NotificationManager;

	private Notification m_Notification;

	/**
	 * Message codes for mHandler: DOWNLOADING is a progress tick, OTHER ends the loop with the
	 * stop flag in arg1, and FAIL carries the exception text in obj.
	 */
	private static final int DOWNLOADING = 1;
	private static final int OTHER = 2;
	private static final int FAIL = 3;

	private DownloadManager mDownloadManager;
	private Context mContext;
	private Comic comic;
	/**
	 * Taken from DownloadActivity's mViewList at index comic.fromType; stays null when the
	 * activity is absent or the lookup or cast throws, and every fragment callback is skipped
	 * then.
	 */
	public DownloadFragment mFragment = null;

	/**
	 * Keeps at most one decimal place, so 37.46 shows as "37.5" and 50.0 as "50".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");

	public Downloader(Context pContext, int pChapterId) {
		File mFile = new File("/mnt/sdcard/9manDownload/");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		mDownloadManager = DownloadManager.getInstantce();
		mContext = pContext;
		// The comic record is the state shared by the thread and the handler: completeSize,
		// vedioSize, proValue and filepath are read and changed by both.
		comic = Mp4Dao.getInstan(pContext).getMp4InfoByChapterId(pChapterId);
		if (DownloadActivity.getIntance() != null) {
			try {
				mFragment = (DownloadFragment) DownloadActivity
						.getIntance().mViewList
						.get(comic.fromType);
			} catch (Exception e) {
				mFragment = null;
			}
		}
		m_NotificationManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		showDownloadNotification();
	}

	/**
	 * The thread is registered before it starts, so a lookup by URL can find it to set its flag
	 * while it runs.
	 */
	public void download() {
		DLThread mDlThread = new DLThread();
		mDownloadManager.addThread(comic.vediourl, mDlThread, this);
		mDlThread.start();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				showDowningdNotification();
				if (mFragment != null) {
					mFragment.changeProgress(comic, null);
				}
				break;
			case OTHER:
				// 0 means the stream was read to its end; 1 and 2 are stop flags set through
				// setFlag, which give the paused notice or remove the notice.
				int isFlag = msg.arg1;
				// 判断是否存在于数组里。没从数组删除
				if (mDownloadManager.isExist(comic.vediourl)) {
					mDownloadManager
							.removeAndReturnThreadByKey(comic.vediourl);
				}

				if (isFlag == 0) {
					showDowndNotification();// 下载完毕
					// 让媒体库收录下载好的文件（现在的系统不许插入时写 _data）
					MediaScannerConnection.scanFile(mContext, new String[] { comic.filepath },
							new String[] { "video/mp4" }, null);
				} else if (isFlag == 1) {// 如果是用户点击出现的本次停止。则在通知栏变为暂停下载字样
					showPauseNotificaiton();
				} else if (isFlag == 2) {
					m_NotificationManager.cancel(TAG, comic.chapterid);
				}

				break;
			case FAIL:
				m_NotificationManager.cancel(TAG, comic.chapterid);
				// 判断是否存在于数组里。没从数组删除
				if (mDownloadManager.isExist(comic.vediourl)) {
					mDownloadManager
							.removeAndReturnThreadByKey(comic.vediourl);
				}
				if (mFragment != null) {
					mFragment.changeProgress(comic, (String) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * mFlag is checked in the read loop, so setFlag with a non-zero value stops the download after
	 * the current block and is passed on as arg1 of OTHER.
	 */
	public class DLThread extends Thread {

		private int mFlag = 0;

		public void setFlag(int pFlag) {
			mFlag = pFlag;
		}

		@Override
		public void run() {
			InputStream is = null;
			RandomAccessFile radFile = null;
			URL mUrl = null;
			HttpURLConnection conn = null;
			try {
				// A separate request gets the size; it is kept only when positive, otherwise the
				// vedioSize already stored is used.
				long mFileSize = getFileSize();
				if (mFileSize > 0) {
					comic.vedioSize = mFileSize;
				}
				mUrl = new URL(comic.vediourl);
				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setRequestMethod("GET");
				// For example completeSize 1000 and vedioSize 5000 give "bytes=1000-5000".
				conn.setRequestProperty("Range", "bytes="
						+ comic.completeSize + "-" + comic.vedioSize);
				radFile = new RandomAccessFile(comic.filepath, "rwd");

				// Writing begins at completeSize, so earlier bytes are kept and the new bytes
				// follow them. A reply other than 206 holds the whole file, written from the start.
				is = conn.getInputStream();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					comic.completeSize = 0;
				}
				radFile.seek(comic.completeSize);
				byte[] b = new byte[4096];
				int n;
				long mCurTime = System.currentTimeMillis();
				// The flag is tested before each read, so at most one more block of 4096 bytes is
				// written after a stop is requested.
				while ((mFlag == 0)
						&& (n = is.read(b)) != -1) {
					radFile.write(b, 0, n);
					comic.completeSize += n;// 当前下载大小
					// Progress is saved and posted when at least 1.5 s have passed since the last
					// post, or once the last byte arrives; for example 2500 of 10000 bytes gives
					// proValue 25.
					if (((System.currentTimeMillis() - mCurTime) >= 1500L)
							|| comic.completeSize == comic.vedioSize) {
						mCurTime = System.currentTimeMillis();
						comic.proValue = (int) (comic.completeSize
								* 100 / comic.vedioSize);
						Mp4Dao.getInstan(mContext).updateProValue(comic);
						mHandler.sendEmptyMessage(DOWNLOADING);
					}
				}
				// Reached both at the end of the stream and on a stop; arg1 tells the handler
				// which one it was.
				Message mMsg = Message.obtain();
				mMsg.what = OTHER;
				mMsg.arg1 = mFlag;
				mHandler.sendMessage(mMsg);
			} catch (Exception e) {
				Message mMsg = Message.obtain();
				mMsg.what = FAIL;
				mMsg.obj = e.toString();
				mHandler.sendMessage(mMsg);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (radFile != null) {
						radFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					Message mMsg = Message.obtain();
					mMsg.what = FAIL;
					mMsg.obj = e.toString();
					mHandler.sendMessage(mMsg);
				}
			}
		}
	}

	/**
	 * Returns Content-Length only for a 200 reply and 0 for any other status; getContentLength
	 * gives -1 when the header is absent, so the caller's positive check skips both cases.
	 */
	public long getFileSize() throws IOException, Exception {
		long mFileLen = 0;
		URL mUrl = new URL(comic.vediourl);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		// Asking for identity encoding makes Content-Length the byte count of the file itself
		// rather than of a compressed body.
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setRequestProperty("Referer", comic.vediourl);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		if (conn.getResponseCode() == 200) {
			mFileLen = conn.getContentLength();
		}
		return mFileLen;
	}

	/**
	 * Percent comes from completeSize over vedioSize in double arithmetic, so 1500 of 6000 shows
	 * "25%" and fills the bar to 25 of 100.
	 */
	private void showDownloadNotification() {
		m_Notification = new Notification(R.drawable.icon_download_tip, comic.title,
				System.currentTimeMillis());
		Intent mIntent = new Intent(mContext, DownloadActivity.class);
		m_Notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		float proValue = (float) ((comic.completeSize * 100.0) / comic.vedioSize);
		RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.layout_notification);
		m_Notification.contentView = mRemoteViews;
		m_Notification.contentView.setTextViewText(R.id.titleTextView,
				comic.title);
		m_Notification.contentView.setTextViewText(R.id.progressTextView,
				mContext.getResources().getString(R.string.jm_download_str)
						+ df.format(proValue) + "%");
		m_Notification.contentView.setProgressBar(R.id.progress, 100,
				(int) proValue, false);
		m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
	}

	/**
	 * Reuses the same Notification object with fresh RemoteViews on each tick; notify with the
	 * same tag and id replaces the earlier notice instead of adding one.
	 */
	private void showDowningdNotification() {// 修改提示
		float proValue = (float) ((comic.completeSize * 100.0) / comic.vedioSize);
		if (m_Notification != null) {
		} else {
			m_Notification = new Notification(R.drawable.icon_download_tip, comic.title,
					System.currentTimeMillis());
		}

		m_Notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.layout_notification);
		m_Notification.contentView.setTextViewText(R.id.progressTextView,
				mContext.getResources().getString(R.string.jm_download_str)
						+ df.format(proValue) + "%");
		Intent mIntent = new Intent(mContext, DownloadActivity.class);
		m_Notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.contentView.setTextViewText(R.id.titleTextView,
				comic.title);
		m_Notification.contentView.setProgressBar(R.id.progress, 100,
				(int) proValue, false);
		m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
	}

	/**
	 * Clearing contentView lets setLatestEventInfo supply the standard layout with the finished
	 * text, and the device vibrates on this update.
	 */
	private void showDowndNotification() {
		if (m_Notification != null) {
		} else {
			m_Notification = new Notification(R.drawable.icon_download_tip, comic.title,
					System.currentTimeMillis());
		}
		m_Notification.contentView = null;
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		m_Notification.icon = R.drawable.icon_download_tip;
		Intent mIntent = new Intent(mContext, DownloadActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.setLatestEventInfo(
				mContext,
				comic.title,
				mContext.getResources().getString(R.string.jm_downd_str),
				pIntent);
		m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
	}

	/**
	 * Replaces the notice at the same tag and id with the paused text, opening DownloadActivity
	 * when tapped.
	 */
	private void showPauseNotificaiton() {
		if (m_Notification != null) {
		} else {
			m_Notification = new Notification(R.drawable.icon_download_tip, comic.title,
					System.currentTimeMillis());
		}
		m_Notification.icon = R.drawable.icon_download_tip;
		Intent mIntent = new Intent(mContext, DownloadActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.setLatestEventInfo(
				mContext,
				comic.title,
				mContext.getResources().getString(R.string.jm_pause_str),
				pIntent);
		m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
	}
}
