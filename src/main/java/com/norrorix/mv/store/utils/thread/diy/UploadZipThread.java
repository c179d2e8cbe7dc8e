/*
 * Uploads a chapter's zip file and its metadata in one multipart POST, then reports the result to
 * the user and to the filter. The constructor captures the chapter, the endpoint holder, the
 * dialog and the filter, and reads the stored entry mode. start() builds the form fields, picks
 * the create or update URL by that mode, and sends the request asynchronously. On a transport
 * error, a zero code or an unparsable reply, the dialog is closed and a toast is shown. On success
 * the chapter is filled in from the server reply and passed to zipUploadSuccess.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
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

public class UploadZipThread  implements DialogInterface.OnCancelListener {
    /**
     * Used as the request tag; the creation time is appended so that two instances get different
     * tags.
     */
    private final String mTAG = UploadMusicThread.class.getSimpleName()+System.currentTimeMillis();
    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private UploadDialog mUploadDialog;
    private ChapterInfo mChapterInfo;
    private DynamicInterInfo mDynamicInfo;
    /**
     * Sixty seconds, applied in start() to the connect, read and write timeouts alike.
     */
    private final int mMaxConnectTime = 60*1000;
    private int mLoginUid;
    /**
     * The default of 3 is overwritten in the constructor from the "whichinto" preference; only the
     * value 2 changes anything in start().
     */
    private int mWhichInto = 3;

    public UploadZipThread(Context context, DiyCustomFilter customFilter, UploadDialog uploadDialog, DynamicInterInfo dynamicInfo,
                           ChapterInfo chapterInfo, int loginUid) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mUploadDialog = uploadDialog;
        this.mDynamicInfo =dynamicInfo;
        this.mChapterInfo = chapterInfo;
        this.mLoginUid = loginUid;
        // The preference is read once here, so a change made after construction does not affect
        // this instance.
        this.mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(mContext, "whichinto", 3);
    }

    public void start() {
        // mMusicInfo must be non-null, or start() throws before any request is sent.
        String songName = mChapterInfo.mMusicInfo.mSongName;
        String singerName = mChapterInfo.mMusicInfo.mSingerName;
        // Numeric chapter fields are sent as decimal strings, e.g. mIsPublic 1 becomes "1", next
        // to the zip file part.
        HashMap<String,String> map = new HashMap<>();
        map.put("title", mChapterInfo.mTitle);
        map.put("workid", String.valueOf(mChapterInfo.mChapterId));
        map.put("content", mChapterInfo.mContent);
        map.put("songname", songName);
        map.put("singername",singerName);
        map.put("hvflag",String.valueOf(mChapterInfo.mHvFlag));
        map.put("coverimg",mChapterInfo.mCoverFileName);
        map.put("address",String.valueOf(mChapterInfo.mAddress));
        map.put("ispublic",String.valueOf(mChapterInfo.mIsPublic));
        map.put("type",String.valueOf(mChapterInfo.mType));
        map.put("loginuserid",String.valueOf(mLoginUid));
        map.put("maketype", String.valueOf(mChapterInfo.mChapterType));
        map.put("platform", "Android_MV - 1.0");
        map.put("version", "1");
        String url = mDynamicInfo.mUploadZip;
        // entry mode 2 goes to the update endpoint
        if(mWhichInto == 2){
            url = mDynamicInfo.mUpdateZip;
        }
        OkHttpUtils.post()
                .url(url)
                .addFile("zipfile", "diy"+0+".zip", new File(mChapterInfo.mMd5Path))
                .params(map).tag(mTAG).build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Call call, final Exception e) {
                        // The cast assumes the context is an Activity; the dialog is touched only
                        // while that Activity is not finishing.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            mUploadDialog.closeDialog();
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null) {
                            // If the Activity is finishing, the reply is dropped: the chapter is
                            // not updated and the filter is not called.
                            boolean isContextOk = !((Activity) mContext).isFinishing();
                            try {
                                if(isContextOk){
                                    JSONObject resJsonObject = new JSONObject(response);
                                    int success = resJsonObject.getInt("code");
                                    // A code of 0 means failure and the server's "msg" is shown;
                                    // any other value is taken as success.
                                    if(success==0){
                                        mUploadDialog.closeDialog();
                                        Util.toastMessage(mContext,resJsonObject.getString("msg"));
                                    }else{
                                        String successStr = mContext.getResources().getString(R.string.jm_upload_success_str);
                                        Util.toastMessage(mContext,successStr);
                                        JSONArray jsonArray = resJsonObject.getJSONArray("data");
                                        // Only the first element of "data" is read; an empty array
                                        // throws JSONException and ends in the catch below.
                                        JSONObject resObject = jsonArray.getJSONObject(0);
                                        mChapterInfo.mChapterId = resObject.getInt("workid");
                                        mChapterInfo.mUserId = resObject.getInt("userid");
                                        try {
                                            // "groupid" is optional: if it is missing or not an
                                            // int, the group id falls back to 0.
                                            mChapterInfo.mGroupId = resObject.getInt("groupid");
                                        } catch (Exception e) {
                                            mChapterInfo.mGroupId = 0;
                                        }
                                        // The cover image is built as prefix + user id + separator
                                        // + file name, e.g. "p/" with user 12 and "a.jpg" gives
                                        // "p/12/a.jpg".
                                        mChapterInfo.mCoverImage = resObject.getString("coverimgprefix")+String.valueOf(mChapterInfo.mUserId)+File.separator+resObject.getString("coverimg");
                                        // The share link takes the work id from the reply but the
                                        // user id from the logged-in user, e.g. workid 5 gives
                                        // prefix + "workid=5&userid=" + login id.
                                        mChapterInfo.mShareUrl = resObject.getString("shareprefix")+"workid="+mChapterInfo.mChapterId+"&userid="+Util.getLoginUserId(mContext);
                                      // This is called only after all fields are set, so the
                                      // filter sees the server's ids; the dialog is left open
                                      // here.
                                      mCustomFilter.zipUploadSuccess(mChapterInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                // Fields already copied into mChapterInfo before the parse failed
                                // stay as they are.
                                mUploadDialog.closeDialog();
                                Util.toastMessage(mContext,e.toString());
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
