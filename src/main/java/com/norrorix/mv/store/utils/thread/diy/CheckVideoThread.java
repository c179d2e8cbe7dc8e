/*
 * Checks with the server whether a video file already exists and passes the exist flag, along with
 * the VideoInfo, to a DiyCustomFilter. The constructor stores its inputs and registers this object
 * as the upload dialog's cancel listener. start() posts the file name under videofilename, the
 * login user id and fixed platform and version values to the video-check URL in the
 * DynamicInterInfo. A failed request, a code of 0 or a JSON error closes the dialog and shows a
 * toast. Cancelling the dialog closes it and cancels the tagged request.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频校验线程
 * 
 */
public class CheckVideoThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private DynamicInterInfo mDynamicInfo;
    private VideoInfo mVideoInfo;
    private int mLoginUid;
    // ------上传提示框
    private UploadDialog mUploadDialog;

    /**
     * The class name plus the creation time in milliseconds makes the tag unique per instance, so
     * onCancel cancels only this check's request.
     */
    private final String mTAG = CheckVideoThread.class.getSimpleName() + System.currentTimeMillis();

    public CheckVideoThread(Context context, DiyCustomFilter customFilter, DynamicInterInfo dynamicInfo, VideoInfo videoInfo, int loginUid, UploadDialog uploadDialog) {
        mContext = context;
        mCustomFilter = customFilter;
        mDynamicInfo = dynamicInfo;
        mVideoInfo = videoInfo;
        mLoginUid = loginUid;
        mUploadDialog = uploadDialog;
        // This line calls a method on the dialog, so the dialog must be non-null. It wires the
        // dialog's cancel event to onCancel below, so the caller does not need to register this
        // object itself.
        mUploadDialog.setOnCancelListener(this);
    }

    public void start() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videofilename", mVideoInfo.mFileName);
        map.put("loginuserid", String.valueOf(mLoginUid));
        map.put("platform", "Android_MV - 1.0");
        map.put("version", "1");

        // Both the URL and the tag are fixed when start() runs; calling start() twice sends two
        // requests that share one tag, and a single cancel stops both.
        OkHttpUtils.post().url(mDynamicInfo.mCheckVideo).params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    // On error, the toast is shown only when a dialog exists; with a null dialog
                    // the failure is silent.
                    if (mUploadDialog != null) {
                        Util.closeDialog(mUploadDialog);
                        Util.toastMessage(mContext, e.toString());
                    }
                }
            }

            @Override
            public void onResponse(String result) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            // For example, {"code":3,"data":[{"exist":1}]} calls
                            // checkVideoExist(1, mVideoInfo). A missing exist key or an empty data
                            // array throws JSONException and is handled below.
                            JSONObject checkVideoObject = jsonObject.getJSONArray("data").getJSONObject(0);
                            mCustomFilter.checkVideoExist(checkVideoObject.getInt("exist"), mVideoInfo);
                        }
                    } catch (JSONException e) {
                        Util.closeDialog(mUploadDialog);
                        Util.toastMessage(mContext, e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is closed before the request is cancelled; once cancelled, the callbacks
        // above no longer update the dialog for this request.
        Util.closeDialog(mUploadDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
