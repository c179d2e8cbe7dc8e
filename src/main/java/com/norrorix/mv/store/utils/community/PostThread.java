/*
 * Publishes a new article in a theme: start sends one tagged GET request with the title, content,
 * images and mentioned users, and on success calls PostCustomFilter.postSuccess. The wait dialog
 * comes from the caller and may be null; when present it is made cancelable and tied to onCancel,
 * which dismisses it and cancels requests carrying TAG. onAfter dismisses it once the request ends
 * either way.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.PostCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PostThread implements  DialogInterface.OnCancelListener{

    private Context context;
    private WaitDialog waitDialog;
    private PostCustomFilter customFilter;
    private String themeartitle, themearcontent, themearimgs, themereplyatuids, themereplyatnames;
    private int themeid;
    /**
     * Static, so one tag is shared by all instances; a cancel from one post also cancels any other
     * pending post.
     */
    public static final String TAG = PostThread.class.getSimpleName()+ System.currentTimeMillis();
    /**
     * With a null waitDialog no cancel hook is set, and onError shows no toast.
     */
    public PostThread(Context context, PostCustomFilter customFilter, String themeartitle, String themearcontent, int themeid, String themearimgs, String themereplyatuids, String themereplyatnames, WaitDialog waitDialog) {
        this.context = context;
        this.customFilter = customFilter;
        this.themeartitle = themeartitle;
        this.themearcontent = themearcontent;
        this.themeid = themeid;
        this.themearimgs = themearimgs;
        this.themereplyatuids = themereplyatuids;
        this.themereplyatnames = themereplyatnames;
        this.waitDialog = waitDialog;
        if (this.waitDialog != null) {
            this.waitDialog.setCancelable(true);
            this.waitDialog.setOnCancelListener(this);
        }

    }

    public void start() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "2011");
            params.put("themeid", themeid+"");
            // The logged-in user id comes from DiyData under loginUid, defaulting to 0.
            params.put("loginuid", DiyData.getIntance().getIntegerData(context, "loginUid", 0)+"");
            params.put("themeartitle", themeartitle);
            params.put("themearcontent", themearcontent);
            params.put("themearimgs", themearimgs);
            params.put("themereplyatuids", themereplyatuids);
            // themereplyatnames must not be null, since getBytes is called on it before the
            // request is built; an UnsupportedEncodingException also skips the request and lands
            // in the catch below.
            params.put("themereplyatunames", new String(themereplyatnames.getBytes("utf-8")));
            OkHttpUtils.get().url("http://www.app.example:8080/jmcomicv2/v20/appclient/generalmanage.json").params(params).tag(TAG).build().execute(new StringCallback() {
                @Override
                public void onResponse(String s) {
                    try {
                        if (context != null) {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Code 0 shows the server's msg as a refusal; any other code counts as
                            // success, shows 发布成功 and calls postSuccess.
                            if (code == 0) {
                                Util.toastMessage(context, jsonObject.getString("msg"));
                            } else {
                                Util.toastMessage(context, "发布成功");
                                customFilter.postSuccess();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    if (waitDialog != null && context != null) {
                        Util.toastMessage(context, R.string.jm_net_is_not_connect_str);
                    }

                }

                @Override
                public void onAfter() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }

                }
            });
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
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
