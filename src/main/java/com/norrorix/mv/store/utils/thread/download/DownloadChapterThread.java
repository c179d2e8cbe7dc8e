/*
 * Downloads one chapter's MP4 over HTTP on a background thread, resuming from the byte count
 * already stored in the shared Mp4Info. download() registers the inner DLThread with the
 * process-wide DownloadManager under the download URL, then starts it. The thread writes chunks
 * into the target file, saves progress through Mp4Dao and posts messages to mHandler. The Handler
 * updates the notification and the download fragment, and on finish, pause or error it drops the
 * URL from the manager. The worker thread changes mMp4Info and the Handler reads it.
 */
package com.norrorix.mv.store.utils.thread.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserDownloadActivity;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.Mp4Info;
import com.norrorix.mv.store.db.Mp4Dao;
import com.norrorix.mv.store.fragment.user.UserDownloadFragment;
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

public class DownloadChapterThread {

    /**
     * 更新界面下载中
     */
    public final static int mDowning_Hanlder = 1;
    /**
     * 暂停或下载完成
     */
    private final int mPauseOrDownd_Handler = 2;
    /**
     * 错误发生
     */
    public final static int mError_Handler = 3;

    /**
     * Keeps at most one decimal digit, so a progress of 42.57 is shown as "42.6".
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    /**
     * 下载对象
     */
    private Mp4Info mMp4Info;
    /**
     * 进度条通知
     */
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private Context mContext;

    private ChapterInfo mChapterInfo;

    private UserDownloadFragment mDownloadFragment;
    private DownloadManager mDownloadManager;

    public DownloadChapterThread(Context context, ChapterInfo info) {
        mContext = context;
        mChapterInfo = info;
        mMp4Info = info.mMp4Info;
        // When mFromType is 0 the activity's first fragment gets the progress updates; any other
        // value picks the second.
        mDownloadFragment = (mMp4Info.mFromType == 0 ? UserDownloadActivity.getIntance().mFirstFragment : UserDownloadActivity.getIntance().mSecondFragment);
        mDownloadManager = DownloadManager.getInstantce();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        FileUtil.getIntance().createDirs(PathControlUtil.getmExport_Dir(mContext));
    }

    public void download() {
        DLThread dThread = new DLThread();
        // Registering before start() means the URL is already in the manager when the thread's
        // first message reaches the Handler.
        mDownloadManager.addThread(mMp4Info.mDownloadUrl, dThread, this);
        dThread.start();
    }

    /**
     * 显示在通知栏中的进度
     */
    private void showDowningNotification() {
        // Percentage as a float, e.g. 1,500,000 of 3,000,000 bytes gives 50.0.
        float proValue = (float) ((mMp4Info.mCompleteSize * 100.0) / mMp4Info.mFileSize);

        // The builder is created once and reused, so later updates only swap the content and
        // intent.
        if (mBuilder == null) {
            mBuilder = new Notification.Builder(mContext)
                    .setTicker(mChapterInfo.mTitle)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setWhen(System.currentTimeMillis());
        }

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification);
        contentView.setTextViewText(R.id.progressTextView, mContext.getString(R.string.jm_download_ing_str) + df.format(proValue) + "%");
        contentView.setTextViewText(R.id.titleTextView, mChapterInfo.mTitle);
        // The bar takes the truncated integer, so 49.9 shows as 49.
        contentView.setProgressBar(R.id.progress, 100, (int) proValue, false);

        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, new Intent(mContext, UserDownloadActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = mBuilder
                .setContent(contentView)
                .setContentIntent(contentIntent)
                .build();

        // Using the chapter id as the notification id makes every update replace one notification
        // per chapter, and the finish notification replaces it too.
        mNotificationManager.notify(mChapterInfo.mChapterId, notification);
    }

