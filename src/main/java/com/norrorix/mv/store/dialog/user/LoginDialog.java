/*
 * Shows a non-cancellable login chooser offering WeChat, QQ, Weibo or an existing account. Each
 * constructor registers a local receiver that forwards "action.weiboCallback" results to
 * AuthLoginUtil. The current dialog is published in the static mIntance, which initUI sets and
 * closeDialog clears. SDK success arrives in onComplete, which starts AuthLoginThread with this
 * object as its callback. loginSuccess stores the user, closes the dialog, and then notifies the
 * optional mFilter.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserLoginByNumberActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.thread.user.AuthLoginThread;
import com.norrorix.mv.store.utils.user.AuthLoginUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

//登录弹框
public class LoginDialog implements View.OnClickListener,AuthLoginUtil.AuthCustomFilter,AuthLoginThread.LoginCustomFilter{
	/**
	 * initUI sets this on each build and closeDialog nulls it, so getIntance returns null after
	 * any close.
	 */
	public static LoginDialog mIntance;
	
	private AuthLoginUtil mAuthLoginUtil;
	
	private Context mContext;
	private AlertDialog mAlertDialog;
	
	String TAG = "trh"+this.getClass().getSimpleName();
	private ImageView mHelp_Img;
	private ImageView mClose_Img;
	
	private LinearLayout mWx_View;//微信登录
	private LinearLayout mQQ_View;//QQ登录
	private LinearLayout mWb_View;//微博登录
	
	private LinearLayout mExistLoginAccount_View;//已有账号登录
	
	/**
	 * Null when the one-argument constructor is used, in which case loginSuccess only stores the
	 * user and closes.
	 */
	private AuthLoginThread.LoginCustomFilter mFilter;//登录回调
	
	private boolean isFirst = true;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered; the request and result codes default to 0 when
			// missing, and the wrapped Intent may be null.
			if (intent.getAction().equals("action.weiboCallback")) {

				int requestCode = intent.getIntExtra("requestCode", 0);
				int resultCode = intent.getIntExtra("resultCode", 0);
				Intent data = intent.getParcelableExtra("data");

				if (mAuthLoginUtil != null) {
					mAuthLoginUtil.weiboLoginCallback(requestCode, resultCode,
							data);
				}
			}
		}
	};
	
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFiler = new IntentFilter();
	/**
	 * Ensures the receiver is unregistered at most once, even though closeDialog can run several
	 * times, for example from loginSuccess and from the close button.
	 */
	private boolean isRegistered = false;
	
	public LoginDialog(Context context){
		this.mContext = context;
		
		intentFiler.addAction("action.weiboCallback");
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// The receiver is registered before the dialog is shown, so a Weibo result delivered while
		// the dialog is open reaches weiboLoginCallback.
		broadcastManager.registerReceiver(broadcastReceiver, intentFiler);
		isRegistered = true;

		
		this.mAlertDialog = new AlertDialog.Builder(mContext).create();
		this.mAlertDialog.setCancelable(false);				 //设置是否可以通过点击Back键取消
		this.mAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog 
		this.mAlertDialog.show();
		
		initSDk();
		initUI();
		addEventListener();
	}
	
	public LoginDialog(Context context,AuthLoginThread.LoginCustomFilter filter){
		this.mContext = context;
		this.mFilter = filter;
		
		intentFiler.addAction("action.weiboCallback");
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		broadcastManager.registerReceiver(broadcastReceiver, intentFiler);
		isRegistered = true;
		
		this.mAlertDialog = new AlertDialog.Builder(mContext).create();
		this.mAlertDialog.setCancelable(false);				 //设置是否可以通过点击Back键取消
		this.mAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog 
		
		this.mAlertDialog.show();
		
		initSDk();
		initUI();
		addEventListener();
	}
	
	public static LoginDialog getIntance(){
		return mIntance;
	}
	
	private void initSDk(){
		mAuthLoginUtil = new AuthLoginUtil(mContext);
		// The SDK helper receives this object as its auth callback, so successful authorisation
		// returns through onComplete.
		mAuthLoginUtil.initSdk(this);
	}
	
	private void initUI(){
		// mIntance is published here, so both constructors and the rebuild in showDialog set it.
		mIntance = this;
		Window window = this.mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_login);
		
		mHelp_Img = (ImageView) window.findViewById(R.id.help_img);
		mClose_Img = (ImageView) window.findViewById(R.id.close_img);
		
		mWx_View = (LinearLayout) window.findViewById(R.id.wx_view);
		mQQ_View = (LinearLayout) window.findViewById(R.id.qq_view);
		mWb_View = (LinearLayout) window.findViewById(R.id.wb_view);
		
		mExistLoginAccount_View = (LinearLayout) window.findViewById(R.id.existloginaccount_view);
	}
	
	private void addEventListener(){
		mHelp_Img.setOnClickListener(this);
		mClose_Img.setOnClickListener(this);
		
		mWx_View.setOnClickListener(this);
		mQQ_View.setOnClickListener(this);
		mWb_View.setOnClickListener(this);
		
		mExistLoginAccount_View.setOnClickListener(this);
	}

	public void closeDialog(){
		if(this.mAlertDialog != null && this.mAlertDialog.isShowing()){
			this.mAlertDialog.dismiss();
		}
		// mAlertDialog is kept after dismissal, so isShown reports false and showDialog re-shows
		// the same window.
		mIntance = null;
		if (isRegistered) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
			isRegistered = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.existloginaccount_view://已有其他账号登录
			// Closing first clears mIntance and the receiver; the caller's callback is then handed
			// to the next screen through its static field before that screen starts.
			closeDialog();
			UserLoginByNumberActivity.mFilter = mFilter;
			mContext.startActivity(new Intent(mContext,UserLoginByNumberActivity.class));
			Util.openActivity(mContext);
			break;
		case R.id.help_img:
			WebUrlActivity.Goto(mContext,R.string.jm_help_str, "http://www.help.example:8889/startly.html");
			break;
		case R.id.close_img:
			closeDialog();
			break;
		case R.id.wx_view://微信
			mAuthLoginUtil.wxAuth();
			break;
		case R.id.wb_view://微博
			mAuthLoginUtil.wbAuth();
			break;
		case R.id.qq_view://QQ
			mAuthLoginUtil.qqAuth();
			break;
		default:
			break;
		}
	}
	
	 @Override
	    public void onComplete(final String openId,final QQToken qqToken, final String weixinToken,final Oauth2AccessToken wbAccessToken,final int fromType) {
	        //三方SDK认证成功
	        new AuthLoginThread(mContext,this,openId,weixinToken,qqToken,wbAccessToken,null,null,fromType).start();
	    }

	    @Override
	    public void loginSuccess(UserInfo userInfo) {
	        //登陆成功
	    	UserDao.getInstan(mContext).insertUser(userInfo);
	        closeDialog();
	        if(mFilter != null){
	        	mFilter.loginSuccess(userInfo);
	        }
	    }
	    
	    public boolean  isShown(){
	        if(mAlertDialog==null){
	            return false;
	        }
	        return mAlertDialog.isShowing();
	    }
	    
	    /**
	     * The first branch rebuilds the SDK, views and listeners. Re-showing an existing dialog
	     * does neither of these things, and it does not re-register the Weibo receiver or set
	     * mIntance.
	     */
	    public void showDialog(){
	        if(mAlertDialog==null){
	            this.mAlertDialog = new AlertDialog.Builder(mContext).create();
	    		this.mAlertDialog.setCancelable(false);				 //设置是否可以通过点击Back键取消
	    		this.mAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog 
	    		this.mAlertDialog.show();
	    		
	    		initSDk();
	    		initUI();
	    		addEventListener();
	        }else{
	            if(!mAlertDialog.isShowing()){
	                mAlertDialog.show();
	            }
	        }
	    }
}
