/*
 * Asks the server whether a song, identified by its file name, already has matched lyrics, and
 * tells LrcEditCustomFilter when editing may go ahead. The constructor builds a cancelable
 * WaitDialog, and start() sends a tagged GET. The dialog is closed either by the response
 * callbacks or by the user cancelling it. mWaitDialog also acts as a flag: it is set to null once
 * dismissed, so later callbacks can tell the request has ended or was cancelled.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.LrcEditCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLrcEditThread implements DialogInterface.OnCancelListener {

    /**
     * An instance field made from the class name plus the creation time in milliseconds. Each
     * instance normally gets its own tag, so cancelTag in onCancel aborts only this instance's
     * request.
     */
    private final String TAG = CheckLrcEditThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private WaitDialog mWaitDialog;
    private LrcEditCustomFilter mCustomFilter;
    private String mSongFileName = "";

    public CheckLrcEditThread(Context mContext,LrcEditCustomFilter customFilter,String songfilename) {
        this.mContext = mContext;
        mCustomFilter = customFilter;
        mSongFileName = songfilename;

        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_check_lrc_dialog_str);
        mWaitDialog.setCancelable(true);
        // The back key or an outside touch fires onCancel below, which aborts the HTTP call.
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("songfilename", mSongFileName);

        OkHttpUtils.get().url("http://api.example:8080/app_server/JMApi/AudioQueryAction_audioOfFileName").params(hashMap).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // The null check is needed because onCancel may already have dismissed and cleared
                // the dialog.
                if(mWaitDialog!=null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                // After a user cancel mWaitDialog is null, so a cancelled request shows no
                // network-error toast.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("code");
                    // A code of 0 is handled as a refusal and its msg is shown. Any other code is
                    // read as success carrying a data array.
                    if (status == 0) {
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                    } else {
                        JSONArray jarr = jsonObject.getJSONArray("data");
                        if (jarr.length() == 0) {
                            Util.toastMessage(mContext, R.string.jm_server_busy_str);
                        } else {
                            jsonObject = jarr.getJSONObject(0);
                            int lrcstatus = jsonObject.getInt("lrcstatus");
                            // An lrcstatus of 11 ends the flow with a fixed message. Every other
                            // value calls lrcCanEdit.
                            if(lrcstatus == 11){
                                Util.toastMessage(mContext, "系统已有匹配歌词,无需调节");
                            }else {
                                mCustomFilter.lrcCanEdit();
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, so the user sees no message
                    // and the filter is never called.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        // Runs even if the dialog was already gone, so any request still tagged with TAG is
        // dropped.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
