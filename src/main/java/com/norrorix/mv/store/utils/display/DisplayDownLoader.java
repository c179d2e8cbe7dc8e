/*
 * Downloads a template archive to external storage, unpacks it and then starts a DisplayThread for
 * the comic. A FileCallBack drives the flow. On success with a non-empty file it unzips the
 * archive and stores mVersion under "versionso". On failure it still starts DisplayThread, unless
 * the wait dialog was cancelled. Cancelling the dialog dismisses it, clears mWaitDialog and
 * cancels the request by TAG.
 */
package com.norrorix.mv.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.zip.UnZipper;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DisplayDownLoader implements DialogInterface.OnCancelListener {

    /**
     * Fixed once at class load, so every instance shares it, and cancelTag in any instance stops
     * all of their downloads.
     */
    public static final String TAG = DisplayDownLoader.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;
    private Comic mComic;
    private int mType;
    private WaitDialog mWaitDialog;
    private String mVersion;
    /**
     * 60000 ms, used for the connect, read and write timeouts alike.
     */
    private final int mMaxConnectTime = 1000 * 60;

    public DisplayDownLoader(Context context, Comic comic, int type, String version, WaitDialog waitDialog) {
        mContext = context;
        mComic = comic;
        mType = type;
        mVersion = version;
        mWaitDialog = waitDialog;

        // A cancelable dialog lets the user back out, which routes to onCancel and aborts the
        // download.
        if (mWaitDialog != null) {
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(this);
        }
    }

    public void start() {
        String saveDir = "/mnt/sdcard/9man/mcomics/";
        String fileName = "update2.zip";
        OkHttpUtils.get().//
                url("http://www.appserver.example:8080/jmcomicv2/comics/moban/update2.dat").//
                tag(TAG).//
                build().//
                connTimeOut(mMaxConnectTime).//
                readTimeOut(mMaxConnectTime).//
                writeTimeOut(mMaxConnectTime).//
                execute(new FileCallBack(saveDir, fileName) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // 取消时 mWaitDialog 已置空；否则用本地已有的模板照样播放
                        if (mWaitDialog != null) {
                            new DisplayThread(mContext, mComic, mType, mWaitDialog).start();
                        }
                    }

                    @Override
                    public void onResponse(File response) {
                        long fileSize = new File("/mnt/sdcard/9man/mcomics/update2.zip").length();
                        // A zero length means nothing usable arrived, so the version is not
                        // recorded and the existing local template is kept.
                        if (fileSize > 0) {
                            new UnZipper().unZip("/mnt/sdcard/9man/mcomics/update2.zip", "/mnt/sdcard/9man/mcomics/", 2);
                            DiyData.getIntance().insertStringData(mContext, "versionso", mVersion);
                        }
                        // Runs whether or not the unzip happened.
                        new DisplayThread(mContext, mComic, mType, mWaitDialog).start();
                    }

                    @Override
                    public void inProgress(float progress) {
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            // Cleared so a later onError sees null and starts no DisplayThread.
            mWaitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
