/*
 * Sends the installed version to the server, then records whether an update exists and passes
 * download details to ApkCustomFilter. In one mode it also hands a server address from the reply
 * to ServiceHelper. The constructor reads versionCode and versionName from the PackageManager, and
 * start sends them with a fixed type parameter. mType decides the behaviour: 2 creates a
 * cancelable WaitDialog and toasts errors, server messages and up-to-date results, while 1 runs
 * silently and calls ServiceHelper. Results are persisted in DiyData under updatestate, apkPath
 * and apkSize.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.msg.ServiceHelper;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateThread implements DialogInterface.OnCancelListener {

    public static final String TAG = ApkUpdateThread.class.getSimpleName()+System.currentTimeMillis();

    private Context mContext;

    private int mVersionCode;

    private int mType;

    private String mVersionName = "";

    private WaitDialog mWaitDialog;

    private ApkCustomFilter mCustomFilter;

    public ApkUpdateThread(Context context,ApkCustomFilter filter,int type){
        mContext = context;
        mCustomFilter = filter;
        mType = type;

        // Only mode 2 gets a dialog. In mode 1 mWaitDialog stays null, so onAfter, onError and
        // onCancel find nothing to dismiss.
        if(type == 2) {
            mWaitDialog = new WaitDialog(context);
            mWaitDialog.setMessage(R.string.jm_check_update_dialog_str);
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(ApkUpdateThread.this);
        }
        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = pkgInfo.versionCode;
            mVersionName = pkgInfo.versionName == null ? "" : pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void start(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type","31");
        hashMap.put("version_code", String.valueOf(mVersionCode));
        hashMap.put("version_name", mVersionName);

        OkHttpUtils.get().url("http://www.mvstore.example:8080/jmcomicv2/v20/apk/check_version.json").params(hashMap).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                if(mWaitDialog != null){
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if(mType == 2 && mWaitDialog != null && mContext != null){
                    Util.toastMessage(mContext,R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject resultObj = new JSONObject(response);
                        int code = resultObj.getInt("code");
                        // Code 0 carries only a message, which is shown only in mode 2; any other
                        // code carries paths and version data.
                        if (code == 0) {
                            if (mType == 2) {
                                String msg = resultObj.getString("msg");
                                Util.toastMessage(mContext, msg);
                            }
                        } else {
                            JSONObject jsonObject = resultObj.getJSONObject("paths");
                            String serverip = jsonObject.getString("serverip");
                            // One specific address from the reply is replaced by a fixed
                            // alternative before it is used.
                            if(serverip.equals("203.0.113.10")){
                                serverip = "203.0.113.20";
                            }
                            int serverport = jsonObject.getInt("serverport");
                            if (mType == 1) {
                                // Only mode 1 calls ServiceHelper, passing the port converted to a
                                // string.
                                ServiceHelper.getIntance().isServiceStart(mContext,serverip,String.valueOf(serverport));
                            }
                            boolean has_new_version = resultObj.getBoolean("has_new_version");
                            if (has_new_version) {
                                // updatestate 1 is written before the remaining fields are read. A
                                // reply missing apk_size therefore leaves updatestate at 1, with
                                // no new apkPath or apkSize stored and no apkUpdate call.
                                DiyData.getIntance().insertIntegerData(mContext, "updatestate", 1);
                                String apkUrl = resultObj.getString("apk_url");
                                String apkMsg = resultObj.getString("apk_msg");
                                String viersionName = resultObj.getString("version_name");

                                long apk_Size = resultObj.getLong("apk_size");
                                DiyData.getIntance().insertStringData(mContext, "apkPath", apkUrl);
                                DiyData.getIntance().insertLongData(mContext, "apkSize", apk_Size);
                                mCustomFilter.apkUpdate(apkUrl, apkMsg, apk_Size,viersionName);
                            } else {
                                // An updatestate of 2 records that the server reported no newer
                                // version; the toast appears only in mode 2.
                                DiyData.getIntance().insertIntegerData(mContext, "updatestate", 2);
                                if(mType == 2) {
                                    Util.toastMessage(mContext,"已是最新");
                                }
                            }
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
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
