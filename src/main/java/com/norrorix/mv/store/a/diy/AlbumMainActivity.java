/*
 * Shows the album-editing entry screen with three options and opens the chosen editor after
 * clearing cached data in the background. Tapping an option creates a wait dialog and starts
 * ClearThread with that view's id. The thread clears the caches and posts message 1, with the id
 * in arg1, to handler. handler runs on the main thread, dismisses the dialog and opens
 * PhotoMainActivity, DiyHighSpectacleActivity or MediaMainActivity. The static mIntance is set in
 * initUI and cleared in onDestroy, so getIntance returns null before creation and after
 * destruction.
 */
package com.norrorix.mv.store.a.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighSpectacleActivity;
import com.norrorix.mv.store.a.diy.media.MediaMainActivity;
import com.norrorix.mv.store.cache.ClearDiyHighDatas;
import com.norrorix.mv.store.cache.ClearSharedPreferences;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 *         相册编辑入口
 *
 */
@SuppressLint("HandlerLeak")
public class AlbumMainActivity extends Activity implements OnClickListener {

	/**
	 * Shared static reference read through getIntance; null until initUI runs and again after
	 * onDestroy.
	 */
	public static AlbumMainActivity mIntance;
	private WaitDialog mWaitDialog;
	private RelativeLayout mBack_View;// 返回键
	private LinearLayout mOrdinary_View, mHigh_View, mMedia_View;// 普通编辑、高级编辑、素材编辑

	/**
	 * 清除缓存
	 */
	private class ClearThread extends Thread {

		/**
		 * Id of the tapped option view; it decides whether high-edit data is also cleared and is
		 * sent back in arg1 so handler can pick the target screen.
		 */
		private int type;

		public ClearThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Only the high-edit option also deletes its saved DIY data; all three options clear
			// preferences and both image memory caches.
			if (type == R.id.high_view) {
				new ClearDiyHighDatas().clean(AlbumMainActivity.this);
			}
			new ClearSharedPreferences(AlbumMainActivity.this).clean();
			ImageLoader.getInstance().clearMemoryCache();
			NativeImageLoader.getInstance().trimMemCache();
			// Message.obtain takes a message from the shared pool; what = 1 is the only case
			// handler acts on.
			Message msg = Message.obtain();
			msg.arg1 = type;
			msg.what = 1;
			// Screens can only be started from the main thread, so the result is posted to
			// handler, which handles its messages on the main thread.
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * @return 返回该类的实例
	 */
	public static AlbumMainActivity getIntance() {
		// Returns null when no instance is alive, so callers must check before use.
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albummain);
		initUI(savedInstanceState);
		addEventListener();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除内存缓存
		DiyHelper.getIntance().clearMemoryCache();
		// Dropping the static reference after destroy makes getIntance report that the screen is
		// gone.
		mIntance = null;
	}

	/**
	 * 初始化控件
	 */
	private void initUI(Bundle savedInstanceState) {
		mIntance = this;
		// The entry animation is attached only on first creation, so recreating after a
		// configuration change does not replay it.
		if (savedInstanceState == null) {
			LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.anim_item));
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			// Each child starts 0.3 of the animation's duration after the previous one, so the
			// options appear one after another in layout order.
			controller.setDelay(0.3F);
			LinearLayout animation_view = (LinearLayout) findViewById(R.id.layout_animation_view);
			animation_view.setLayoutAnimation(controller);
		}
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		// Fonts are loaded from assets on every build of the screen: simhei for the title, hwxh
		// for option titles and youyuan for option descriptions.
		Typeface simhei = Typeface.createFromAsset(getAssets(), "fonts/simhei.ttf");
		Typeface hwxh = Typeface.createFromAsset(getAssets(), "fonts/hwxh.ttf");
		Typeface youyuan = Typeface.createFromAsset(getAssets(), "fonts/youyuan.ttf");
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_album_str);
		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setTypeface(simhei);
		mOrdinary_View = (LinearLayout) findViewById(R.id.ordinary_view);
		TextView tv_album = (TextView) findViewById(R.id.jm_album);
		tv_album.setTypeface(hwxh);
		TextView jm_album_info = (TextView) findViewById(R.id.jm_album_info);
		jm_album_info.setTypeface(youyuan);
		mHigh_View = (LinearLayout) findViewById(R.id.high_view);
		TextView tv_high = (TextView) findViewById(R.id.jm_high);
		tv_high.setTypeface(hwxh);
		TextView tv_high_info = (TextView) findViewById(R.id.jm_high_info);
		tv_high_info.setTypeface(youyuan);
		mMedia_View = (LinearLayout) findViewById(R.id.media_view);
		TextView tv_media = (TextView) findViewById(R.id.jm_media);
		tv_media.setTypeface(hwxh);
		TextView tv_media_info = (TextView) findViewById(R.id.jm_media_info);
		tv_media_info.setTypeface(youyuan);
	}

	/**
	 * 添加监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOrdinary_View.setOnClickListener(this);
		mHigh_View.setOnClickListener(this);
		mMedia_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that Util.isFastDoubleClick flags is dropped, so a quick burst of taps starts only
		// one clear thread.
		if (Util.isFastDoubleClick()) {// 防止连点操作
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		// All three options take the same path; only the id carried through ClearThread decides
		// the target later.
		case R.id.ordinary_view:
		case R.id.high_view:
		case R.id.media_view:
			// 清除缓存
			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
			mWaitDialog.setCancelable(false);
			new ClearThread(v.getId()).start();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The field is cleared after dismissing, so a later message does not touch a stale
				// dialog.
				if (mWaitDialog!=null) {
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
				int arg1 = msg.arg1;
				Intent intent;
				Class cls;
				// Any id other than the ordinary and high views falls through to the media editor,
				// e.g. R.id.media_view leads to MediaMainActivity.
				if (arg1 == R.id.ordinary_view) {
					cls = PhotoMainActivity.class;
				} else if (arg1 == R.id.high_view) {
					cls = DiyHighSpectacleActivity.class;
				} else {
					cls = MediaMainActivity.class;
				}
				intent = new Intent(AlbumMainActivity.this, cls);
				startActivity(intent);
				// This is the forward transition; onBackPressed uses the push_right pair for the
				// reverse.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// overridePendingTransition is called right after finish so the custom exit animation
		// applies to this close.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
