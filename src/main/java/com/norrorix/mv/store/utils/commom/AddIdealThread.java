/*
 * Sends user feedback text and contact details to the server in one asynchronous GET, then reports
 * the outcome through toasts and the AddIdealCustomFilter callback. The constructor prepares a
 * cancelable WaitDialog whose cancel listener is this object. start builds the query from the
 * stored idea, the contact and the saved login uid, and hands a StringCallback to OkHttpUtils. The
 * callbacks and onCancel share mWaitDialog: whichever clears it first turns the other's dismiss
 * into a no-op, and a cleared dialog also silences the error toast. Every request is tagged with
 * TAG so that onCancel can abort it.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.AddIdealCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIdealThread implements DialogInterface.OnCancelListener {

    /**
     * Because the field is static, the tag is one value per class load, so cancelTag(TAG) aborts
     * every in-flight feedback request, not only this instance's.
     */
    public static final String TAG = AddIdealThread.class.getSimpleName()+System.currentTimeMillis();

    private Context mContext;

    private AddIdealCustomFilter mCustomFilter;

    private WaitDialog mWaitDialog;

    private String mIdea = "";

    private String mContact = "";

    public AddIdealThread(Context context,AddIdealCustomFilter filter,String idea,String contact){
        mContext = context;
        mCustomFilter = filter;
        mIdea = idea;
        mContact = contact;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_tip_feedback_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddIdealThread.this);
    }

    public void start(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("domethod","advice");
        // The uid comes from DiyData, which returns 0 when no login value has been stored.
        hashMap.put("userid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginUid",0)));
        hashMap.put("content",mIdea);
        hashMap.put("contact",mContact);

        OkHttpUtils.get().url("http://www.mvstore.example:8080/jmcomicv2/v20/appclient/goperate.json").params(hashMap).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                if(mWaitDialog != null){
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The toast shows only while the dialog is still set, so once onCancel has nulled
                // it a failed request stays silent.
                if(mWaitDialog != null && mContext != null){
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A code of 0 carries a server message to show. Any other code is treated
                        // as accepted: it shows a fixed toast and notifies the filter.
                        if(code == 0){
                            String msg = jsonObject.getString("msg");
                            Util.toastMessage(mContext,msg);
                        }else {
                            Util.toastMessage(mContext,"提交反馈成功");
                            mCustomFilter.addIdealSuccess();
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
