/*
 * Screen for linking the logged-in account to QQ, WeiXin and Sina logins. It loads the current
 * user's record to label the rows and passes login clicks to BindHelper. Results come back through
 * the BindCustomFilter callbacks: onComplete starts a BindThread, and bindSuccess relabels the row
 * for its type (1 QQ, 2 WeiXin, 3 Sina). WeiXin results arrive through DiyData storage instead of
 * a callback, so onResume checks and clears the stored openid and token each time the screen
 * returns.
 */
package com.norrorix.mv.store.a.user;

import com.norrorix.mv.store.utils.Util;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.BindThread;
import com.norrorix.mv.store.utils.customfilter.BindCustomFilter;
import com.norrorix.mv.store.utils.user.BindHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * Description:账号绑定界面
 * 
 * 
 */
public class BindActivity extends Activity implements View.OnClickListener,
		BindCustomFilter {
	/* UI */
	private RelativeLayout mBack_View;
	private LinearLayout mQQ_View;
	private LinearLayout mWeiXin_View;
	private LinearLayout mSina_View;
	private TextView mQQ_Text;
	private TextView mWeiXin_Text;
	private TextView mSina_Text;

	
	/* 辅助类 */
	private BindHelper mBindHelper;
	/* 数据 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Set to 1 while a QQ login is in progress; onStop resets it to 0 when it releases the dialog.
	 */
	private int mClickType;
	/*加载对话框*/
	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindlogin);
		// 初始化绑定辅助类并读取当前用户信息
		getIntentData();
		// 初始化UI
		initUI();
		// 点击事件监听
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 检测微信绑定
		String openid = DiyData.getIntance().getStringData(this, "wxOpenId", "");
		// A non-empty openid means a WeiXin login finished while the screen was away. It is bound
		// as type 2 with the stored token and no QQ or Sina token.
		if (openid.length() > 0) {
			String wxAccess_Token = DiyData.getIntance().getStringData(this,
					"wxAccess_Token", "");
			onComplete(2, openid, null, wxAccess_Token, null);
		}
		/*清空缓存*/
		DiyData.getIntance().insertStringData(this, "wxOpenId", "");
		DiyData.getIntance().insertStringData(this, "wxAccess_Token", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a QQ click creates mWaitDialog, and it is released here once the screen stops.
		if(mClickType == 1 && mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
			mClickType = 0;
		}
		
	}
	
	/**
	 * *
	 * 
	 * @Description：初始化绑定辅助类并读取当前用户信息
	 */
	private void getIntentData() {
		// This activity is passed as both context and listener, and initSDK runs before any login
		// method can be clicked.
		mBindHelper = new BindHelper(this, this);
		mBindHelper.initSDK();
		// initUI reads qqbindid and sinawbbindid from this record, so this method must run before
		// initUI.
		mUserInfo = UserDao.getInstan(this).getUserByUserId(
				Util.getLoginUserId(this));
		// Clears values left from an earlier run so that the first onResume does not bind them.
		DiyData.getIntance().insertStringData(this, "wxAccess_Token", "");
		DiyData.getIntance().insertStringData(this, "wxOpenId", "");
	}

	/**
	 * *
	 * 
	 * @Description：初始化
	 */
	private void initUI() {
		// 返回键
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		// qq
		mQQ_View = (LinearLayout) this.findViewById(R.id.qq_view);
		mWeiXin_View = (LinearLayout) this.findViewById(R.id.weixin_view);
		mSina_View = (LinearLayout) this.findViewById(R.id.sina_view);
		mQQ_Text = (TextView) this.findViewById(R.id.qq_text);
		mWeiXin_Text = (TextView) this.findViewById(R.id.weixin_text);
		mSina_Text = (TextView) this.findViewById(R.id.sina_text);

		// The WeiXin row gets no label from the record here; only bindSuccess changes it.
		mQQ_Text.setText(mUserInfo.qqbindid.length() > 0 ? R.string.jm_binded_str
				: R.string.jm_qq_str);
		mSina_Text.setText(mUserInfo.sinawbbindid.length() > 0 ? R.string.jm_binded_str
				: R.string.jm_sina_str);
	}

	/**
	 * *
	 * 
	 * @Description：点击事件监听
	 */
	private void addEventListener() {
		// 监听
		mBack_View.setOnClickListener(this);
		mQQ_View.setOnClickListener(this);
		mWeiXin_View.setOnClickListener(this);
		mSina_View.setOnClickListener(this);
	}

	/**
	 * *
	 * 
	 * @Description:授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to BindHelper, which handles the login flows it started.
		mBindHelper.onActivityResult(requestCode, resultCode,data);
	}

	
	@Override
	public void onComplete(int mType, String mOpenId, QQToken mToken,
			String mWeiXinAccessToken, Oauth2AccessToken mAccessToken){
		// Binding runs on a separate thread, with this activity as the BindCustomFilter that later
		// gets bindSuccess.
		new BindThread(BindActivity.this,this,mType, mOpenId, mToken,
				mWeiXinAccessToken, mAccessToken).start();
	}

	@Override
	public void bindSuccess(int mType) {
		// Any type other than 1, 2 or 3 leaves all labels unchanged.
		if(mType == 1){
			mQQ_Text.setText(R.string.jm_binded_str);
		}else if(mType == 2){
			mWeiXin_Text.setText(R.string.jm_binded_str);
		}else if(mType == 3){
			mSina_Text.setText(R.string.jm_binded_str);
		}
	}
	
	/**
	 * *
	 * 
	 * @Description：点击事件监听
	 */
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		case R.id.qq_view:
			//创建对话框
			mWaitDialog = new WaitDialog(BindActivity.this);
			mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
			mWaitDialog.setCancelable(false);
			// Recorded so that onStop dismisses and drops this dialog.
			mClickType = 1;//点击QQ
			/*QQ登录*/
			mBindHelper.qqLogin();
			break;

		case R.id.weixin_view:
			/*微信登录*/
			mBindHelper.weiXinLogin();
			break;

		case R.id.sina_view:
			/*新浪登录*/
			mBindHelper.sinaLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