    /**
     * 下载完成或暂停后的通知
     *
     * @param flag 0下载完成，1暂停
     */
    @SuppressWarnings("deprecation")
    private void showPauseDowndNotification(int flag) {

        if (mBuilder == null) {
            mBuilder = new Notification.Builder(mContext)
                    .setTicker(mChapterInfo.mTitle)
                    .setSmallIcon(R.mipmap.ic_logo);
        }

        // Only completion (0) adds vibration; both cases show the title and the same string
        // resource as text.
        if (flag == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, new Intent(mContext, UserDownloadActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = mBuilder
                .setContentIntent(contentIntent)
                .setContentTitle(mChapterInfo.mTitle)
                .setContentText(mContext.getString(R.string.jm_download_success_str))
                .build();

        mNotificationManager.notify(mChapterInfo.mChapterId, notification);
    }

    /**
     * 获取文件最大尺寸
     */
    public long getFileSize() throws IOException, Exception {
        // This is a separate connection from the download's and is used only to read the length.
        // Any status other than 200 yields 0, and getContentLength returns -1 when the server
        // sends no length.
        URL mUrl = new URL(mMp4Info.mDownloadUrl);
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");  //设置请求方法为GET
        // "identity" asks for an uncompressed body, so the length matches the bytes that will be
        // written.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Referer", mMp4Info.mDownloadUrl);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.connect(); //开始链接
        int code = conn.getResponseCode();
        long size = 0;
        if (code == 200) {
            size = conn.getContentLength();
        }
        return size;
    }

    public class DLThread extends Thread {

        /**
         * 0 keeps the read loop running; setPause with another value ends it before the next read.
         * The value is passed to the Handler as arg1, where 0 means finished and 1 paused.
         */
        private int flag;

        public void setPause(int flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile  radFile   = null;
            InputStream is           = null;
            try {
                URL url = new URL(mMp4Info.mDownloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");

                try {
                    // The size must be known before the Range header below is built; on any
                    // failure it falls back to 0.
                    mMp4Info.mFileSize = getFileSize();
                } catch (Exception e) {
                    mMp4Info.mFileSize = 0;
                    e.printStackTrace();
                }

                // With 1000 bytes done and a size of 5000, the header is "bytes=1000-5000".
                conn.setRequestProperty("Range", "bytes=" + mMp4Info.mCompleteSize + "-" + mMp4Info.mFileSize);
                // "rwd" writes file content through to storage on each write, and the seek puts
                // the next write right after the bytes already saved.
                radFile = new RandomAccessFile(mMp4Info.mFilePath, "rwd");
                radFile.seek(mMp4Info.mCompleteSize);
                is = conn.getInputStream();
                // A 206 partial reply keeps the resume offset.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && mMp4Info.mCompleteSize > 0) {
                    // The server sent the whole file, so writing starts again from the beginning.
                    mMp4Info.mCompleteSize = 0;
                    radFile.seek(0);
                }

                byte[] buffer = new byte[4096];
                long time      = System.currentTimeMillis();

                // The flag is checked before each read, so a pause takes effect after the current
                // 4096-byte chunk at most.
                while (flag == 0) {
                    int count = is.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    radFile.write(buffer, 0, count);
                    mMp4Info.mCompleteSize += count;
                    // Progress is saved and posted at most once every 2 seconds, except when the
                    // last byte arrives: reaching exactly mFileSize skips the wait, so 100% is
                    // always reported.
                    if (System.currentTimeMillis() - time < 2000) {
                        if (mMp4Info.mCompleteSize != mMp4Info.mFileSize) {
                            continue;
                        }
                    }
                    //更新时间
                    time = System.currentTimeMillis();
                    // Integer percent, e.g. 2500 * 100 / 5000 = 50; an unknown size of 0 gives 0
                    // instead of dividing by zero.
                    mMp4Info.mProValue = mMp4Info.mFileSize > 0 ? (int) (mMp4Info.mCompleteSize * 100 / mMp4Info.mFileSize) : 0;
                    Mp4Dao.getInstan(mContext).updateMp4ByChapterId(mChapterInfo);
                    //更新界面
                    mHandler.sendEmptyMessage(mDowning_Hanlder);
                }

                // Reached both at end of stream (flag 0) and on pause (flag non-zero); the Handler
                // tells them apart by arg1.
                Message message = Message.obtain();
                message.what = mPauseOrDownd_Handler;
                message.arg1 = flag;
                mHandler.sendMessage(message);
            } catch (MalformedURLException e) {
                // Every failure type sends the same message, so the Handler cannot tell them
                // apart.
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (ProtocolException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (FileNotFoundException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } finally {
                // Runs on every path so the stream, file and connection are released; close errors
                // are ignored.
                try {

                    if (is != null)
                        is.close();
                    if (radFile != null)
                        radFile.close();
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs this object, and
     * the notification and fragment updates run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mDowning_Hanlder:
                    showDowningNotification();
                    if (mDownloadFragment != null)
                        mDownloadFragment.changeProgress(mMp4Info);
                    break;
                case mPauseOrDownd_Handler:
                    int flag = msg.arg1;
                    // Dropping the URL means the manager no longer counts this download as
                    // running.
                    if (mDownloadManager != null && mDownloadManager.isExist(mMp4Info.mDownloadUrl)) {
                        mDownloadManager.removeThreadByKey(mMp4Info.mDownloadUrl);
                    }
                    if (flag == 0) {
                        //下载完成提示
                        ContentValues values = new ContentValues();
                        // The title is the path minus the export directory, e.g. "/dir/" and
                        // "/dir/a.mp4" give "a.mp4"; the row is added to the MediaStore audio
                        // table.
                        values.put(MediaStore.Audio.Media.TITLE, mMp4Info.mFilePath.replace(PathControlUtil.getmExport_Dir(mContext), ""));
                        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Audio.Media.DATA, mMp4Info.mFilePath);
                        mContext.getContentResolver().insert(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        showPauseDowndNotification(flag);
                    } else if (flag == 1) {
                        showPauseDowndNotification(flag);
                    }
                    break;
                case mError_Handler:
                    if (mDownloadManager != null && mDownloadManager.isExist(mMp4Info.mDownloadUrl)) {
                        mDownloadManager.removeThreadByKey(mMp4Info.mDownloadUrl);
                    }
                    if (mDownloadFragment != null) {
                        // Status 3 is set only when a fragment exists to show it.
                        mMp4Info.mDownloadStatus = 3;
                        mDownloadFragment.changeProgress(mMp4Info);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
