/*
 * Downloads the resource archive to update_ly.zip in the package directory and unpacks it there on
 * a worker thread. It then records the new version string under "version", the value
 * CheckVersionThread compares against. It takes over the caller's WaitDialog, makes it cancelable
 * and routes cancel to abort the download by tag. Whether the download succeeds or fails, the
 * dialog is closed, and for type FULLTYPE (2) the chapter opens through DisplayThread.
 */
package com.norrorix.mv.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.ZipUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class DownloadZipThread implements DialogInterface.OnCancelListener {
    /**
     * Static and fixed once at class load, so every instance shares this tag, and cancelTag from
     * any instance targets all downloads made with it.
     */
    public static final String mTAG = DownloadZipThread.class.getSimpleName() + System.currentTimeMillis();
    private final int FULLTYPE = 2;
    public Context mContext;
    private int mTpye = 2;
    private ChapterInfo mChapterInfo;
    private String mPackage_Dir;
    private String mVersion;
    private WaitDialog mWaitDialog;
    /**
     * Sixty seconds in milliseconds, used as the connect, read and write timeout for this one
     * call.
     */
    private final int mMaxConnectTime = 60 * 1000;

    public DownloadZipThread(Context context, ChapterInfo vChapterInfo, String vversion, WaitDialog vWaitDialog, int tpye) {
        super();
        this.mContext = context;
        this.mChapterInfo = vChapterInfo;
        this.mPackage_Dir = PathControlUtil.getmPackage_Dir(mContext);
        this.mVersion = vversion;
        this.mTpye = tpye;
        this.mWaitDialog = vWaitDialog;
        // The dialog must not be null; a null one throws NullPointerException here.
        this.mWaitDialog.setCancelable(true);
        this.mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        final String url = "http://www.store.example:8080/jmcomicv2/comics/moban/" + "updatemoyinxiu.dat";
        HashMap<String, String> map = Util.getMap(mContext);
        OkHttpUtils.get().url(url).params(map).tag(mTAG).
                build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new FileCallBack(mPackage_Dir, "update_ly.zip") {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Closed before the Activity check, so a failed download never leaves the
                        // dialog open.
                        Util.closeDialog(mWaitDialog);
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        if (mTpye == FULLTYPE) {
                            new DisplayThread(mContext, mChapterInfo).start();
                        }
                    }

                    @Override
                    public void onResponse(final File file) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // An empty file is neither unpacked nor versioned, so the next
                                // check still sees the old version and downloads again.
                                if (file.length() > 0) {
                                    ZipUtil.getIntance().unZip(file.getAbsolutePath(), mPackage_Dir);
                                    // Saved only after unZip returns, so the version changes only
                                    // once unpacking has run.
                                    SharedPreferenceUtil.getIntance().insertStringData(mContext, "version", mVersion);
                                }
                                return null;
                            }

                            // Back on the UI thread, so the chapter opens only after unpacking has
                            // finished.
                            protected void onPostExecute(Void result) {
                                if (mContext == null || ((Activity) mContext).isFinishing()) {
                                    return;
                                }
                                Util.closeDialog(mWaitDialog);
                                if (mTpye == FULLTYPE) {
                                    new DisplayThread(mContext, mChapterInfo).start();
                                }
                            }

                        }.execute();
                    }

                    @Override
                    public void inProgress(float progress) {

                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts the download by the shared tag; neither unpacking nor the display step is started
        // here.
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
