/*
 * Sends one image file, as a multipart part named uploadfile plus form fields, to the upload
 * address held in the DynamicInterInfo, and routes the answer to the dialog or the filter. start()
 * issues the request once; when the object is attached to the dialog, onCancel cancels the request
 * through the shared tag. Code 0 closes the dialog and shows the server's msg; other codes report
 * imageUploadSuccess().
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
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

public class UploadImageThread implements DialogInterface.OnCancelListener {
    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private UploadDialog mUploadDialog;
    private DynamicInterInfo mDynamicInfo;
    private ImageInfo mImageInfo;
    /**
     * Per-instance tag built from the class name and creation time; it is the only link between
     * start() and onCancel.
     */
    private final String mTAG = UploadImageThread.class.getSimpleName()
            + System.currentTimeMillis();
    private final int mMaxConnectTime = 1000 * 60;

    public UploadImageThread(Context context, DiyCustomFilter mCustomFilter,
                             UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
                             ImageInfo imageInfo) {
        this.mContext = context;
        this.mCustomFilter = mCustomFilter;
        // Only a non-null dialog is stored; with null the field stays null and later close calls
        // receive null.
        if (uploadDialog != null) {
            this.mUploadDialog = uploadDialog;
        }
        this.mDynamicInfo = dynamicInfo;
        this.mImageInfo = imageInfo;
    }

    public void start() {
        // Starts from the map returned by Util.getMap and adds the file name, which is sent both
        // as a field and as the part's file name.
        final HashMap<String, String> map = Util.getMap(mContext);
        map.put("uploadfilename", mImageInfo.mFileName);
        // 上传图片
        OkHttpUtils.post().url(mDynamicInfo.mUploadImage)
                .addFile("uploadfile", mImageInfo.mFileName, new File(mImageInfo.mMd5Path)).params(map).tag(mTAG)
                .build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    Util.closeDialog(mUploadDialog);
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Because the check is == 0, a response with any non-zero code, negative
                        // ones included, reaches imageUploadSuccess().
                        if (obj.getInt("code") == 0) {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, obj.getString("msg"));
                        } else {
                            mCustomFilter.imageUploadSuccess();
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
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
