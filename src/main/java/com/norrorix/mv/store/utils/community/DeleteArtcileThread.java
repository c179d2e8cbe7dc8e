/*
 * Deletes an article or a reply on the server and hands the caller back the list position to
 * remove. The constructor prepares a cancelable wait dialog, and start sends one tagged GET
 * request; onResponse reports success through DeleteArtcileCustomFilter.deleteSuccess, and onAfter
 * closes the dialog. Cancelling the dialog closes it and cancels requests carrying TAG.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteArtcileThread implements  DialogInterface.OnCancelListener{
    private Context context;
    private int position;
    private int themearid;
    private int type;
    private DeleteArtcileCustomFilter customFilter;
    private WaitDialog waitDialog;
    /**
     * Static, so the timestamp is taken once when the class loads and all instances share one tag;
     * cancelling one delete cancels every pending delete.
     */
    public static final String TAG = DeleteArtcileThread.class.getSimpleName()+System.currentTimeMillis();
    /**
     * position is never sent to the server; it only comes back in deleteSuccess.
     */
    public DeleteArtcileThread(Context con,DeleteArtcileCustomFilter customfilter,int pos,int themearid,int type) {
        context = con;
        customFilter = customfilter;
        position = pos;
        this.themearid = themearid;
        this.type = type;
        waitDialog = new WaitDialog(con);
        waitDialog.setMessage(R.string.jm_delete_dialog_str);
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(this);
    }
    public void start(){
        HashMap<String, String> params = new HashMap<>();
        // type 1 deletes an article, otherwise a reply
        params.put("type", type == 1 ? "2013":"2023");
        // The id goes under themearid for an article and under themereplyid for a reply, following
        // the same type test.
        params.put(type == 1 ?"themearid":"themereplyid", themearid+"");
        // The logged-in user id is read from DiyData under loginUid, or 0 when none is stored.
        params.put("loginuid", DiyData.getIntance().getIntegerData(context, "loginUid", 0)+"");
        OkHttpUtils.get().url("http://www.app.example:8080/jmcomicv2/v20/appclient/generalmanage.json").tag(TAG).params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    if (context != null){
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        // Code 0 means the server refused and its msg is shown; any other code
                        // counts as success, and deleteSuccess receives the original type and
                        // position.
                        if (code == 0){
                            Util.toastMessage(context,jsonObject.getString("msg"));
                        }else {
                            Util.toastMessage(context,"删除成功");

                            customFilter.deleteSuccess(type,position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // After a cancel or onAfter the dialog is null, so no network-error toast appears
                // then.
                if (waitDialog != null && context != null){
                    Util.toastMessage(context,R.string.jm_net_is_not_connect_str);
                }

            }

            @Override
            public void onAfter() {
                if (waitDialog != null){
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (waitDialog != null){
            waitDialog.dismiss();
            waitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
