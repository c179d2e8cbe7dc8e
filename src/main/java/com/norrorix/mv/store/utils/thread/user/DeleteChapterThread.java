/*
 * Deletes one chapter (sent as workid) while a non-cancelable wait dialog is up, then reports the
 * list position back through OneIntFilter on success. The position is never sent to the server; it
 * only tells the caller which row to update. A refusal or error shows a toast and makes no
 * callback.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChapterThread {

    private OneIntFilter mCustomFilter;
    private int mChapterId, mPosition;
    private WaitDialog mWaitDialog;
    private Context mContext;

    public DeleteChapterThread(Context context, OneIntFilter customFilter, int chapterId, int position) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mChapterId = chapterId;
        this.mPosition = position;
    }

    public void start() {
        // Built from an empty map rather than Util.getMap, so only these four fields are sent.
        HashMap<String, String> entries = new HashMap<String, String>();
        entries.put("workid", String.valueOf(mChapterId));
        // The logged-in user's id goes with the request alongside the chapter id.
        entries.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
        entries.put("platform", "Android_MV - 1.0");
        entries.put("version", "1");

        OkHttpUtils.post().url("http://api.server.example:8080/jmtravel/json/deletework").params(entries).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_delete_chapter_loading_dialog_str);
                // Not cancelable and the request has no tag, so it always runs until a response or
                // an error arrives.
                mWaitDialog.setCancelable(false);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The error is shown only while the Activity is alive and after onBefore has
                // created the dialog.
                if (mContext != null && !((Activity) mContext).isFinishing() && mWaitDialog != null) {
                    Util.closeDialog(mWaitDialog);
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        // Closed before parsing, so the dialog also goes away when the body is not
                        // valid JSON.
                        Util.closeDialog(mWaitDialog);
                        JSONObject jsonObject = new JSONObject(response);
                        // A code of 0 is a refusal and the server's msg is shown; any other code
                        // counts as deleted.
                        if (jsonObject.getInt("code") == 0) {
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            Util.toastMessage(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.jm_delete_success_str));
                            // Passes back the position given to the constructor, not the chapter
                            // id, e.g. 3 for the fourth row.
                            mCustomFilter.oneIntFilter(mPosition);
                        }
                    } catch (JSONException e) {
                        Util.toastMessage(mContext, e.toString());
                    }
                }
            }
        });
    }
}
