/*
 * Drives sign-in through QQ, Sina Weibo and WeChat, and reports each result to a BindCustomFilter.
 * initSDK must run before any login method, because qqLogin, sinaLogin and weiXinLogin use the SDK
 * handles it creates. QQ and Weibo finish through activity results, so the host Activity must pass
 * its onActivityResult calls here. The listeners then call the filter's onComplete with type 1 for
 * QQ or 3 for Weibo. The WeChat request is sent on a worker thread, and mHandler closes the wait
 * dialog afterwards.
 */
package com.norrorix.mv.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.customfilter.BindCustomFilter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BindHelper {

	/**
	 * initSDK and qqLogin cast this to Activity, so it must be an Activity when they run.
	 */
	private Context mContext;
	private BindCustomFilter mCustomFilter;

	public Tencent mTencent;
	public IWXAPI mWxApi;
	public SsoHandler mSsoHandler;
	private WaitDialog mWaitDialog;

	public BindHelper(Context context,BindCustomFilter customFilter) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
	}

	public void initSDK() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				mContext.getApplicationContext());
		mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// 新浪微博
		WeiboAuth mWeiboAuth = new WeiboAuth(mContext, "YOUR_SINA_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// SsoHandler needs an Activity, so a plain Context fails here with a ClassCastException.
		mSsoHandler = new SsoHandler((Activity) mContext, mWeiboAuth);
	}

	public void qqLogin() {
		if (mTencent.isSessionValid()) {
			mTencent.logout(mContext);
		}
		mTencent.login(((Activity) mContext), "all", new BaseUiListener());
	}

	public void sinaLogin() {
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * Only requestCode 10100 with resultCode 10101 goes to Tencent. Every result, that one
	 * included, is also offered to the Weibo SsoHandler, which stays null until initSDK runs.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		// QQ 登录回调
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				mTencent.handleLoginData(data, new BaseUiListener());
			}
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void weiXinLogin() {
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
		mWaitDialog.setCancelable(false);

		// The request is built and sent off the calling thread. The boolean from sendReq travels
		// in msg.obj, but mHandler reads neither it nor msg.what.
		new Thread(){
			public void run() {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "com.norrorix.mv.store";
				// The current milliseconds followed by the package name, e.g.
				// "1234com.norrorix.mv.store".
				req.transaction = System.currentTimeMillis()+"com.norrorix.mv.store";
				Message msg = Message.obtain();
				msg.what = 0x01;
				msg.obj = mWxApi.sendReq(req);
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/** 登录以后的数据处理 **/
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				// The response text must parse as a JSON object that holds openid. Otherwise the
				// JSONException is printed and the filter is never called.
				JSONObject jsonObject = new JSONObject(response.toString());
				mCustomFilter.onComplete(1, jsonObject.getString("openid"), mTencent.getQQToken(), null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Errors and cancellation make no filter callback, so callers hear nothing in those cases.
		 */
		@Override
		public void onError(UiError arg0) {

		}

		@Override
		public void onCancel() {

		}
	}

	public class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// Weibo passes the token string in the second slot and the parsed Oauth2AccessToken
			// last, leaving the QQ token slot null.
			mCustomFilter.onComplete(3, mAccessToken.getToken(),null, null, mAccessToken);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

	/**
	 * The no-argument Handler constructor ties this to the looper of the thread that constructs
	 * BindHelper. Clearing mWaitDialog keeps a second message from dismissing it again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		};
	};

}
