/*
 * Shows two pages of UserDownloadFragment in a ViewPager under two tab labels, with an underline
 * view that follows the pager's scrolling. onCreate finds the views, sizes the underline and
 * attaches listeners. It builds the pager at once on a fresh start; after recreation it waits for
 * onRestoreInstanceState to restore the saved index first. The three page-change callbacks share
 * mBeginPosition, mEndPosition, mCurrentIndex and mIsEnd to drive zero-length translate animations
 * of the underline in steps of mItemWidth (half the screen width).
 */
package com.norrorix.mv.store.a.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.user.UserDownloadFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserDownloadActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Static handle to the live activity, set in getIntentData and cleared in onDestroy, so
	 * getIntance returns null once the activity is destroyed.
	 */
	public static UserDownloadActivity mIntance;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;

	private TextView mFirst_Text, mSecond_Text;

	private ViewPager mView_Pager;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

	private View mUnderLine_View;
	private TranslateAnimation mAnimation;
	/**
	 * Horizontal translation offsets of the underline, in pixels from its laid-out position; each
	 * animation starts at the previous end so movement looks continuous.
	 */
	private int mBeginPosition, mEndPosition;
	private int mItemWidth;
	private int mCurrentIndex;
	/**
	 * Set while the pager is settling so onPageScrolled stops moving the underline; cleared when a
	 * new drag starts.
	 */
	private boolean mIsEnd = false;

	public UserDownloadFragment mFirstFragment, mSecondFragment;

	private final int mFragmentSize = 2;

	public static UserDownloadActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_tab_with_header);

		getIntentData();
		initUI();
		addEventListener();
		// On recreation the pager is built in onRestoreInstanceState instead, so that
		// mCurrentIndex already holds the saved value when setCurrentItem runs.
		if (savedInstanceState == null) {
			initViewPager();
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentIndex", mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentIndex = savedInstanceState.getInt("currentIndex");
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void getIntentData() {
		mIntance = this;
		// With a 1080 px wide screen and two fragments, each tab slot is 540 px.
		mItemWidth = Util.getScreenWidth(this) / mFragmentSize;
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);

		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_chapter_export_str);

		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_my_video_str);

		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_other_video_str);

		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		mUnderLine_View = findViewById(R.id.underline_view);
		setUnderlinePosition();
	}

	private void setUnderlinePosition() {
		LinearLayout.LayoutParams mLineLP = (LinearLayout.LayoutParams) mUnderLine_View.getLayoutParams();
		mLineLP.width = Util.dip2px(this, 52);
		// Centres the underline in the first slot: for example, a 540 px slot and a 156 px line
		// give a left margin of 192.
		mLineLP.leftMargin = (mItemWidth - mLineLP.width) / 2;
		mUnderLine_View.setLayoutParams(mLineLP);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mView_Pager.addOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}

	private void initViewPager() {
		// The first tab starts with a highlight background; onPageSelected resets both tabs to
		// transparent on any selection.
		mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));

		addFragment();
		mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
		mView_Pager.setCurrentItem(mCurrentIndex);
	}

	private void addFragment() {
		// After recreation the FragmentManager may already hold the two pages; they are reused by
		// position so no duplicate fragments are created.
		List<Fragment> mFragmentList = getSupportFragmentManager().getFragments();

		// Any exception here, such as a null or short list or a failed cast, falls through to
		// creating a new fragment.
		try {
			mFirstFragment = (UserDownloadFragment) mFragmentList.get(0);
		} catch (Exception e) {
			mFirstFragment = new UserDownloadFragment();
			Bundle mArgs = new Bundle();
			// The two pages differ only in their arguments: the first gets fromType 0 and own 1,
			// the second the reverse.
			mArgs.putInt("fromType", 0);
			mArgs.putInt("own", 1);
			mFirstFragment.setArguments(mArgs);
		}
		try {
			mSecondFragment = (UserDownloadFragment) mFragmentList.get(1);
		} catch (Exception e) {
			mSecondFragment = new UserDownloadFragment();
			Bundle mArgs = new Bundle();
			mArgs.putInt("fromType", 1);
			mArgs.putInt("own", 0);
			mSecondFragment.setArguments(mArgs);
		}

		// Order in mViewList fixes the page index: position 0 is the first tab, position 1 the
		// second.
		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			// Dragging forward from the current page: with mCurrentIndex 0, a width of 540 and
			// offset 0.25, the end is 135.
			if (mCurrentIndex == index) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// Dragging back toward the previous page: with mCurrentIndex 1, index 0 and offset
			// 0.75, the end is 540 - 135 = 405.
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}

			// Zero duration with fillAfter makes the underline jump and stay at the new offset on
			// each scroll frame.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderLine_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;// 更新当前滑动位置
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			mIsEnd = true;
			// Once the finger lifts, the next drag starts from the current tab's slot rather than
			// from a mid-scroll position.
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If the pager settles back on the same page, the underline snaps from where the drag
			// left it to that tab's slot.
			if (mView_Pager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderLine_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth; // 更新当前滑动位置
			}
		}
	}

	@Override
	public void onPageSelected(int index) {
		// Runs for both swipes and tab clicks; moves the underline from the last end offset to the
		// selected slot and records the index for the scroll math.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderLine_View.startAnimation(mAnimation);

		mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		mSecond_Text.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
		mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
		if (index == 0) {
			mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
		} else {
			mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks that come too close together, so one tap cannot trigger two navigations.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
				mCurrentIndex = 0;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
			case R.id.second_text:
				mCurrentIndex = 1;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
