/*
 * Submits a request to export a chapter for the logged-in user, showing a cancelable WaitDialog
 * while the GET is in flight. On acceptance it shows a fixed notice and calls
 * ExportCustomFilter.exportSuccess; on refusal it shows the server's message. mWaitDialog is
 * nulled once onAfter or onCancel dismisses it, which lets onError skip its toast for cancelled
 * calls.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ExportCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportThread implements DialogInterface.OnCancelListener {

    /**
     * The tag is static and fixed at class load, so every instance shares it. onCancel therefore
     * drops all pending export requests, not only this one.
     */
    public static final String TAG = ExportThread.class.getSimpleName()+ System.currentTimeMillis();
    private Context mContext;
    private WaitDialog mWaitDialog;
    private ExportCustomFilter mCustomFilter;
    private int mChapterId;

    public ExportThread(Context context, ExportCustomFilter customFilter, int chapterId) {
        mContext = context;
        mCustomFilter = customFilter;
        mChapterId = chapterId;
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_apply_export_video_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Uid 0 is sent when no login uid is stored.
        hashMap.put("loginuid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0) + "");
        hashMap.put("chapterid", mChapterId + "");

        OkHttpUtils.get().url("http://api.example:8080/app_server/JMApi/ChapterExportApplyAction_applyExport").tag(TAG).params(hashMap).build().execute(new StringCallback() {

            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // After a cancel the dialog field is null, so the aborted call produces no
                // network-error toast.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Code 0 means refused: the server msg is shown and exportSuccess is not
                        // called.
                        if (code == 0) {
                            String msg = jsonObject.getString("msg");
                            Util.toastMessage(mContext, msg);
                        } else {
                            // Any non-zero code counts as accepted: the fixed notice is shown,
                            // then exportSuccess runs. No data field is read.
                            Util.toastMessage(mContext, "你申请导出mp4已经成功,由于需要人工导出,估计会在一到两天内完成导出,导出后会有消息通知。");
                            mCustomFilter.exportSuccess();
                        }
                    }
                } catch (JSONException e) {
                    // A bad reply is only logged, so the user gets neither a toast nor the success
                    // callback.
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

        // Runs even when the dialog was already cleared, so a late cancel still drops the tagged
        // request.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
