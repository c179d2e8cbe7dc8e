/*
 * Posts the login user id, platform and version to the server, parses the JSON reply into a
 * DynamicInterInfo and hands the result to a DynamicApisCustomFilter. Callers construct it with a
 * context, the callback and an optional wait dialog, then call start(). The request runs
 * asynchronously through OkHttpUtils. Every failure path closes the dialog and reports null: a
 * network error, a code of 0, bad JSON or a negative parse result. Success passes the filled info
 * object and leaves the dialog to the caller. Cancelling the dialog aborts the request by its tag.
 */
package com.norrorix.mv.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ***************************************************
 * 从服务器请求站内信息的线程
 */
public class QueryDynamicApisThread implements android.content.DialogInterface.OnCancelListener {
    /**
     * The creation time is part of the tag, so separate instances normally get separate tags for
     * cancelTag.
     */
    private final String mTAG = QueryDynamicApisThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private DynamicApisCustomFilter mCustomFilter;
    private UploadDialog mWaitDialog;
    /**
     * Output object that JsonDataUtil fills in; the same instance is passed to the callback on
     * success.
     */
    private DynamicInterInfo mDynamicInfo = new DynamicInterInfo();

    public QueryDynamicApisThread(Context context, DynamicApisCustomFilter mCustomFilter, UploadDialog waitDialog) {
        super();
        this.mContext = context;
        this.mCustomFilter = mCustomFilter;
        // Without a dialog no cancel listener is registered, so the request cannot be aborted from
        // the UI.
        if (waitDialog != null) {
            this.mWaitDialog = waitDialog;
            this.mWaitDialog.setOnCancelListener(this);
        }
    }

    public void start() {

        final String url = "http://it.store.example:8080/jmtravel/json/querydynamicapis";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
        map.put("platform", "Android_MV - 1.0");
        map.put("version", "1");
        OkHttpUtils.post().url(url).params(map).
                tag(mTAG).
                build().execute(new com.norrorix.mv.store.utils.okhttp.callback.StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Skips all UI work and never calls the callback when the context is gone or
                // finishing; the context must be an Activity.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                Util.closeDialog(mWaitDialog);
                Util.toastDialogMessage(mContext, e.toString());
                mCustomFilter.queryDynamicApis(null);
            }

            @Override
            public void onResponse(String response) {
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A code of 0 counts as failure, and the server's msg text is shown. Any other
                    // code means a data array is expected.
                    if (code == 0) {
                        Util.closeDialog(mWaitDialog);
                        String msg = jsonObject.getString("msg");
                        Util.toastMessage(mContext, msg);
                        mCustomFilter.queryDynamicApis(null);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A negative result means the array could not be mapped; zero or more
                        // means mDynamicInfo was filled.
                        int res = JsonDataUtil.getIntance().jsonDynamicApiData(mContext, jsonArray, mDynamicInfo);
                        if (res < 0) {
                            Util.closeDialog(mWaitDialog);
                            mCustomFilter.queryDynamicApis(null);
                        } else {
                            mCustomFilter.queryDynamicApis(mDynamicInfo);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing code, msg or data, ends up here.
                    Util.closeDialog(mWaitDialog);
                    Util.toastDialogMessage(mContext, e.toString());
                    mCustomFilter.queryDynamicApis(null);
                }
            }
        });
    }

    public interface DynamicApisCustomFilter {
        void queryDynamicApis(DynamicInterInfo dynamicInfo);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The callback is not called here, so the caller gets no null result on cancel.
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
