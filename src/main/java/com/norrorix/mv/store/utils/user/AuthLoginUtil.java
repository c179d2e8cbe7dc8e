/*
 * Starts QQ, WeChat and Weibo logins through their SDKs and hands each result to the
 * AuthCustomFilter the caller supplies. initSdk must run first, because it builds all three SDK
 * objects and stores the filter; the context must be an Activity, since initSdk and qqAuth cast it
 * to one. The host Activity forwards its results through onActivityResult. QQ results then reach
 * BaseUiListener and Weibo results reach AuthListener, and each calls the filter with its own
 * fromType. The WeChat path here only sends the request and reports, through mHandler, when
 * sending fails.
 */
package com.norrorix.mv.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthLoginUtil {

    private Context mContext;
    private Tencent mTencent;
    private IWXAPI mIwxapi;
    private SsoHandler mSsoHandler;
    private AuthCustomFilter mCustomFilter;

    /**
     * Runs the result of wxAuth's background sendReq call. msg.obj must be a non-null Boolean,
     * because the cast unboxes it, and false shows the jm_share_installe_wx_str toast.
     */
    private Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!(Boolean) msg.obj) {
                Util.toastMessage(mContext, R.string.jm_share_installe_wx_str);
            }
        }

    };

    /**
     * The context is kept for toasts and SDK calls. A non-Activity context fails later with
     * ClassCastException in initSdk or qqAuth.
     */
    public AuthLoginUtil(Context context){
        this.mContext=context;
    }

    /**
     * Call this before wxAuth, qqAuth, wbAuth or onActivityResult's QQ branch, which dereference
     * the fields set here. The filter stored here is what both listeners report to.
     */
    public void initSdk(AuthCustomFilter customFilter){
        mCustomFilter=customFilter;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        mIwxapi = WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID" );
        // Registering the app id lets the WeChat client accept requests sent from this app.
        mIwxapi.registerApp("YOUR_WX_APP_ID");
        mSsoHandler=new SsoHandler((Activity) mContext);
    }


    /**
     * The request is sent on a new thread, and its Boolean result is posted back to mHandler so
     * the toast is shown there.
     */
    public void wxAuth(){
        new Thread() {
            public void run() {
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.norrorix.mv.store";
                // Prefixing the current millis gives each request its own transaction id, e.g. 123
                // gives "123com.norrorix.mv.store".
                req.transaction = System.currentTimeMillis() + "com.norrorix.mv.store";
                Message msg = Message.obtain();
                msg.obj = mIwxapi.sendReq(req);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public void qqAuth(){
        if (mTencent.isSessionValid()) {
            mTencent.logout(mContext);
        }
        // An existing valid session is logged out first so that login always runs a fresh
        // authorization and the listener gets a new openid and token.
        mTencent.login((Activity)mContext, "all", new BaseUiListener());
    }

    public void wbAuth(){
        mSsoHandler.authorize(new AuthListener());
    }

    public void onActivityResult(int requestCode, int resultCode,Intent data){
        // QQ login result
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                mTencent.handleLoginData(data,  new BaseUiListener());
            }
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Passes results only to the Weibo handler. It does nothing if initSdk has not created it yet.
     */
    public void weiboLoginCallback(int requestCode, int resultCode,Intent data){
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Handles QQ results. onComplete reads "openid" from the response JSON. If that key is
     * missing, the JSONException is only printed and the filter is never called. A cancel does
     * nothing.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                mCustomFilter.onComplete(obj.getString("openid"),mTencent.getQQToken(),null,null,2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError arg0) {
            Util.toastMessage(mContext, arg0.errorMessage);
        }
    }

    /**
     * Receives a finished login. Fields that a platform does not use arrive null. fromType 2 comes
     * from QQ, with openId and qqToken set. fromType 3 comes from Weibo, with the token string in
     * openId and weiboToken set. Both callers pass accessCode as null.
     */
    public interface AuthCustomFilter{
        void onComplete(String openId,QQToken qqToken,String accessCode,Oauth2AccessToken weiboToken,int fromType);
    }

    public class AuthListener implements WbAuthListener {
        @Override
        public void onSuccess(Oauth2AccessToken mAccessToken) {
            // The filter is notified first, and only then is the Weibo token saved through
            // AccessTokenKeeper. So an exception thrown by the filter means the token is not
            // saved.
            mCustomFilter.onComplete(mAccessToken.getToken(),null,null,mAccessToken,3);
            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
        }
        @Override
        public void cancel() {

        }
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Util.toastMessage(mContext, errorMessage.getErrorMessage());
        }
    }

}
