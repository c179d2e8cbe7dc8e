/*
 * Checks with the server whether a music track already exists. It sends the song metadata stored
 * by MusicDao, plus the song file name, to a URL the caller supplies. The caller owns the
 * UploadDialog; this class only installs itself as its cancel listener and dismisses it on failure
 * or cancel. On a positive reply the dialog stays open and the exist value goes to
 * DiyCustomFilter.checkMusicExist.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.upload.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMusicThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so the timestamp is taken once when the class loads and every instance shares this
     * tag. cancelTag therefore drops requests from all instances, not just this one.
     */
    public static final String TAG = CheckMusicThread.class.getSimpleName() + System.currentTimeMillis();
    private DiyCustomFilter mCustomFilter;
    private UploadDialog mUploadDialog;
    private Context mContext;
    private String mSongFileName;
    private String mURL;

    public CheckMusicThread(Context context, DiyCustomFilter customFilter, String songfilename, String url, UploadDialog uploadDialog) {
        mContext = context;
        mCustomFilter = customFilter;
        mSongFileName = songfilename;
        mURL = url;
        mUploadDialog = uploadDialog;
        // Replaces any cancel listener the caller had set on this dialog.
        mUploadDialog.setOnCancelListener(this);
    }

    public void start() {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The stored metadata is read when start runs, not at construction, so changes made in
        // between are sent.
        MusicInfo musicInfo = MusicDao.getInstan(mContext).getMusicInfo();
        hashMap.put("songname", musicInfo.songname);
        hashMap.put("ycname", musicInfo.ycname);
        hashMap.put("fcname", musicInfo.fcname);
        hashMap.put("songfilename", mSongFileName);

        OkHttpUtils.get().url(mURL).params(hashMap).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Skips the toast once onCancel or an earlier failure has cleared the dialog.
                if (mUploadDialog != null) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Nothing at all happens when the context is null.
                    if(mContext!=null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("code");
                        // Code 0 is a refusal: the dialog closes and the server's msg is shown.
                        // Any other code passes the integer exist field on, and the dialog stays
                        // shown.
                        if (state == 0) {
                            dismissDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            mCustomFilter.checkMusicExist(jsonObject.getInt("exist"));
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure or missing key closes the dialog and shows the exception
                    // text.
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * Nulling the field makes repeat calls from error, parse failure and cancel harmless.
     */
    private void dismissDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }
}
