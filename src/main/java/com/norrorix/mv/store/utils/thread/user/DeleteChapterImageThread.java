/*
 * Sends one delete request for an image in a group and reports the outcome through the caller's
 * upload dialog and NoValueFilter. On success only the filter is called and the dialog is left
 * open. On a network or JSON error, or a server refusal, the dialog is closed and the message is
 * shown. The request carries mTAG so that onCancel can abort it.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChapterImageThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    private NoValueFilter mNoValueFilter;
    private ImageInfo mImageInfo;
    private UploadDialog mUploadDialog;
    /**
     * The timestamp makes the tag differ between instances, so cancelTag drops only this request.
     */
    private final String mTAG = DeleteChapterImageThread.class.getSimpleName() + System.currentTimeMillis();

    public DeleteChapterImageThread(Context context, NoValueFilter noValueFilter,
                                    UploadDialog uploadDialog, ImageInfo imageInfo) {
        this.mContext = context;
        this.mNoValueFilter = noValueFilter;
        this.mUploadDialog = uploadDialog;
        this.mImageInfo = imageInfo;
    }

    public void start() {
        HashMap<String, String> entries = Util.getMap(mContext);
        // The same image id is sent as both userimgid and groupuserimgid.
        entries.put("userimgid", String.valueOf(mImageInfo.mImageId));
        entries.put("groupuserimgid", String.valueOf(mImageInfo.mImageId));
        entries.put("groupid", String.valueOf(mImageInfo.mGroupId));
        entries.put("userid", String.valueOf(mImageInfo.mUserId));

        OkHttpUtils.post().url("http://api.server.example:8080/jmtravel/json/deletegroupuserimg").params(entries).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Skipped once the Activity is finishing, so no dialog or toast touches a closing
                // screen.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    mUploadDialog.closeDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A code of 0 is the server's refusal; its msg is shown and the dialog
                        // closed.
                        if (jsonObject.getInt("code") == 0) {
                            mUploadDialog.closeDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            // Any other code counts as deleted; the dialog is not closed here.
                            mNoValueFilter.noValueFilter();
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
        // Only cancels the tagged request; the dialog is not closed here.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
