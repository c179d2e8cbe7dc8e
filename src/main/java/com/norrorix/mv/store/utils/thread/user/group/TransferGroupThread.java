/*
 * Asks the server to hand a group from one user to another, then notifies the caller through a
 * NoValueFilter with no payload. start() posts the group id and both user ids. The callback shows
 * the server's msg when the code is 0 and otherwise calls the filter. The class doubles as a
 * dialog cancel listener that cancels the request by tag.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferGroupThread implements DialogInterface.OnCancelListener {
    /**
     * Static and computed once per class load, so every instance shares it and a cancel affects
     * them all.
     */
    public static final String mTAG = TransferGroupThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private NoValueFilter mFilter;
    private int mGroupId;
    private int mUserId;
    private int mToUserId;

    /**
     * The constructor takes groupId, userId, toUserId in that order. Passing the two user ids the
     * other way round would send them to the wrong parameters.
     */
    public TransferGroupThread(Context context, NoValueFilter noValueFilter,int groupId,int userId,int toUserId) {
        mContext = context;
        mToUserId = toUserId;
        mFilter = noValueFilter;
        mUserId = userId;
        mGroupId = groupId;
    }

    public void start() {
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("groupid",String.valueOf(mGroupId));
        params.put("touserid",String.valueOf(mToUserId));
        params.put("userid",String.valueOf(mUserId));
        OkHttpUtils.post()
                .url("http://api.example:8080/jmtravel/json/transfergroup")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            Util.toastMessage(mContext,e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Code 0 only shows msg. Any other code calls the filter, which
                                // carries no data, so the caller must refresh its own state.
                                if (jsonObject.getInt("code") == 0){
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                }else {
                                    mFilter.noValueFilter();
                                }
                            } catch (JSONException e) {
                                // JSON problems are shown as a dialog message rather than a toast.
                                Util.toastDialogMessage(mContext,e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Cancels every pending transfer request from this class through the shared tag.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
