/*
 * Uploads one image, with its text content, to an existing group work identified by group id and
 * work id, and signals completion through NoValueFilter. start() sends a multipart POST with the
 * file at mMd5Path under its file name, using a 60000 timeout for connect, read and write. Failure
 * replies, parse errors and network errors close the dialog through Util.closeDialog and show a
 * toast. Success only calls noValueFilter. Cancelling the dialog cancels the request by its tag.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片到组群作品
 */
public class UploadGroupUserImgThread implements DialogInterface.OnCancelListener {

    //请求标签
    private final String mTAG = UploadGroupUserImgThread.class.getSimpleName() + System.currentTimeMillis();

    //最大超时连接时间
    private final int mMaxConnectTime = 60000;

    private Context mContext;

    private int mGroupId;

    private int mWorkId;

    private UploadDialog mUploadDialog;

    private NoValueFilter mFilter;

    private ImageInfo mImageInfo;

    public UploadGroupUserImgThread(Context context, NoValueFilter filter,
                                    UploadDialog uploaddialog, ImageInfo imageinfo, int groupid, int workid) {
        mContext = context;
        mFilter = filter;
        // When null is passed, the field keeps its default of null.
        if (uploaddialog != null) {
            mUploadDialog = uploaddialog;
        }
        mImageInfo = imageinfo;
        mWorkId = workid;
        mGroupId = groupid;
    }

    /**
     * 开始线程
     */
    public void start() {
        HashMap<String, String> params = Util.getMap(mContext);
        // The image's file name and caption go in the form next to the file, together with the
        // work and group ids.
        params.put("uploadfilename", mImageInfo.mFileName);
        params.put("content", mImageInfo.mContent);
        params.put("workid", String.valueOf(mWorkId));
        params.put("groupid", String.valueOf(mGroupId));
        OkHttpUtils.post()
                .url("http://img.example/jmtravel/json/uploadgroupuserimg")
                .addFile("uploadfile", mImageInfo.mFileName, new File(mImageInfo.mMd5Path))
                .params(params)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The cast requires an Activity; errors are ignored once it is finishing.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Code 0 is the failure case, with a "msg" to show; any other code
                                // is success, and the dialog is left open for the filter's owner.
                                if (code == 0) {
                                    Util.closeDialog(mUploadDialog);
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    mFilter.noValueFilter();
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
        // Aborts the request sent with this instance's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
