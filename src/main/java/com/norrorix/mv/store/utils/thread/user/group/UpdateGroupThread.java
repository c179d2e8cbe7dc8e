/*
 * Creates a new group or updates an existing one from the fields of a GroupInfo, then reports the
 * server's copy through a OneIntOneGroupInfoFilter. mFromType chooses both the URL and whether
 * groupid is sent. On a non-zero code, the first group parsed from "data" replaces mGroupInfo and
 * is passed to the filter together with mType. The class is also a dialog cancel listener that
 * cancels the request by its shared static tag.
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
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so one cancel drops every pending create or update from this class.
     */
    public static final String mTAG = UpdateGroupThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private OneIntOneGroupInfoFilter mFilter;
    private GroupInfo mGroupInfo;
    private int mType;
    /**
     * Compared against 0 for the URL and against 1 for groupid. Any other value posts to the
     * update URL without a groupid.
     */
    private int mFromType;

    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<>();

    /**
     * The argument order differs from the sibling classes: context, group, filter, then fromType
     * and type.
     */
    public UpdateGroupThread(Context context, GroupInfo groupInfo, OneIntOneGroupInfoFilter filter, int fromType, int type) {
        mContext = context;
        mFilter = filter;
        mGroupInfo = groupInfo;
        mFromType = fromType;
        mType = type;
    }

    public void start() {
        // Common fields from Util.getMap come first. Every group field below is added on top and
        // replaces any key with the same name.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("groupname",mGroupInfo.mGroupName);
        // Only an update names the target group; an insert leaves the id to the server.
        if (mFromType == 1) {
            params.put("groupid",String.valueOf(mGroupInfo.mGroupId));
        }
        params.put("schoolname",mGroupInfo.mSchoolName);
        params.put("zone",mGroupInfo.mZone);
        params.put("groupintroduction",mGroupInfo.mContent);
        params.put("grouptype",String.valueOf(mGroupInfo.mGroupType));
        params.put("identity",String.valueOf(mGroupInfo.mIdentity));
        params.put("startdate",mGroupInfo.mStartDate);
        params.put("enddate",mGroupInfo.mEndDate);
        params.put("isalumnagroup",String.valueOf(mGroupInfo.mIsAlumnaGroup));
        // fromType 0 creates a new group, otherwise the existing group is updated
        OkHttpUtils.post()
                .url(mFromType == 0 ? "http://api.example:8080/jmtravel/json/insertgroup"
                        : "http://api.example:8080/jmtravel/json/updategroup")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            Util.toastDialogMessage(mContext,e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Code 0 shows the server's msg as a dialog and does not call the
                                // filter.
                                if (jsonObject.getInt("code") == 0) {
                                    Util.toastDialogMessage(mContext,jsonObject.getString("msg"));
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    int position = JsonDataUtil.getIntance().jsonQueryGroups(mContext,jsonArray,mGroupInfos);
                                    // A negative position means nothing parsed, and then no
                                    // callback fires. Otherwise element 0 replaces mGroupInfo, for
                                    // example carrying an id the server assigned after an insert.
                                    if (position >= 0) {
                                        mGroupInfo = mGroupInfos.get(0);
                                        mFilter.oneIntOneGroup(mType,mGroupInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse errors are shown as a dialog message instead of reaching
                                // the filter.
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
