/*
 * Entry screen with two options. The show option clears cached preferences and image memory on a
 * worker thread, then opens TemplateActivity with type 1. The album option opens AlbumMainActivity
 * directly. onResume opens MyMagicActivity when the DiyData integer "closedisplay" is 1, then
 * resets it to -1 so it fires only once. Leaving takes two back presses within 1500 ms: the first
 * shows an AppMsg and schedules message 13 to reset mIsExit, and a second press before then
 * finishes both the parent activity and this one.
 */
package com.norrorix.mv.store.a.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.MyMagicActivity;
import com.norrorix.mv.store.cache.ClearSharedPreferences;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 制作秀入口
 *
 */
@SuppressLint("HandlerLeak")
public class DiyMainActivity extends Activity implements OnClickListener {

	private LinearLayout mShow_View, mOrdinary_View;// 制作秀、相册
	private WaitDialog mWaitDialog;
	/**
	 * True only during the 1500 ms window after a first back press.
	 */
	private boolean mIsExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diymain);
		initUI(savedInstanceState);
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// -1 is returned when the key was never written.
		int closedisplay = DiyData.getIntance().getIntegerData(this, "closedisplay", -1);
		if (closedisplay == 1) {
			Intent intent = new Intent(this, MyMagicActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		// Reset on every resume, so a stored 1 opens MyMagicActivity only once.
		DiyData.getIntance().insertIntegerData(this, "closedisplay", -1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除内存缓存
		DiyHelper.getIntance().clearMemoryCache();
	}

	/**
	 * 初始化控件
	 */
	private void initUI(Bundle savedInstanceState) {
		// The entry animation is attached only on first creation; here each child lags the
		// previous one by half the animation's duration.
		if (savedInstanceState == null) {
			LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.anim_item));
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			controller.setDelay(0.5F);
			LinearLayout animation_view = (LinearLayout) findViewById(R.id.layout_animation_view);
			animation_view.setLayoutAnimation(controller);
		}
		mShow_View = (LinearLayout) findViewById(R.id.show_view);
		mOrdinary_View = (LinearLayout) findViewById(R.id.ordinary_view);
		Typeface heiTypeface = Typeface.createFromAsset(getAssets(), "fonts/simhei.ttf");
		Typeface hwxhTypeface = Typeface.createFromAsset(getAssets(), "fonts/hwxh.ttf");
		TextView tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setTypeface(heiTypeface);
		TextView tv_album = (TextView) findViewById(R.id.tv_album);
		tv_album.setTypeface(heiTypeface);
		TextView tv_show_info = (TextView) findViewById(R.id.tv_show_info);
		tv_show_info.setTypeface(hwxhTypeface);
		TextView tv_album_info = (TextView) findViewById(R.id.tv_album_intros);
		tv_album_info.setTypeface(hwxhTypeface);
	}

	/**
	 * 添加监听
	 */
	private void addEventListener() {
		mShow_View.setOnClickListener(this);
		mOrdinary_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {// 防止连点操作
			return;
		}
		switch (v.getId()) {
		case R.id.show_view:
			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
			mWaitDialog.setCancelable(false);
			new Thread() {
				public void run() {
					new ClearSharedPreferences(DiyMainActivity.this).clean();
					ImageLoader.getInstance().clearMemoryCache();
					NativeImageLoader.getInstance().trimMemCache();
					// Posts message 1 after cleanup so the template screen is opened on the main
					// thread.
					mHandler.sendEmptyMessage(1);
				};
			}.start();
			break;
		case R.id.ordinary_view:
			// No cache clearing on this path; AlbumMainActivity clears caches itself once an
			// option is picked there.
			startActivity(new Intent(DiyMainActivity.this, AlbumMainActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		}
	}

	/**
	 * 提示信息
	 */
	private AppMsg mAppMsg = null;

	@Override
	public void onBackPressed() {
		if (!mIsExit) {
			mIsExit = true;
			if (mAppMsg == null) {
				// The hint and the exit both act on the parent activity returned by getParent.
				mAppMsg = new AppMsg(this.getParent());
			}
			// makeText replaces the instance just built; its 1500 ms duration matches the delay of
			// message 13.
			mAppMsg = AppMsg.makeText(this.getParent(), getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
			mAppMsg.show();
			// Message 13 resets mIsExit after the same 1500 ms, so the second press must come
			// within that time.
			mHandler.sendEmptyMessageDelayed(13, 1500);
		} else {
			mAppMsg.cancel();
			// Finishing the parent as well closes the container that hosts this screen.
			this.getParent().finish();
			finish();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Intent intent = new Intent(DiyMainActivity.this, TemplateActivity.class);
				// Passes type 1 as the "type" extra; TemplateActivity reads it.
				intent.putExtra("type", 1);
				DiyMainActivity.this.startActivity(intent);
				DiyMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// Ends the double-press window, so the next back press starts a new cycle.
			case 13:
				mIsExit = false;
				break;
			}
		};
	};
}
