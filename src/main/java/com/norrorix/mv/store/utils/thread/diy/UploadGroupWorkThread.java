/*
 * Sends a group fast work's cover image name, work id and status to the server, and turns the
 * reply into a ChapterInfo passed to DiyCustomFilter.zipUploadSuccess. start() posts a plain form.
 * On success it shows the upload-success toast, reads the first object of "data" and builds the
 * cover URL and share URL from prefixes supplied by the server. Failure replies, parse errors and
 * network errors close the dialog and show a toast.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadGroupWorkThread implements DialogInterface.OnCancelListener {

    //请求标签
    private final String mTAG = UploadMusicThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private UploadDialog mUploadDialog;

    private DiyCustomFilter mCustomFilter;

    /**
     * A fresh ChapterInfo per instance, filled only in onResponse.
     */
    private ChapterInfo mChapterInfo = new ChapterInfo();

    private String mCoverImg = "";

    private int mWorkId;

    private int mStatus;

    public UploadGroupWorkThread(Context context, UploadDialog uploaddialog,
                                 DiyCustomFilter customfilter, String coverimg,
                                 int workid, int status) {
        mContext = context;
        mCustomFilter = customfilter;
        mCoverImg = coverimg;
        mWorkId = workid;
        mStatus = status;
        if (uploaddialog != null) {
            mUploadDialog = uploaddialog;
        }
    }

    /**
     * 开始线程
     */
    public void start() {

        // Adds the cover image name, work id and status to the common map from Util.getMap.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("coverimg", mCoverImg);
        params.put("workid", String.valueOf(mWorkId));
        params.put("status", String.valueOf(mStatus));

        OkHttpUtils.post()
                .url("http://img.example/jmtravel/json/makegroupfastwork")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // The cast requires an Activity; the reply is ignored once it is
                        // finishing.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Code 0 is the failure case, with a "msg" to show; any other code
                                // is success.
                                if (code == 0) {
                                    Util.closeDialog(mUploadDialog);
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_upload_success_str));
                                    // Reads the first object of "data"; a missing or empty array
                                    // throws JSONException and is handled like a malformed reply.
                                    JSONArray jsonarray = jsonObject.getJSONArray("data");
                                    JSONObject datajson = jsonarray.getJSONObject(0);
                                    mChapterInfo.mChapterId = datajson.getInt("workid");
                                    mChapterInfo.mUserId = datajson.getInt("userid");

                                    // groupid is optional; if it is missing or not an int, the
                                    // group id is set to 0 instead of failing the whole reply.
                                    try {
                                        mChapterInfo.mGroupId = datajson.getInt("groupid");
                                    } catch (Exception e) {
                                        mChapterInfo.mGroupId = 0;
                                    }
                                    mChapterInfo.mTitle = datajson.getString("title");
                                    mChapterInfo.mCoverFileName = datajson.getString("coverimg");
                                    // The cover URL is prefix, then user id, then separator, then
                                    // file name. For example, prefix "p/", userid 7 and coverimg
                                    // "c.jpg" give "p/7/c.jpg" with Android's "/" separator.
                                    mChapterInfo.mCoverImage = datajson.getString("coverimgprefix") + String.valueOf(mChapterInfo.mUserId)
                                            + File.separator + mChapterInfo.mCoverFileName;

                                    // Appends the query directly, so the prefix must end where a
                                    // parameter can follow. The userid comes from the logged-in
                                    // user, not from the reply; for example, "s?" with work 5 and
                                    // login 9 gives "s?workid=5&userid=9".
                                    mChapterInfo.mShareUrl = datajson.getString("shareprefix") + "workid=" + mChapterInfo.mChapterId + "&userid=" + Util.getLoginUserId(mContext);
                                    // On success the dialog is left open; only the failure paths
                                    // close it.
                                    mCustomFilter.zipUploadSuccess(mChapterInfo);
                                }
                            } catch (JSONException e) {
                                Util.closeDialog(mUploadDialog);
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }

                    @Override
                    public void inProgress(float progress) {

                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

}
