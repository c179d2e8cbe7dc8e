/*
 * Hosts the main screen: a bottom bar of four tabs, each of which shows one fragment inside the
 * show_fragment container. Tab taps go through onClick, which for every tab except home first
 * calls isLogin. When no user is logged in, isLogin opens a login dialog, and the loginSuccess
 * callback later switches to the tab that was tapped. addFragmentToStack keeps each tab's fragment
 * alive under a tag equal to its index, hiding the others and showing or adding the chosen one,
 * while chooseBottom restyles the bar. On a fresh start it also launches an update check, whose
 * apkUpdate callback opens the update dialog, and asks for storage permissions.
 */
package com.norrorix.mv.store.a;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.user.ApkUpdateDialog;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.fragment.GroupZoneFragment;
import com.norrorix.mv.store.fragment.HomePagerFragment;
import com.norrorix.mv.store.fragment.MyMakeFragment;
import com.norrorix.mv.store.fragment.MyZoneFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.thread.user.ApkUpdateThread;
import com.norrorix.mv.store.utils.thread.user.AuthLoginThread;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ApkUpdateThread.ApkCustomFilter, AuthLoginThread.LoginCustomFilter {

	// 声明控件
	private ImageView mHomePager_Img, mGroupDynamic_Img, mMyDynamic_Img, mMakealubm_img;
	/**
	 * Image, container and label views for the four tabs, bound in initUI and restyled together by
	 * chooseBottom.
	 */
	private LinearLayout mHomePager_View, mGroupDynamic_View, mMyDynamic_View, mMakealbum_View;
	private TextView mHomePager_Text, mGroupDynamic_Text, mMyDynamic_Text, mMakealvum_Text;
	/**
	 * The transaction shared by addFragmentToStack and hideFragments, so hideFragments may run
	 * only after addFragmentToStack has begun a new transaction.
	 */
	private FragmentTransaction mTransaction;

	private AppMsg mAppMsg = null;

	/**
	 * True during the 1500 ms window after a first back press, when a second press closes the
	 * activity.
	 */
	private boolean mIsExit = false;
	/**
	 * mIndex is the tab now shown and is saved across recreation; mLoginIndex is the tab to open
	 * once login succeeds.
	 */
	private int mIndex = 0, mLoginIndex = 0;
	/**
	 * These indexes double as fragment tags through String.valueOf, so tab 2 is stored under the
	 * tag "2".
	 */
	private final int FIRST_FRAGMENT = 0, SECOND_FRAGMENT = 1, THIRD_FRAGMENT = 2, FOURTH_FRAGMENT = 3, FIVE_FRAGMENT = 4;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the storage permission
	 * reply.
	 */
	private final int CODE_FOR_WRITE_EXTERNAL_STORAGE = 4;
	/**
	 * Set by getIntentData in onCreate, so it refers to the most recently created instance.
	 */
	public static MainActivity mIntance;

	/**
	 * Any delayed message ends the exit window by clearing mIsExit.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsExit = false;
		}
	};

	public static MainActivity getIntance() {
		return mIntance;
	}

	/**
	 * setContentView must come before initUI, and initUI before addEventListener and
	 * addFragmentToStack, because those use the bound views.
	 */
	@Override
	@TargetApi(23)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getIntentData();
		initUI();
		addEventListener();
		// A restored activity skips this block; its tab comes back through onRestoreInstanceState
		// instead.
		if (savedInstanceState == null) {
			// 添加第一个Fragment
			addFragmentToStack(FIRST_FRAGMENT);
			// The update thread reports back through apkUpdate because this activity is passed as
			// its ApkCustomFilter.
			new ApkUpdateThread(this, this, 1).start();
			if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Requests write and read access together under one code; requestPermissions needs
				// API 23, as the TargetApi annotation marks.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_WRITE_EXTERNAL_STORAGE);
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mIndex", mIndex);
	}

	/**
	 * The fragment manager re-creates the tagged fragments, so addFragmentToStack finds the saved
	 * tab by its tag and shows it rather than adding a copy.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIndex = savedInstanceState.getInt("mIndex");
		addFragmentToStack(mIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@SuppressLint("NewApi")
	private boolean hasPermission(String per) {
		// When Util.canMakeSmores() returns false, the permission is treated as held without a
		// check; otherwise the runtime grant decides.
		return !Util.canMakeSmores()||(checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED);
	}

	private void getIntentData() {
		mIntance = MainActivity.this;
	}

	/**
	 * 绑定控件
	 */
	private void initUI() {
		mHomePager_View = (LinearLayout) findViewById(R.id.homepager_view);
		mGroupDynamic_View = (LinearLayout) findViewById(R.id.groupdynamic_view);
		mMyDynamic_View = (LinearLayout) findViewById(R.id.mydynamic_view);
		mHomePager_Img = (ImageView) findViewById(R.id.homepager_img);
		mGroupDynamic_Img = (ImageView) findViewById(R.id.groupdynamic_img);
		mMyDynamic_Img = (ImageView) findViewById(R.id.mydynamic_img);
		mHomePager_Text = (TextView) findViewById(R.id.homepager_text);
		mGroupDynamic_Text = (TextView) findViewById(R.id.groupdynamic_text);
		mMyDynamic_Text = (TextView) findViewById(R.id.mydynamic_text);
		mMakealbum_View = (LinearLayout) findViewById(R.id.makealbum_view);
		mMakealubm_img = (ImageView) findViewById(R.id.makealbum_img);
		mMakealvum_Text = (TextView) findViewById(R.id.makealbum_text);
	}

	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mHomePager_View.setOnClickListener(this);
		mGroupDynamic_View.setOnClickListener(this);
		mMyDynamic_View.setOnClickListener(this);
		mMakealbum_View.setOnClickListener(this);
	}

	/**
	 * 添加具体所要加载的Fragment
	 * 
	 * @param index
	 */
	public void addFragmentToStack(int index) {
		// Restyles the bar first, so the highlight changes even before the transaction is
		// committed.
		chooseBottom(index);
		try {
			mTransaction = getSupportFragmentManager().beginTransaction();
		} catch (Exception e) {
			mTransaction = getSupportFragmentManager().beginTransaction();
		}

		// Hides the other tabs' fragments in the same transaction, so only the chosen one stays
		// visible.
		hideFragments(index);
		Fragment fragment = null;
		try {
			fragment = getSupportFragmentManager().findFragmentByTag(
					String.valueOf(index));
		} catch (Exception e) {
		}

		// Example: the first tap on tab 2 finds no tag "2" and adds a new GroupZoneFragment under
		// "2". A later tap finds it and only shows it, so its state is kept.
		if (fragment == null) {
			switch (index) {
			case FIRST_FRAGMENT:
				fragment = new HomePagerFragment();
				break;
			case SECOND_FRAGMENT:
				fragment = new MyMakeFragment();
				break;
			case THIRD_FRAGMENT:
				fragment = new GroupZoneFragment();
				break;
			case FOURTH_FRAGMENT:
				fragment = new MyZoneFragment();
				break;
			case FIVE_FRAGMENT:
				break;
			}
			mTransaction.add(R.id.show_fragment, fragment,
					String.valueOf(index));
		} else {
			mTransaction.show(fragment);
		}

		if (mTransaction != null) {
			// commitAllowingStateLoss lets the switch go through even after the state has been
			// saved, for example when it is driven by the login callback.
			mTransaction.commitAllowingStateLoss();
		}
		mIndex = index;
	}

	/**
	 * 隐藏多余的Fragment
	 * 
	 * @param index
	 */
	private void hideFragments(int index) {
		// Covers tags "0" to "3", the four fragment tabs.
		for (int i = 0; i < 4; i++) {
			if (i != index) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(i));
				if (fragment != null) {
					mTransaction.hide(fragment);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are dropped, so one tab switch cannot run twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
				// Home opens without a login check; the other three tabs are gated by isLogin.
				case R.id.homepager_view:
					addFragmentToStack(FIRST_FRAGMENT);
					break;
				case R.id.makealbum_view:
					if (isLogin(SECOND_FRAGMENT)) {
						addFragmentToStack(SECOND_FRAGMENT);
					}
					break;
				case R.id.groupdynamic_view:
					if (isLogin(THIRD_FRAGMENT)) {
						addFragmentToStack(THIRD_FRAGMENT);
					}
					break;
				case R.id.mydynamic_view:
					if (isLogin(FOURTH_FRAGMENT)) {
						addFragmentToStack(FOURTH_FRAGMENT);
					}
					break;
			}
		}
	}

	private boolean isLogin(int index) {
		if (!Util.isAlreadyLogin(this)) {
			// The tapped tab is kept so that loginSuccess can switch to it.
			mLoginIndex = index;
			// This activity is passed as the LoginCustomFilter, which routes a successful login to
			// loginSuccess.
			new LoginDialog(this, this);
			return false;
		} else
			return true;
	}

	@Override
	public void onBackPressed() {
		// First press: shows the exit hint for 1500 ms and schedules the flag to reset after the
		// same delay.
		if (!mIsExit) {
			mIsExit = true;
			if (mAppMsg == null) {
				mAppMsg = new AppMsg(this);
			}
			mAppMsg = AppMsg.makeText(MainActivity.this,
					getString(R.string.jm_double_exit_str), 1500);
			mAppMsg.show();
			mHandler.sendEmptyMessageDelayed(13, 1500);
		} else {
			// Second press inside the window dismisses the hint and closes the activity.
			mAppMsg.cancel();
			finish();
		}
	}

	/**
	 * 切换底部图片
	 *
	 * @param choose
	 */
	private void chooseBottom(int choose) {
		// Every tab is first reset to its unselected icon, dark-brown colour and normal weight, so
		// only the chosen one ends up highlighted.
		mHomePager_Img.setBackgroundResource(R.mipmap.ic_home_no);
		mHomePager_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
		mHomePager_Text.getPaint().setFakeBoldText(false);
		mMakealubm_img.setBackgroundResource(R.mipmap.ic_mymake_unselected);
		mMakealvum_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
		mMakealvum_Text.getPaint().setFakeBoldText(false);
		mGroupDynamic_Img.setBackgroundResource(R.mipmap.ic_groupdynamic_no);
		mGroupDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
		mGroupDynamic_Text.getPaint().setFakeBoldText(false);
		mMyDynamic_Img.setBackgroundResource(R.mipmap.ic_mydynamic_no);
		mMyDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
		mMyDynamic_Text.getPaint().setFakeBoldText(false);

		// An index with no case here, such as FIVE_FRAGMENT, leaves all four tabs unselected.
		switch (choose) {
		case FIRST_FRAGMENT:
			mHomePager_Img.setBackgroundResource(R.mipmap.ic_home_yes);
			mHomePager_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			mHomePager_Text.getPaint().setFakeBoldText(true);
			break;
		case SECOND_FRAGMENT:
			mMakealubm_img.setBackgroundResource(R.mipmap.ic_mymake_selected);
			mMakealvum_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			mMakealvum_Text.getPaint().setFakeBoldText(true);
			break;
		case THIRD_FRAGMENT:
			mGroupDynamic_Img.setBackgroundResource(R.mipmap.ic_groupdynamic_yes);
			mGroupDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			mGroupDynamic_Text.getPaint().setFakeBoldText(true);
			break;
		case FOURTH_FRAGMENT:
			mMyDynamic_Img.setBackgroundResource(R.mipmap.ic_mydynamic_yes);
			mMyDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			mMyDynamic_Text.getPaint().setFakeBoldText(true);
			break;
		}
	}

	/**
	 * 重写升级返回结果
	 */
	@Override
	public void apkUpdate(String downloadUrl, String updateMsg, long apkSize, String apkVersion) {
		// Called by ApkUpdateThread with the details of the available package.
		new ApkUpdateDialog().update(MainActivity.this, downloadUrl, updateMsg, apkSize, apkVersion);
	}

	@Override
	public void loginSuccess(UserInfo UserInfo) {
		// Opens the tab the user tapped before being asked to log in.
		addFragmentToStack(mLoginIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 32973 is passed on, as a local broadcast
		// carrying the original code, result code and data.
		if (requestCode == 32973 && resultCode == RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CODE_FOR_WRITE_EXTERNAL_STORAGE: {
				// Only the first result is checked; it belongs to the write permission, the first
				// entry in the request. A denial shows a warning message.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Util.toastDialogMessage(this, "拒绝此权限可能导致系统异常！");
				}
			}
			break;
			default:
				// Other request codes are left to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
