/*
 * Reports one reply to the server with the reporter's text. The constructor builds its own
 * cancelable wait dialog; report sends one tagged GET request built from the reply's replyid and
 * replyuserid, and the outcome is only shown as a toast, with no callback to the caller. onAfter
 * or a dialog cancel dismisses the dialog, and a cancel also aborts requests carrying TAG.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportThread  implements DialogInterface.OnCancelListener{

    private WaitDialog waitDialog;
    private Context mContext;
    private String themereportcontent;
    private CommunityCommentDetailInfo detailInfo;
    /**
     * Static, so it is fixed once per class load and shared by every ReportThread.
     */
    public static final String TAG = ReportThread.class.getSimpleName()+ System.currentTimeMillis();
    public ReportThread( Context con,CommunityCommentDetailInfo info, String report){
        detailInfo = info;
        themereportcontent = report;
        mContext = con;
        waitDialog = new WaitDialog(con);
        waitDialog.setMessage(R.string.jm_report_dialog_str);
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(this);
    }

    public void report() {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("type", "2046");
        params.put("themereplyid", detailInfo.replyid+"");
        // The reporter is the logged-in user from DiyData under loginUid (0 when absent); the
        // reported user is the reply's author.
        params.put("themereportuid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)+"");
        params.put("themebereportuid", detailInfo.replyuserid+"");
        params.put("themereportcontent", themereportcontent);
        OkHttpUtils.get().url("http://www.app.example:8080/jmcomicv2/v20/appclient/generalmanage.json").params(params).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    if (mContext != null){
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        // Code 0 means refusal and shows the server's msg; any other code shows
                        // 举报成功.
                        if (code == 0){
                            Util.toastMessage(mContext,jsonObject.getString("msg"));
                        }else {
                            Util.toastMessage(mContext,"举报成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // waitDialog is null once onAfter or onCancel has run, which suppresses this toast
                // after a cancel.
                if (waitDialog != null && mContext != null){
                    Util.toastMessage(mContext,R.string.jm_net_is_not_connect_str);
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
