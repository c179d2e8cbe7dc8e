/*
 * Deletes a chapter on the server for the logged-in user, then tells ChapterCustomFilter which
 * list position to remove once the server accepts. A cancelable WaitDialog shows progress. onAfter
 * or onCancel dismisses it and nulls the field, and onCancel also drops the request by its tag.
 * The position is only stored and passed back; it is never sent to the server.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChapterThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so the timestamp is taken once per class load. All instances share the tag, and a
     * cancel drops every delete still pending.
     */
    public static final String TAG = DeleteChapterThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private WaitDialog mWaitDialog;
    private ChapterCustomFilter mCustomFilter;
    private int mChapterId;
    /**
     * An index into the caller's list, returned untouched to deleteChapterSuccess and not checked
     * against anything here.
     */
    private int mPosition;

    public DeleteChapterThread(Context context, ChapterCustomFilter customFilter, int chapterId, int position) {
        mContext = context;
        mCustomFilter = customFilter;
        mChapterId = chapterId;
        mPosition = position;
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("chapterid", mChapterId + "");
        // The login uid is read when the request starts, defaulting to 0 if none is stored.
        hashMap.put("loginuid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0) + "");
        OkHttpUtils.get().url("http://api.example:8080/app_server/JMApi/ChapterDeleteAction_deleteChapter").params(hashMap).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // After a user cancel mWaitDialog is null, so no error toast is shown for the
                // aborted call.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int status_str = jsonObject.getInt("code");
                        // Code 0 is a refusal, and only the server message is shown. Any other
                        // code counts as deleted, and no further fields are read.
                        if (status_str == 0) {
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            mCustomFilter.deleteChapterSuccess(mPosition);
                        }

                    }
                } catch (JSONException e) {
                    // A bad reply is only logged, so the filter is not called and the user sees no
                    // message.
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
