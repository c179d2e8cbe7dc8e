/*
 * Hosts PhotoMainFragment for picking photos and decides what happens once the selection is
 * confirmed. mType, from the "type" extra, sets the mode: 0 needs at least 8 photos and continues
 * to CoverPhotoChooseActivity, and 2 needs at least one and returns to PostBarActivity. When the
 * "isadjust" flag is set, photos are processed on a worker thread before mHandler continues;
 * otherwise mHandler is posted directly. The static mIntance exposes the live activity to other
 * classes and is cleared in onDestroy.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.PostBarActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.BackDialogHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择相册
 */
public class PhotoMainActivity extends FragmentActivity implements View.OnClickListener {
	private PhotoMainFragment mPhotoMainFragment;

	private int mType;// 类型
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

	private WaitDialog mWaitDialog;
	private RelativeLayout mBack_View;
	private RelativeLayout mOperate_View;

	/**
	 * Set in initUI and cleared in onDestroy, so it is null when no instance is alive.
	 */
	public static PhotoMainActivity mIntance;

	public static PhotoMainActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videophotomain);

		// mType must be read before initUI and setTabSelection, which both depend on it.
		getIntentData();
		initUI();
		addEventListener();
		setTabSelection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the fragment's UI each time the screen comes back to the foreground.
		if (PhotoMainFragment.getIntance() != null) {
			PhotoMainFragment.getIntance().showUI();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null;
	}

	/**
	 * 获取上一界面传过来的数据
	 */
	private void getIntentData() {
		mType = getIntent().getIntExtra("type", 0);
	}

	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.jm_album_choose_str);

		LinearLayout mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mTab_View.setVisibility(View.GONE);
		findViewById(R.id.px_view).setVisibility(View.GONE);

		LinearLayout mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mBottom_View.setVisibility(View.GONE);

		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		// Only mode 2 shows the operate button, labelled as finish; tapping it calls onNextClick.
		if (mType == 2) {
			mOperate_View.setVisibility(View.VISIBLE);
			TextView mOperateText = (TextView) findViewById(R.id.operate_text);
			mOperateText.setText(R.string.jm_accomplish_str);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	/**
	 * 设置fragment
	 */
	private void setTabSelection() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The first call adds a new fragment carrying mType as its "type" argument; a later call
		// only shows the existing one.
		if (mPhotoMainFragment == null) {
			mPhotoMainFragment = new PhotoMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mType);
			mPhotoMainFragment.setArguments(bundle);
			transaction.add(R.id.content_view, mPhotoMainFragment);
		} else {
			transaction.show(mPhotoMainFragment);
		}
		// Allows committing even after state is saved, in which case the transaction may be lost
		// on restore.
		transaction.commitAllowingStateLoss();
	}

	public void onNextClick() {
		if (PhotoMainFragment.getIntance() != null) {
			// Takes the fragment's current selection; without a fragment the previous list,
			// initially empty, is kept.
			mPhotoList = PhotoMainFragment.getIntance().mPhotoList;
		}

		// For example, mode 0 with 7 photos stops here with a toast, and mode 2 with none stops at
		// the next check.
		if (mPhotoList.size() < 8 && mType == 0) {
			Util.toastMessage(this, R.string.jm_choose_album_limit_str);
			return;
		}

		if (mPhotoList.size() == 0 && mType == 2) {
			Util.toastMessage(this, R.string.jm_choose_photo_str);
			return;
		}

		if (DiyData.getIntance().getBoolean(PhotoMainActivity.this, "isadjust", false)) {
			cutPhoto(mPhotoList);
		} else {
			// The message sent here carries no obj, which mHandler treats as success.
			mHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * 在子线程中处理所选照片，完成后通知mHandler
	 */
	private void cutPhoto(final ArrayList<PhotoInfo> photoList) {
		mWaitDialog = new WaitDialog(PhotoMainActivity.this);
		mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				// initData returns a Boolean; false makes mHandler show an error toast instead of
				// continuing.
				msg.obj = PhotoDiyHelper.getIntance().initData(PhotoMainActivity.this, photoList);
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// A null obj means no processing was done and is treated as success.
			if (msg.obj != null && !(Boolean) msg.obj) {
				Util.toastMessage(PhotoMainActivity.this, R.string.jm_handle_photo_error_str);
				return;
			}
			if (mType == 0) {
				Intent intent = new Intent(PhotoMainActivity.this, CoverPhotoChooseActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			} else if (mType == 2) {
				finish();
				PhotoMainActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				if (PostBarActivity.getIntance() != null) {
					PostBarActivity.getIntance().showPhotoUI();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		case R.id.operate_view:
			onNextClick();
			break;
		}
	}

	/**
	 * In mode 0 back steps through the fragment's states: leave full-screen view first, then go
	 * from the second item back to the first, then exitEdit. Other modes close at once.
	 */
	@Override
	public void onBackPressed() {
		Util.release();
		mPhotoMainFragment = PhotoMainFragment.getIntance();
		if (mPhotoMainFragment != null && mType == 0) {
			if (mPhotoMainFragment.mIsFull) {
				mPhotoMainFragment.setMaskTransformation();
			} else {
				if (mPhotoMainFragment.mCurrentItem == 1) {
					mPhotoMainFragment.putData(0, "");
				} else {
					exitEdit();
				}
			}
		} else {

			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}

	/**
	 * Closes straight away when nothing is selected; otherwise a confirmation dialog is shown.
	 */
	private void exitEdit() {
		if (mPhotoMainFragment.mPhotoList.size() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		} else {
			new BackDialogHelper().showBackDialog(PhotoMainActivity.this);
		}
	}
}
