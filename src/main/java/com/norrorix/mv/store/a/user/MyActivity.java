/*
 * Shows the signed-in user's profile screen: name, VIP level, fan, follow and wealth counts, album
 * count and avatar, plus tiles that open other screens. getData reads the login id and signs in
 * first when it is 0, using loginSuccessful as the callback. Otherwise it fetches the profile over
 * HTTP, parses it into mUserInfo and renders it with showUserInfo. onResume redraws from the local
 * UserDao copy for mLoginUid. The mIsRefresh, mIsLoad and mScrollTop flags are shared between the
 * pull-to-refresh listener, the network callbacks and saved instance state.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.JMIdeaActivity;
import com.norrorix.mv.store.a.JMSettingActivity;
import com.norrorix.mv.store.a.UserListActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.a.download.DownloadActivity;
import com.norrorix.mv.store.a.invited.InvitedInputActivity;
import com.norrorix.mv.store.a.invited.InvitedSinglePage;
import com.norrorix.mv.store.a.vip.VipMainActivity;
import com.norrorix.mv.store.a.vip.VipRechargeActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.msg.ShowTipHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.view.BadgeView;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and as the LoginCustomFilter that the sign-in thread
 * reports back to.
 */
public class MyActivity extends Activity implements View.OnClickListener,
		LoginCustomFilter {

	/**
	 * Static, so the timestamp is taken once when the class is first loaded and every instance
	 * shares the same request tag.
	 */
	public static final String TAG = MyActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the screen is
	 * destroyed.
	 */
	public static MyActivity mIntance;
	private RelativeLayout mLoad_View;
	private ScrollView mScrollView;
	private TextView mUserName_Text, mVipLevel_Text, mVipYear_Text,
			mMvCount_Text;
	private Button mFan_Btn, mConcern_Btn, mWealth_Btn;
	private ImageView mUser_Image;
	private BadgeView mBadgeView;
	private RelativeLayout mSetting_View;
	private LinearLayout mMv_View, mConcern_View, mFan_View, mMessage_View,
			mDaliyTask_View, mWealth_View, mTopWealth_View, mVip_View,
			mUpload_View, mBind_View, mHelp_View, mIdeal_View, mInvite_View,
			mInputCode_View;
	private ImageView mReload_Btn;
	private DisplayImageOptions mUserOptions;
	private PullToRefreshScrollView mPullScrollView;
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * mIsLoad becomes true after a successful fetch or at the start of a pull refresh, and decides
	 * whether a restored state can skip refetching; mIsExit marks that the first back press of the
	 * double-press exit has happened.
	 */
	private boolean mIsLoad, mIsExit;
	/**
	 * mLoginUid of 0 means no signed-in user and sends getData to the sign-in path; mScrollTop is
	 * the last vertical scroll offset seen while dragging.
	 */
	private int mLoginUid, mScrollTop = 0;
	/**
	 * True only during a pull refresh, so getData skips the full-screen loading overlay and
	 * onAfter knows to end the refresh gesture.
	 */
	private boolean mIsRefresh;
	private AnimationDrawable mAnimationDrawable;

	private AppMsg mAppMsg = null;
	/**
	 * Only message 13 is handled; it is posted 1500 ms after the first back press and re-arms the
	 * double-press exit.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				mIsExit = false;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		initUI();
		addEventListener();
		// With a saved state, onRestoreInstanceState decides whether to refetch instead.
		if (savedInstanceState == null)
			getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate or onRestoreInstanceState has set mLoginUid, so the local copy
		// matches the current user when the screen returns from another activity.
		mUserInfo = UserDao.getInstan(MyActivity.this).getUserByUserId(mLoginUid);
		showUserInfo();
		ShowTipHelper.getIntance().showTip(MyActivity.this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared image loader's memory cache, which affects every screen that uses that
		// loader, not just this one.
		ImageLoader.getInstance().clearMemoryCache();
		mIntance = null;
		// Cancels any pending profile request tagged by getData so its callbacks do not touch
		// views that are being torn down.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	public static MyActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these three fields are saved; the profile itself is reloaded from UserDao in
		// onResume.
		outState.putInt("mLoginUid", mLoginUid);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// A restored screen that had already loaded keeps its data and scroll position; otherwise
		// it fetches from scratch.
		if (mIsLoad) {
			mLoginUid = savedInstanceState.getInt("mLoginUid");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			// The scroll is posted 200 ms later so it is applied after the restored views have
			// been laid out.
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, mScrollTop);
				}
			}, 200);
		} else
			getData();
	}

	private void initUI() {
		mIntance = this;
		// Avatar options fall back to the circleimage drawable.
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		((RelativeLayout) findViewById(R.id.back_view)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_mine_str);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mConcern_View = (LinearLayout) findViewById(R.id.concern_view);
		mFan_View = (LinearLayout) findViewById(R.id.fan_view);
		mUpload_View = (LinearLayout) findViewById(R.id.upload_view);
		mTopWealth_View = (LinearLayout) findViewById(R.id.topWealth_view);
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.pullscrollview);
		mScrollView = mPullScrollView.getRefreshableView();
		mUserName_Text = (TextView) findViewById(R.id.username_text);
		mVipLevel_Text = (TextView) findViewById(R.id.viplevel_text);
		mVipYear_Text = (TextView) findViewById(R.id.vipyear_text);
		mUser_Image = (ImageView) findViewById(R.id.user_image);
		mFan_Btn = (Button) findViewById(R.id.fan_btn);
		mConcern_Btn = (Button) findViewById(R.id.concern_btn);
		mWealth_Btn = (Button) findViewById(R.id.wealth_btn);
		mMv_View = (LinearLayout) findViewById(R.id.mv_view);
		mMessage_View = (LinearLayout) findViewById(R.id.message_view);
		// The badge is attached to the message tile and given its own view id, 201.
		mBadgeView = new BadgeView(this, mMessage_View);
		mBadgeView.setId(201);
		mDaliyTask_View = (LinearLayout) findViewById(R.id.daliytask_view);
		mWealth_View = (LinearLayout) findViewById(R.id.wealth_view);
		mVip_View = (LinearLayout) findViewById(R.id.vip_view);
		mBind_View = (LinearLayout) findViewById(R.id.bind_view);
		mHelp_View = (LinearLayout) findViewById(R.id.help_view);
		mIdeal_View = (LinearLayout) findViewById(R.id.ideal_view);
		mInvite_View = (LinearLayout) findViewById(R.id.invite_view);
		mInputCode_View = (LinearLayout) findViewById(R.id.inputcode_view);
		mSetting_View = (RelativeLayout) findViewById(R.id.setting_view);
		mSetting_View.setVisibility(View.VISIBLE);
		mMvCount_Text = (TextView) findViewById(R.id.mvcount_text);
	}

	private void addEventListener() {
		mMv_View.setOnClickListener(this);
		mMessage_View.setOnClickListener(this);
		mDaliyTask_View.setOnClickListener(this);
		mWealth_View.setOnClickListener(this);
		mVip_View.setOnClickListener(this);
		mUpload_View.setOnClickListener(this);
		mBind_View.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		mIdeal_View.setOnClickListener(this);
		mInvite_View.setOnClickListener(this);
		mInputCode_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mFan_View.setOnClickListener(this);
		mTopWealth_View.setOnClickListener(this);
		mUser_Image.setOnClickListener(this);
		mPullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Both flags are set before getData, so the overlay stays hidden and the
						// pull indicator shows progress instead.
						mIsRefresh = true;
						mIsLoad = true;
						getData();
					}
				});
		// Records the offset on each drag so onSaveInstanceState can save it. Returning false lets
		// the scroll view still handle the touch.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mScrollTop = v.getScrollY();
					break;
				}
				return false;
			}
		});
		mSetting_View.setOnClickListener(this);
	}

	private void getData() {
		// Every fetch starts back at the top, so a stale offset is not saved while new data is
		// loading.
		mScrollTop = 0;
		mLoginUid = Util.getLoginUserId(MyActivity.this);
		// Only a non-refresh load hides the content behind the animated loading overlay.
		if (!mIsRefresh) {
			mLoad_View.setVisibility(View.VISIBLE);
			if (!mAnimationDrawable.isRunning())
				mAnimationDrawable.start();
			mScrollView.setVisibility(View.INVISIBLE);
			mReload_Btn.setVisibility(View.GONE);
		}
		if (mLoginUid == 0) {
			// This activity is passed as the LoginCustomFilter; loginSuccessful below re-reads the
			// id and calls getData again once an id exists.
			new RegisterAndLoginThread(MyActivity.this, MyActivity.this).start();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The same id is sent as both the viewer and the viewed user, so the server returns
			// the caller's own profile.
			map.put("loginuid", String.valueOf(mLoginUid));
			map.put("uid", String.valueOf(mLoginUid));
			OkHttpUtils
					.get()
					.url("http://www.appserver.example:8080/app_Server/JMApi/UserQueryAction_getUserInfo")
					.params(map)
					.tag(TAG)
					.build()
					.execute(
							new StringCallback() {

								@Override
								public void onAfter() {
									// Ends the pull gesture only when it started this request,
									// then always hides the loading overlay.
									if (mIsRefresh) {
										mIsRefresh = false;
										mPullScrollView.onRefreshComplete();
									}
									mLoad_View.setVisibility(View.GONE);
									mAnimationDrawable.stop();
								}

								@Override
								public void onError(Call call, Exception e) {
									if (MyActivity.this == null
											|| MyActivity.this.isFinishing()) {
										return;
									}
									mScrollView.setVisibility(View.INVISIBLE);
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(MyActivity.this,
											R.string.jm_net_is_not_connect_str);
								}

								@Override
								public void onResponse(String result) {
									try {
										if (MyActivity.this == null
												|| MyActivity.this
														.isFinishing()) {
											return;
										}
										JSONObject jsonObject = new JSONObject(
												result);
										int code = jsonObject.getInt("code");
										// Code 0 is the server's failure reply: content stays
										// hidden and the reload button is shown. Any other code is
										// treated as success.
										if (code == 0) {
											Util.toastMessage(MyActivity.this,
													R.string.jm_server_busy_str);
											mScrollView
													.setVisibility(View.INVISIBLE);
											mReload_Btn
													.setVisibility(View.VISIBLE);
										} else {
											mIsLoad = true;
											mScrollView
													.setVisibility(View.VISIBLE);
											// UserInfoJson turns the reply into the UserInfo that
											// showUserInfo renders.
											mUserInfo = UserInfoJson
													.getIntance().showJSON(
															MyActivity.this,
															jsonObject, 0);
											showUserInfo();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Util.toastMessage(MyActivity.this,
												R.string.jm_server_busy_str);
										mScrollView
												.setVisibility(View.INVISIBLE);
										mReload_Btn
												.setVisibility(View.VISIBLE);
									}
								}
							});
		}
	}

	private void showUserInfo() {
		mUserName_Text.setText(mUserInfo.mName);
		// The level is mTotalTime / 12 + 1, so 25 gives 25 / 12 = 2 and "VIP 3", and 11 gives "VIP
		// 1". When mTotalTime is 0 or less the text is left as it was.
		if (mUserInfo.mTotalTime > 0)
			mVipLevel_Text.setText("VIP "
					+ String.valueOf(mUserInfo.mTotalTime / 12 + 1));
		// The year badge appears from a value of 12 upward, the same point where the level first
		// reaches 2.
		mVipYear_Text.setVisibility(mUserInfo.mTotalTime >= 12 ? View.VISIBLE
				: View.GONE);
		mMvCount_Text.setText("我的相册(" + Util.editCount(mUserInfo.chapterscount)
				+ ")");
		mFan_Btn.setText(Util.editCount(mUserInfo.mFansCount));
		mConcern_Btn.setText(Util.editCount(mUserInfo.mConcernCount));
		mWealth_Btn.setText(Util.editCount(mUserInfo.mWealth));
		// An empty value or one ending in "/" has no file name after the path, so it counts as no
		// avatar.
		if (mUserInfo.mAvatarImage.endsWith("/")
				|| mUserInfo.mAvatarImage.length() <= 0)
			// no usable avatar url: show the bundled default image
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
					mUser_Image, mUserOptions);
		else
			ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,
					mUser_Image, mUserOptions); // 加载网络图片
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the last one are ignored, so one touch cannot open the
		// same screen twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.reload_btn:
			// Clearing the flag makes the retry show the full loading overlay rather than the pull
			// indicator.
			mIsRefresh = false;
			getData();
			break;
		case R.id.mv_view:
			startActivity(new Intent(this, MyMagicActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.message_view:
			startActivity(new Intent(this, MainMessageActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.daliytask_view:
			startActivity(new Intent(this, DaliyTaskActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.wealth_view:
		// The wealth tile and the top wealth counter open the same recharge screen.
		case R.id.topWealth_view:// 财富值
			Intent intentAlipy = new Intent(this, VipRechargeActivity.class);
			startActivity(intentAlipy);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.vip_view:
			startActivity(new Intent(this, VipMainActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.upload_view:
			startActivity(new Intent(MyActivity.this, DownloadActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.concern_view: // 关注
			Intent intent = new Intent(this, UserListActivity.class);
			// The list shows the signed-in user's own follows; type 2 selects that list, while the
			// fan tile below sends type 1.
			intent.putExtra("otheruserid", mLoginUid);
			intent.putExtra("title", getResources().getString(R.string.jm_concerns_str));
			intent.putExtra("type", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.fan_view: // 粉丝
			Intent intent1 = new Intent(this, UserListActivity.class);
			intent1.putExtra("otheruserid", mLoginUid);
			intent1.putExtra("title", getResources().getString(R.string.jm_fans_str));
			intent1.putExtra("type", 1);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bind_view:// 我的绑定
			startActivity(new Intent(this, BindActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.help_view:
			Intent intentHelp = new Intent(MyActivity.this, WebUrlActivity.class);
			intentHelp.putExtra("curActivityName", getResources().getString(R.string.jm_my_help_str));
			intentHelp.putExtra("url", "http://www.appserver.example:8889/help.aspx");
			intentHelp.setClass(MyActivity.this, WebUrlActivity.class);
			startActivity(intentHelp);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ideal_view:// 意见
			Intent intentIdeal = new Intent(MyActivity.this,
					JMIdeaActivity.class);
			startActivity(intentIdeal);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.inputcode_view:// 输入邀请码
			Intent intentInputcode = new Intent(MyActivity.this,InvitedSinglePage.class);
			startActivity(intentInputcode);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.invite_view:// 邀请好友
			Intent intentInvite = new Intent(MyActivity.this,InvitedInputActivity.class);
			startActivity(intentInvite);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_view:// 设置
			Intent intentSetting = new Intent(MyActivity.this,JMSettingActivity.class);
			startActivity(intentSetting);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.user_image:// 个人信息
			Intent intentDetail = new Intent(MyActivity.this,
					UserInfoDetailActivity.class);
			// Type 1 is passed to the detail screen, matching the value the fan list uses.
			intentDetail.putExtra("type", 1);
			startActivity(intentDetail);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first press shows a 1500 ms hint on the parent activity and schedules message 13 to
		// clear mIsExit after the same 1500 ms.
		if (!mIsExit) {
			mIsExit = true;
			if (mAppMsg == null) {
				mAppMsg = new AppMsg(getParent());
			}
			mAppMsg = AppMsg.makeText(
					getParent(),
					getResources().getString(
							R.string.jm_setting_exit_click_double_str), 1500);
			mAppMsg.show();

			mHandler.sendEmptyMessageDelayed(13, 1500);
		} else {
			// A second press inside that window cancels the hint and finishes both the parent
			// activity and this one.
			mAppMsg.cancel();
			getParent().finish();
			finish();

		}
	}

	@Override
	public void loginSuccessful() {
		// The sign-in thread has finished, so the stored id is read again; 0 still means sign-in
		// did not produce a user.
		mLoginUid = Util.getLoginUserId(MyActivity.this);
		if (mLoginUid == 0) {
			Util.toastMessage(MyActivity.this, R.string.jm_net_is_not_connect_str);
			// Undoes the loading state that getData set up and offers the reload button, so the
			// user can retry.
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mReload_Btn.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.INVISIBLE);
		} else {
			getData();
		}
	}
}
