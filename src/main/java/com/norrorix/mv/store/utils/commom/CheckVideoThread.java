/*
 * Asks the server, at the URL passed to start, whether a video file already exists for the
 * logged-in user id. The answer is forwarded, together with the VideoInfo, to
 * DiyCustomFilter.checkVideoExist. The caller's UploadDialog serves as the progress indicator, and
 * this class becomes its cancel listener. The dialog is dismissed on error, refusal, parse failure
 * or cancel, and left open when the result is passed on.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.upload.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVideoThread implements DialogInterface.OnCancelListener {

    /**
     * The tag is the bare class name with no timestamp, so every instance uses the same tag.
     * cancelTag in onCancel matches requests started by any of them.
     */
    private final String TAG = CheckVideoThread.class.getSimpleName();
    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private VideoInfo mVideoInfo;
    private int mLoginUid;
    private UploadDialog mUploadDialog;

    public CheckVideoThread(Context context, DiyCustomFilter customFilter, VideoInfo videoInfo, int loginuid, UploadDialog uploadDialog) {
        mContext = context;
        mCustomFilter = customFilter;
        mVideoInfo = videoInfo;
        mLoginUid = loginuid;
        mUploadDialog = uploadDialog;
        // Overrides any cancel listener already set on the dialog.
        mUploadDialog.setOnCancelListener(this);
    }

    public void start(String url) {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("videofilename", mVideoInfo.mVideoFileName);
        // The uid is sent as decimal text; for example, 42 becomes "42".
        hashMap.put("uid", String.valueOf(mLoginUid));

        OkHttpUtils.get().url(url).params(hashMap).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Both checks must hold. After a cancel the dialog field is null, so no error
                // toast appears.
                if (mUploadDialog != null && mContext != null) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }

            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("code");
                        // Code 0 means a refusal with a server msg. Any other code is treated as
                        // an answer carrying an integer exist field.
                        if (state == 0) {
                            dismissDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            // mVideoInfo is the same object given to the constructor, handed back
                            // alongside the exist value.
                            mCustomFilter.checkVideoExist(jsonObject.getInt("exist"), mVideoInfo);
                        }
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * Clearing the field stops later calls from dismissing the dialog twice.
     */
    private void dismissDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }
}
