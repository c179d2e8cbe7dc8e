/*
 * Adds or removes a follow from the logged-in user to another user, chosen by mType, and reports
 * back to ConcernCustomFilter with the list position it was created for. start picks the endpoint
 * and sends loginuid and touid through OkHttpUtils. The StringCallback then dismisses the
 * non-cancelable WaitDialog, shows the server message and, on a nonzero code, calls
 * concernSuccess. The request carries no tag and the dialog cannot be cancelled, so once started
 * the request always runs to completion.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrCancelConcernThread {

    private Context mContext;

    private int mTouId;

    /**
     * A value of 1 selects the add endpoint and the add message; every other value selects the
     * cancel ones.
     */
    private int mType;

    /**
     * The position is passed back unchanged so the caller can update the matching list row.
     */
    private int mPosition;

    private WaitDialog mWaitDialog;

    private ConcernCustomFilter mCustomFilter;

    public AddOrCancelConcernThread(Context context,ConcernCustomFilter filter,int position,int type,int touid){
        mPosition = position;
        mType = type;
        mTouId = touid;
        mContext = context;
        mCustomFilter = filter;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(type == 1 ? R.string.jm_add_concern_dialog_str:R.string.jm_cancel_concern_dialog_str);
        mWaitDialog.setCancelable(false);
    }

    public void start(){
        String url = mType == 1 ? "http://www.mvstore.example:8080/com_mvstore_Server/JMApi/UserConcernAction_addConcern":"http://www.mvstore.example:8080/com_mvstore_Server/JMApi/UserConcernAction_cancelConcern";

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("loginuid",String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)));
        hashMap.put("touid",String.valueOf(mTouId));

        OkHttpUtils.get().url(url).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                if(mWaitDialog != null){
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if(mWaitDialog != null) {
                    if (mContext != null) {
                        Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if(mContext != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            // msg is read before code, so a reply without msg throws here and
                            // concernSuccess is never called.
                            String msg = jsonObject.getString("msg");
                        Util.toastMessage(mContext, msg);
                        int code = jsonObject.getInt("code");
                        // A nonzero code is the success case: for example, type 1 and position 3
                        // yield concernSuccess(1, 3).
                        if(code != 0){
                            mCustomFilter.concernSuccess(mType,mPosition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



    }

}
