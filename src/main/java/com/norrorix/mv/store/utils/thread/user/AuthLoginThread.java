/*
 * Logs a user in by one of four routes picked by fromType, then, when the server's profile has no
 * usable avatar, fills the profile from the login platform, downloads the avatar and runs a
 * dynamic-API query before handing over to the caller. The path is start, then getWxUserInfo,
 * getQQUserInfo or RequestListenerImpl, then SimpleImageLoadingListenerImpl, then
 * queryDynamicApis, which ends in loginSuccess or UpdateUserThread. The asynchronous steps share
 * mUserInfo, mFile and mWaitDialog, so each step builds on the fields the previous one wrote.
 * Every OkHttp request carries mTAG, so cancelling the wait dialog drops them all.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方或账号登录
 */
public class AuthLoginThread implements DialogInterface.OnCancelListener,
        QueryDynamicApisThread.DynamicApisCustomFilter{

    /**
     * Cast to Activity in the callbacks, so it must be an Activity.
     */
    private Context mContext;
    private LoginCustomFilter mCustomFilter;
    private WaitDialog mWaitDialog;
    /**
     * mOpenId is sent for types 1 to 3 and account and password for type 4; mWxAccessToken is read
     * only by getWxUserInfo.
     */
    private String mOpenId, mWxAccessToken, mAccount, mPassword;
    /**
     * Used only by getQQUserInfo to build the QQ profile request.
     */
    private QQToken mToken;
    private Oauth2AccessToken mAccessToken;
    private DisplayImageOptions mOptions;
    /**
     * A single instance that the server login fills first and the platform profile then overwrites
     * field by field; it is what every success path reports.
     */
    private UserInfo mUserInfo = new UserInfo();
    /**
     * Set only when an avatar bitmap is saved; until then it is null when passed to
     * UpdateUserThread.
     */
    private File mFile;
    /**
     * The timestamp suffix gives each instance its own tag unless two are created in the same
     * millisecond, so cancelTag drops only this login's requests.
     */
    private String mTAG = AuthLoginThread.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 1, 2, 3 or 4 selects the login endpoint and the profile source; any other value leaves the
     * URL empty.
     */
    private int mFromType;

    public AuthLoginThread(Context context, LoginCustomFilter customFilter,
                           String openId, String wxAccessToken, QQToken token, Oauth2AccessToken accessToken,
                           String account, String password, int fromType) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mOpenId = openId;
        this.mWxAccessToken = wxAccessToken;
        this.mToken = token;
        this.mAccessToken = accessToken;
        this.mAccount = account;
        this.mPassword = password;
        this.mFromType = fromType;
        // Display options reused for every avatar download on this login.
        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    /**
     * Posts the common parameters from Util.getMap plus the route's id fields. The response then
     * decides whether the login finishes at once or moves on to the platform profile.
     */
    public void start() {
        HashMap<String, String> entries = Util.getMap(mContext);
        String url = "";
        if (mFromType == 1) {
            url = "http://api.server.example:8080/jmtravel/json/loginbywx";
            entries.put("wxid", mOpenId);
        } else if (mFromType == 2) {
            url = "http://api.server.example:8080/jmtravel/json/loginbyqq";
            entries.put("qqid", mOpenId);
        } else if (mFromType == 3) {
            url = "http://api.server.example:8080/jmtravel/json/loginbywb";
            entries.put("wbid", mOpenId);
        } else if (mFromType == 4) {
            url = "http://api.server.example:8080/jmtravel/json/loginbyaccount";
            entries.put("account", mAccount);
            entries.put("password", mPassword);
        }
        OkHttpUtils.post().url(url).params(entries).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // The dialog is created just before the request goes out; because it is cancelable
                // and points back to this object, cancelling it runs onCancel.
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_login_loading_dialog_str);
                mWaitDialog.setCancelable(true);
                mWaitDialog.setOnCancelListener(AuthLoginThread.this);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Nothing is done once the Activity is finishing, and the error is shown only if
                // onBefore has created the dialog.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    if(mWaitDialog != null) {
                        Util.closeDialog(mWaitDialog);
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A code of 0 means the server refused the login and its msg is shown; any
                        // other code is taken as success and data is parsed.
                        if (jsonObject.getInt("code") == 0) {
                            Util.closeDialog(mWaitDialog);
                            Util.toastDialogMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // jsonUserData writes the user into mUserInfo; a negative id means no
                            // user could be read, so the dialog closes with no message and no
                            // callback.
                            final int userId = JsonDataUtil.getIntance().jsonUserData(mContext,
                                    jsonArray, mUserInfo, 1);
                            if (userId < 0) {
                                Util.closeDialog(mWaitDialog);
                                return;
                            }
                            // The user is stored and marked as logged in before any platform call,
                            // so the login holds even if the profile fetch later fails.
                            UserDao.getInstan(mContext).insertUser(mUserInfo);
                            Util.setLoginUserId(mContext, mUserInfo.mUserId);
                            Util.setLoginUserName(mContext, mUserInfo.mName);

                            // No usable avatar yet: fetch the profile from the login platform
                            if (mUserInfo.mAvatarImage.length() == 0
                                    || mUserInfo.mAvatarImage.endsWith(File.separator)) {
                                // An avatar counts as missing when it is empty or ends with the
                                // separator, e.g. "/avatars/"; type 4 has no platform to ask and
                                // reports success at once.
                                if (mFromType == 1) {
                                    getWxUserInfo();
                                } else if (mFromType == 2) {
                                    getQQUserInfo();
                                } else if (mFromType == 3) {
                                    // The Weibo route refreshes the token, and RequestListenerImpl
                                    // receives the profile JSON.
                                    AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", mContext,
                                            new RequestListenerImpl());
                                } else if (mFromType == 4) {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                }
                            } else {
                                // Whether or not a password came back, the dialog is closed and
                                // the caller gets the server's profile unchanged.
                                if (mUserInfo.mPassword.length() == 0) {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                } else {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON or lacks code, msg or data.
                        Util.closeDialog(mWaitDialog);
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Calls the WeChat userinfo endpoint with the stored access token and open id, then copies its
     * fields into mUserInfo.
     */
    private void getWxUserInfo() {
        HashMap<String, String> entries = Util.getMap(mContext);
        entries.put("access_token", mWxAccessToken);
        entries.put("openid", mOpenId);
        OkHttpUtils.get().url("https://api.weixin.qq.com/sns/userinfo").params(entries).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (mContext != null && mWaitDialog != null) {
                    loginSuccessByError(e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Each field has its own try, so a missing key blanks only that field
                        // instead of aborting the profile.
                        mUserInfo.mName = jsonObject.getString("nickname");
                    } catch (JSONException e1) {
                        mUserInfo.mName = "";
                    }

                    try {
                        // A sex of 1 maps to the male string; any other number, 0 included, maps
                        // to the female string.
                        mUserInfo.mSex = jsonObject.getInt("sex") == 1 ? mContext
                                .getString(R.string.jm_male_str) : mContext
                                .getString(R.string.jm_female_str);
                    } catch (JSONException e1) {
                        mUserInfo.mSex = "";
                    }
                    try {
                        mUserInfo.mAddress = jsonObject.getString("province") + " " + jsonObject.getString("city");
                    } catch (JSONException e1) {
                        mUserInfo.mAddress = "";
                    }
                    try {
                        mUserInfo.mAvatarImage = jsonObject.getString("headimgurl");
                    } catch (JSONException e1) {
                        mUserInfo.mAvatarImage = "";
                    }
                    // With an unusable avatar URL the download is skipped and the chain goes
                    // straight to the dynamic query, leaving mFile null.
                    if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                        new QueryDynamicApisThread(mContext, AuthLoginThread.this, null).start();
                    } else {
                        ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage,
                                mOptions, new SimpleImageLoadingListenerImpl());
                    }
                } catch (JSONException e) {
                    // The server login has already succeeded, so a bad profile body still ends in
                    // loginSuccess with the server's data.
                    loginSuccessByError(e.toString());
                }
            }
        });
    }

    private void getQQUserInfo() {
        // Fully qualified because the project's own UserInfo bean has the same simple name.
        com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(mContext, mToken);
        qqUserInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                loginSuccessByError(arg0.toString());
            }

            @Override
            public void onComplete(Object arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.toString());
                    try {
                        mUserInfo.mName = jsonObject.getString("nickname");
                    } catch (JSONException e1) {
                        mUserInfo.mName = "";
                    }
                    try {
                        // Kept as QQ sends it, unlike the WeChat and Weibo paths, which map gender
                        // to the app's string resources.
                        mUserInfo.mSex = jsonObject.getString("gender");
                    } catch (JSONException e1) {
                        mUserInfo.mSex = "";
                    }
                    try {
                        mUserInfo.mAddress = jsonObject.getString("province") + " "
                                + jsonObject.getString("city");
                    } catch (JSONException e1) {
                        mUserInfo.mAddress = "";
                    }
                    try {
                        mUserInfo.mAvatarImage = jsonObject.getString("figureurl_qq_2");
                    } catch (JSONException e1) {
                        mUserInfo.mAvatarImage = "";
                    }

                    if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                        new QueryDynamicApisThread(mContext, AuthLoginThread.this, null).start();
                    } else {
                        ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage,
                                mOptions, new SimpleImageLoadingListenerImpl());
                    }
                } catch (JSONException e) {
                    loginSuccessByError(e.toString());
                }
            }

            @Override
            public void onCancel() {
                // A cancelled QQ request closes the dialog but makes no loginSuccess call.
                Util.closeDialog(mWaitDialog);
            }
        });
    }

    /**
     * Receives the Weibo profile after the token refresh and feeds it into the same avatar and
     * dynamic-query chain as the other platforms.
     */
    private class RequestListenerImpl implements RequestListener {
        @Override
        public void onComplete(String response) {
            // An empty response takes neither branch, so no callback is made from here.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        mUserInfo.mAddress = jsonObject.getString("location");
                    } catch (JSONException e1) {
                        mUserInfo.mAddress = "";
                    }
                    try {
                        mUserInfo.mName = jsonObject.getString("screen_name");
                    } catch (JSONException e1) {
                        mUserInfo.mName = "";
                    }
                    try {
                        // "m" maps to the male string; any other gender value maps to the female
                        // string.
                        mUserInfo.mSex = jsonObject.getString("gender").equals("m") ? mContext
                                .getString(R.string.jm_male_str) : mContext
                                .getString(R.string.jm_female_str);
                    } catch (JSONException e1) {
                        mUserInfo.mSex = "";
                    }
                    try {
                        mUserInfo.mAvatarImage = jsonObject.getString("avatar_large");
                    } catch (JSONException e1) {
                        mUserInfo.mAvatarImage = "";
                    }
                    if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                        // On this path the user is saved again, with the Weibo fields, before the
                        // dynamic query runs.
                        UserDao.getInstan(mContext).insertUser(mUserInfo);
                        new QueryDynamicApisThread(mContext, AuthLoginThread.this, null).start();
                    } else {
                        ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage,
                                mOptions, new SimpleImageLoadingListenerImpl());
                    }
                } catch (JSONException e) {
                    loginSuccessByError(e.toString());
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            // Any SDK failure still reports login success with the data already stored.
            loginSuccessByError(arg0.toString());
        }
    }

    /**
     * Closes the dialog and shows the error, yet still calls loginSuccess, because the server
     * login before it already went through.
     */
    private void loginSuccessByError(String text) {
        Util.closeDialog(mWaitDialog);
        Util.toastDialogMessage(mContext, text);
        mCustomFilter.loginSuccess(mUserInfo);
    }

    /**
     * Saves the downloaded avatar to the cache directory and then starts the dynamic query.
     */
    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                String avatarPath = FileUtil.getIntance().getCachePath(mContext);
                FileUtil.getIntance().saveBitmapToLocal(loadedImage, avatarPath, "headimage.png", 0);
                // The path is joined by plain concatenation, so it names the saved file only if
                // getCachePath returns a path ending with a separator.
                mFile = new File(avatarPath + "headimage.png");
            }
            // Runs even when the bitmap is null; mFile then stays null.
            new QueryDynamicApisThread(mContext, AuthLoginThread.this, null).start();
        }
    }

    /**
     * Called once per login on success and also after platform errors, always with mUserInfo.
     */
    public interface LoginCustomFilter {
        void loginSuccess(UserInfo userInfo);
    }

    /**
     * Closes the dialog and cancels every OkHttp request tagged mTAG; calls made through the
     * platform SDKs or the image loader are not tagged.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    public void queryDynamicApis(DynamicInterInfo dynamicInfo) {
        if (dynamicInfo == null) {
            Util.closeDialog(mWaitDialog);
            mCustomFilter.loginSuccess(mUserInfo);
        } else {
            UserDao.getInstan(mContext).insertUser(mUserInfo);
            new UpdateUserThread(mContext, mCustomFilter, mFile, mUserInfo,
                    dynamicInfo, "", "", mWaitDialog).start();
        }
    }
}
