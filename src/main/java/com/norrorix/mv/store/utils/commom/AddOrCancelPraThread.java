/*
 * Adds or removes a support mark on a comic chapter for the logged-in user, and reports the result
 * to PraCustomFilter together with the list position. The constructor stores the Comic and
 * prepares a non-cancelable WaitDialog. start selects the add or delete endpoint from mType and
 * sends loginuid and the comic's chapterid. The StringCallback then dismisses the dialog, toasts
 * the server message and calls praSuccess when the code is nonzero.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.PraCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrCancelPraThread {

    private Context mContext;

    private WaitDialog mWaitDialog;

    private PraCustomFilter mCustomFilter;

    /**
     * Only chapterid is read, at start, so the Comic must be non-null by then.
     */
    private Comic mComic;

    private int mPosition;

    private int mType;

    public AddOrCancelPraThread(Context context,PraCustomFilter filter,Comic comic,int position,int type){
        mContext = context;
        mCustomFilter = filter;
        mComic = comic;
        mPosition = position;
        mType = type;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(type == 1 ? R.string.jm_add_concern_dialog_str:R.string.jm_cancel_pra_dialog_str);
        mWaitDialog.setCancelable(false);
    }

    public void start(){
        HashMap<String, String> hashMap = new HashMap<>();

        // An mType of 1 selects the add endpoint; any other value selects delete.
        String url = mType==  1 ? "http://www.mvstore.example:8080/com_mvstore_Server/JMApi/SupportAddAction_addSupport":"http://www.mvstore.example:8080/com_mvstore_Server/JMApi/SupportDeleteAction_deleteSupport";
        hashMap.put("loginuid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginUid",0)));
        hashMap.put("chapterid",String.valueOf(mComic.chapterid));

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
                // This class has no cancel path, so only onAfter clears mWaitDialog, and the toast
                // is shown only while the dialog is still set.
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
                        int code = jsonObject.getInt("code");
                        // Any nonzero code means success. The type and position go back so the
                        // caller can update the right item, for example praSuccess(2, 0) for a
                        // removal on the first row.
                        if(code != 0){
                            mCustomFilter.praSuccess(mType,mPosition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
