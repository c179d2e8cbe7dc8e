/*
 * Makes sure local display resources are current before a chapter opens. start() first runs
 * ZipUtil's copy check on a worker thread. It then fetches a remote version string and compares it
 * with the one saved under "version", which defaults to "1". A mismatch hands the chapter, the
 * dialog and the type to DownloadZipThread. A match or a network error goes straight to
 * DisplayThread, but only when the type equals FULLTYPE (2). The dialog becomes cancelable just
 * before the request runs.
 */
package com.norrorix.mv.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.ZipUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class CheckVersionThread implements DialogInterface.OnCancelListener {
    private final String mTAG = CheckVersionThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    /**
     * Mode flag: only FULLTYPE (2) opens the chapter after the check; any other value only
     * refreshes resources.
     */
    private int mTpye = 2;
    private final int FULLTYPE = 2;
    private ChapterInfo mChapterInfo;
    private String mPackage_Dir;

    private WaitDialog mWaitDialog;

    public CheckVersionThread(Context context, ChapterInfo vChapterInfo, int type) {
        this.mContext = context;
        this.mChapterInfo = vChapterInfo;
        this.mTpye = type;
        mPackage_Dir = PathControlUtil.getmPackage_Dir(mContext);
    }

    public void start() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Created on the UI thread and kept non-cancelable while only the local copy check
                // runs.
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_init_data_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread; the version request starts only after this returns,
                // from onPostExecute.
                ZipUtil.getIntance().isNeedCopy(mPackage_Dir, mContext);
                return null;
            }

            protected void onPostExecute(Void result) {
                HashMap<String, String> map = Util.getMap(mContext);
                String version_URL = "http://www.store.example:8080/jmcomicv2/comics/moban/" + "versionmoyinxiu.so";
                OkHttpUtils.get().url(version_URL).params(map).
                        tag(mTAG).
                        build().execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        // Runs just before the request is sent, so cancelling is possible only
                        // while the network call is pending.
                        mWaitDialog.setCancelable(true);
                        mWaitDialog.setOnCancelListener(CheckVersionThread.this);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Closed before the Activity check, so it is dismissed even when the
                        // screen is finishing.
                        Util.closeDialog(mWaitDialog);
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        if (mWaitDialog != null) {
                            if (mTpye == FULLTYPE) {
                                new DisplayThread(mContext, mChapterInfo).start();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        // An empty body counts as version "1", the stored default, so with no
                        // saved version it matches and nothing is downloaded.
                        if (response == null || response.length() == 0) {
                            response = "1";
                        }
                        String version = SharedPreferenceUtil.getIntance().getStringData(mContext, "version", "1");
                        // Example: stored "1" and server "2" start a download; DownloadZipThread
                        // saves "2" only after unpacking.
                        if (!response.equals(version)) {
                            new DownloadZipThread(mContext, mChapterInfo, response, mWaitDialog, mTpye).start();
                        } else {
                            Util.closeDialog(mWaitDialog);
                            if (mTpye == FULLTYPE) {
                                new DisplayThread(mContext, mChapterInfo).start();
                            }
                        }
                    }
                });
            }

        }.execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Registered in onBefore, so this acts only once the version request is under way.
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
