/*
 * Uploads a cover image for a group as a multipart POST, then reports a GroupInfo together with
 * mType through a OneIntOneGroupInfoFilter. Every outcome except a JSON parse error reaches the
 * filter. A network error or code 0 returns the original GroupInfo unchanged. A non-zero code
 * returns the first group parsed from "data", or the original when none parses. The class is also
 * a dialog cancel listener that drops the upload by tag.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneGroupInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.builder.PostFormBuilder;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupCoverThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so all instances share one tag and a single cancel reaches every pending upload.
     */
    public static final String mTAG = UpdateGroupCoverThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private OneIntOneGroupInfoFilter mFilter;
    private GroupInfo mGroupInfo;
    /**
     * An opaque value passed back unchanged with every filter call, so one listener can tell which
     * request answered.
     */
    private int mType;
    private File mFile;
    /**
     * 60 000 ms, applied to the connect, read and write timeouts of this one call.
     */
    private final int mMaxConnectTime = 60 * 1000;
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<>();

    public UpdateGroupCoverThread(Context context, OneIntOneGroupInfoFilter oneIntOneGroupInfoFilter,
                                 GroupInfo groupInfo, File file, int type) {
        mContext = context;
        mFilter = oneIntOneGroupInfoFilter;
        mGroupInfo = groupInfo;
        mFile = file;
        mType = type;
    }

    public void start() {
        // The builder is kept in a local variable so the file part can be added conditionally
        // before the URL and parameters are set.
        PostFormBuilder build = OkHttpUtils.post();
        HashMap<String, String> params = Util.getMap(mContext);
        // A null or zero-length file is skipped. The request is still sent, with groupid but no
        // avatarfile part.
        if (null != mFile && mFile.length() > 0) {
            build.addFile("avatarfile", mFile.getName(), mFile);
        }
        params.put("groupid",String.valueOf(mGroupInfo.mGroupId));
        build.url("http://img.example/jmtravel/json/updategroupcoverimg")
                .params(params)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            // Even on failure the caller gets a callback, carrying the unchanged
                            // mGroupInfo.
                            mFilter.oneIntOneGroup(mType,mGroupInfo);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 0) {
                                    mFilter.oneIntOneGroup(mType,mGroupInfo);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // A negative return is treated as nothing parsed, so the
                                    // original object is reported. Otherwise element 0 of
                                    // mGroupInfos becomes the reported group.
                                    int position = JsonDataUtil.getIntance().jsonQueryGroups(mContext,jsonArray,mGroupInfos);
                                    if (position < 0) {
                                        mFilter.oneIntOneGroup(mType,mGroupInfo);
                                    } else {
                                        // Replaces the field, so later reads of mGroupInfo on this
                                        // instance see the server's copy rather than the caller's
                                        // object.
                                        mGroupInfo = mGroupInfos.get(0);
                                        mFilter.oneIntOneGroup(mType,mGroupInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                Util.toastDialogMessage(mContext,e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    public interface UpdateUserCustomFilter{
        void updateUserSuccess(UserInfo userInfo);
    }
}
