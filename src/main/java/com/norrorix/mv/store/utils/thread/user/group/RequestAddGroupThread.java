/*
 * Sends a decision on a request to join a group to the server and, when it succeeds, writes the
 * chosen status and reject reason back into the caller's ManagerMsgInfo, then signals the caller
 * through the NoValueFilter. The constructor only stores its inputs, and start() does the work. It
 * builds the parameters, fires the POST, and lets the callback either show the server's message or
 * update the message object. Both callbacks cast mContext to Activity, so the context passed in
 * must be an Activity.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddGroupThread {

    /**
     * Each instance gets its own tag built from the class name and its creation time in
     * milliseconds. Two instances created a millisecond apart therefore tag their requests
     * differently.
     */
    private final String mTAG = RequestAddGroupThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private WaitDialog mWaitDialog;
    private ManagerMsgInfo mMsgInfo;
    private NoValueFilter mFilter;
    /**
     * Sent as "status". It is copied into mMsgInfo.mStatus only after a reply with a non-zero
     * code.
     */
    private int mStatues;
    private String mRejectReason = "";

    public RequestAddGroupThread(Context context, NoValueFilter noValueFilter,
                                 ManagerMsgInfo msgInfo,int statues,String rejectReason) {
        mContext = context;
        mFilter = noValueFilter;
        mMsgInfo = msgInfo;
        mStatues = statues;
        mRejectReason = rejectReason;
    }

    public void start() {
        // Starting from Util.getMap keeps whatever common fields that map already holds. The
        // request fields below are added on top and replace any key with the same name.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("groupid",String.valueOf(mMsgInfo.mGroupId));
        params.put("userid",String.valueOf(mMsgInfo.mUserId));
        // This class always sends requesttype 1.
        params.put("requesttype",String.valueOf(1));
        params.put("status",String.valueOf(mStatues));
        params.put("rejectreason",mRejectReason);
        OkHttpUtils.post()
                .url("http://api.example:8080/jmtravel/json/updaterequestaddgroup")
                .tag(mTAG)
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
                        // The isFinishing check stops UI work once the screen is closing. The
                        // mWaitDialog check skips the toast as well if onBefore never created the
                        // dialog.
                        if (null != mContext && !((Activity) mContext).isFinishing() && null != mWaitDialog) {
                            Util.closeDialog(mWaitDialog);
                            Util.toastMessage(mContext,e.toString());
                        }

                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("RequestAddGroupThread.start().new StringCallback() {...}.onResponse()" + response);
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            try {
                                Util.closeDialog(mWaitDialog);
                                JSONObject jsonObject = new JSONObject(response);
                                // A code of 0 is the branch that only shows the server's msg. Any
                                // other code is treated as success and the change is applied
                                // locally.
                                if (jsonObject.getInt("code") == 0) {
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                } else {
                                    // Changing the caller's own ManagerMsgInfo before calling the
                                    // filter lets the listener read the new status and reason from
                                    // the object it already holds.
                                    mMsgInfo.mStatus = mStatues;
                                    mMsgInfo.mRejectReason = mRejectReason;
                                    mFilter.noValueFilter();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or one missing "code" or "msg", ends up
                                // here and is shown as a toast.
                                Util.toastMessage(mContext,e.toString());
                            }
                        }
                    }
                });
    }
}
