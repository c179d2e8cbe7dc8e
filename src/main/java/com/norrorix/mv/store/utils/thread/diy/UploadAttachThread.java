/*
 * Uploads one attachment file as a multipart POST to the upload URL held in DynamicInterInfo, and
 * reports success through DiyCustomFilter. start() sends the file at mMd5Path under its file name,
 * together with the login user id and fixed platform and version fields, using a 60000 timeout for
 * connect, read and write. The response code decides the next step: either the dialog is closed
 * and the server message shown, or attachUploadSuccess is called. Cancelling the dialog this
 * object listens to cancels the request by its tag.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传语音附件线程
 */
public class UploadAttachThread implements DialogInterface.OnCancelListener {

    //请求标签
    private final String mTAG = UploadAttachThread.class.getSimpleName() + System.currentTimeMillis();

    //最大超时连接时间
    private final int mMaxConnectTime = 60000;

    private Context mContext;

    private UploadDialog mUploadDialog;

    private DiyCustomFilter mCustomFilter;

    private DynamicInterInfo mDynamicInfo;

    /**
     * Holds the AttachInfo that the constructor receives as imageInfo.
     */
    private AttachInfo mVoiceInfo;

    private int mLoginUid;

    public UploadAttachThread(Context context, DiyCustomFilter customFilter,
                              UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
                              AttachInfo imageInfo, int loginUid) {
        mContext = context;
        mCustomFilter = customFilter;
        mUploadDialog = uploadDialog;
        mDynamicInfo = dynamicInfo;
        mVoiceInfo = imageInfo;
        mLoginUid = loginUid;
    }

    /**
     * 开始线程
     */
    public void start() {
        System.out.println("UploadAttachThread.start()" + mDynamicInfo.mUploadVoice);
        HashMap<String, String> params = new HashMap<String, String>();
        // Form fields sent alongside the file; platform and version are fixed strings.
        params.put("uploadfilename", mVoiceInfo.mFileName);
        params.put("loginuserid", String.valueOf(mLoginUid));
        params.put("platform", "Android_MV - 1.0");
        params.put("version", "1");
        OkHttpUtils.post()
                .url(mDynamicInfo.mUploadVoice)
                .addFile("uploadfile", mVoiceInfo.mFileName, new File(mVoiceInfo.mMd5Path))
                .params(params)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Once the activity is finishing, the error is ignored and the dialog is
                        // left as it is.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            mUploadDialog.closeDialog();
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("UploadAttachThr " + response);
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // A code of 0 means failure and carries a "msg" to show; any other
                                // code counts as success, and the dialog is then left open.
                                if (code == 0) {
                                    mUploadDialog.closeDialog();
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    mCustomFilter.attachUploadSuccess();
                                }
                            } catch (JSONException e) {
                                mUploadDialog.closeDialog();
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts the request sent with this instance's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
