/*
 * Toggles a group member's manager flag on the server and hands the refreshed member to a
 * OneUserInfoFilter. start() sends the member's ids with the opposite of the current flag. A wait
 * dialog object is created before the request and closed on every response or error path. On a
 * non-zero code, the first member parsed from "data" replaces mUserInfo and is passed to the
 * filter.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupMemberManagerThread {

    private Context mContext;
    private OneUserInfoFilter mCustomFilter;
    /**
     * The default UserInfo is always replaced by the constructor argument.
     */
    private UserInfo mUserInfo = new UserInfo();
    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
    private int mFooterLen;
    private WaitDialog mWaitDialog;

    public UpdateGroupMemberManagerThread(Context context, OneUserInfoFilter oneUserInfoFilter, UserInfo userInfo) {
        mContext = context;
        mCustomFilter = oneUserInfoFilter;
        mUserInfo = userInfo;
    }

    public void start() {
        // Unlike the other classes here, this one starts from an empty map instead of Util.getMap.
        // It adds the login user id, platform and version itself.
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid",String.valueOf(mUserInfo.mGroupId));
        params.put("groupmemberid",String.valueOf(mUserInfo.mMemberId));
        // Sends the opposite flag: mIsManager 1 sends 0, and any other value, such as 0, sends 1.
        params.put("ismanager",String.valueOf(mUserInfo.mIsManager == 1 ? 0 : 1));
        params.put("loginuserid",String.valueOf(Util.getLoginUserId(mContext)));
        params.put("platform","Android_MV - 1.0");
        params.put("version","1");

        // No tag is set, so this request cannot be cancelled through cancelTag.
        OkHttpUtils.post()
                .url("http://api.example:8080/jmtravel/json/updategroupmembermanagerright")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        mWaitDialog = new WaitDialog(mContext);
                        mWaitDialog.setMessage(R.string.jm_wait_for_str);
                        mWaitDialog.setCancelable(false);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The error toast appears only if the screen is still open and onBefore
                        // has created the dialog.
                        if (null != mContext && !((Activity) mContext).isFinishing() && null != mWaitDialog) {
                            Util.closeDialog(mWaitDialog);
                            Util.toastMessage(mContext,e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            try {
                                Util.closeDialog(mWaitDialog);
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 0) {
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // jsonQueryMembers fills mUserInfos from the array. A return
                                    // of 0 or more is taken to mean element 0 can be read.
                                    mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(mContext, data, mUserInfos);
                                    if (mFooterLen >= 0) {
                                        mUserInfo = mUserInfos.get(0);
                                        mCustomFilter.oneUserFilter(mUserInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing "code", "msg" or "data", is shown
                                // as a toast after the dialog has already been closed.
                                Util.toastMessage(mContext,e.toString());
                            }
                        }
                    }
                });
    }
}
