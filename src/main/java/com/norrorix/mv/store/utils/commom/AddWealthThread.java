/*
 * Sends a GET request carrying the stored login user id to a given URL behind a cancelable wait
 * dialog, then toasts the server's "msg" and, when its "code" is nonzero, notifies the
 * WealthCustomFilter. The constructor prepares the dialog and registers this object as its cancel
 * listener. start() issues the request under TAG, and cancelling the dialog dismisses it and
 * cancels requests with that tag.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.WealthCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWealthThread implements DialogInterface.OnCancelListener {

    /**
     * The tag is fixed once when the class loads, so every instance shares it and one cancel stops
     * all of their pending requests.
     */
    public static final String TAG = AddWealthThread.class.getSimpleName()+System.currentTimeMillis();

    private Context mContext;

    private WaitDialog mWaitDialog;

    private String mURL = "";

    private WealthCustomFilter mCustomFilter;

    public AddWealthThread(Context context,WealthCustomFilter filter,String URL){
        mContext = context;
        mCustomFilter = filter;
        mURL = URL;

        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_add_corn_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddWealthThread.this);
    }

    public void start(){
        HashMap<String, String> hashMap = new HashMap<>();
        // A missing stored id falls back to 0 and is sent as "0".
        hashMap.put("loginuid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginUid",0)));

        OkHttpUtils.get().url(mURL).params(hashMap).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // Clearing the field after dismissing lets onCancel and onError see that the
                // dialog is already gone.
                if(mWaitDialog != null){
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The offline message needs both the dialog reference and the context, and
                // onCancel clears the dialog reference.
                if(mWaitDialog != null && mContext != null){
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        Util.toastMessage(mContext, msg);
                        // If "code" is absent or not numeric, getInt throws and the catch skips
                        // the filter call, though the toast has already run.
                        if(mCustomFilter != null && jsonObject.getInt("code") != 0){
                            mCustomFilter.addWealthSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mWaitDialog != null){
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
