/*
 * Creates a group fast-work record on the server from text, song and template fields, and hands
 * the new work id to OneIntFilter. start() sends every field as a single form POST with no file
 * attached. On success it reads "workid" from the first object of the reply's "data" array.
 * Failure replies, parse errors and network errors close the UploadDialog and show a toast, while
 * success leaves the dialog to the filter's owner. Cancelling the dialog cancels the request
 * through its tag.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadGroupFastWorkThread implements DialogInterface.OnCancelListener {

    //请求标签
    private final String mTAG = UploadGroupFastWorkThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private OneIntFilter mFilter;

    private UploadDialog mUploadDialog;

    /**
     * The string defaults are replaced by the constructor arguments.
     */
    private String mTitle = "";

    private String mContent = "";

    private String mSongName = "";

    private String mSingerName = "";

    private String mMusic = "";

    private String mTemplateIndex = "";

    private int mGroupId;

    private int mHvflag;

    private int mIsPublic;

    private int mType;

    /**
     * groupid, hvflag, isPublic and type are sent as decimal strings; templateIndex is the last
     * argument but is sent unchanged.
     */
    public UploadGroupFastWorkThread(Context context, OneIntFilter filter,
                                     UploadDialog uploaddialog, String title,
                                     String content, String songname, String singername,
                                     String music, int groupid, int hvflag, int isPublic,
                                     int type, String templateIndex) {
        mContext = context;
        mFilter = filter;
        mUploadDialog = uploaddialog;
        mTitle = title;
        mContent = content;
        mSongName = songname;
        mSingerName = singername;
        mMusic = music;
        mGroupId = groupid;
        mHvflag = hvflag;
        mIsPublic = isPublic;
        mType = type;
        mTemplateIndex = templateIndex;
    }

    /**
     * 开始线程
     */
    public void start() {
        // Adds the work fields to the common map from Util.getMap; address and coverimg are always
        // sent empty.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("groupid", String.valueOf(mGroupId));
        params.put("title", mTitle);
        params.put("content", mContent);
        params.put("songname", mSongName);
        params.put("singername", mSingerName);
        params.put("hvflag", String.valueOf(mHvflag));
        params.put("ispublic", String.valueOf(mIsPublic));
        params.put("type", String.valueOf(mType));
        params.put("address", "");
        params.put("music", mMusic);
        params.put("templateindex", mTemplateIndex);
        params.put("coverimg", "");

        OkHttpUtils.post()
                .url("http://api.example:8080/jmtravel/json/insertgroupfastwork")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The cast requires an Activity; nothing is shown once it is finishing.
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
                                int code = jsonObject.getInt("code");
                                // Code 0 is the failure case, with a message to show; any other
                                // value is success.
                                if (code == 0) {
                                    mUploadDialog.closeDialog();
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    // Expects at least one object in "data"; an empty array makes
                                    // getJSONObject(0) throw JSONException, which is handled like
                                    // a malformed reply. For example,
                                    // {"code":1,"data":[{"workid":42}]} passes 42 to the filter.
                                    JSONArray jsonarray = jsonObject.getJSONArray("data");
                                    JSONObject datajson = jsonarray.getJSONObject(0);
                                    int workid = datajson.getInt("workid");
                                    mFilter.oneIntFilter(workid);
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
