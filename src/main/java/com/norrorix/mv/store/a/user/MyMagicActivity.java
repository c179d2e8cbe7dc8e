/*
 * Shows a two-tab screen whose ViewPager holds two MyFragment pages, plus back and download
 * buttons. The second page is created with a comictype argument of 1. Swiping or tapping a tab
 * text changes the page. onPageScrolled, onPageScrollStateChanged and onPageSelected share
 * mCurrentIndex, posBegin, posEnd and isEnd to slide an underline under the tabs with
 * zero-duration translate animations. initUI must run before addEventListener, because the
 * listeners attach to views that initUI finds.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.download.DownloadActivity;
import com.norrorix.mv.store.fragment.MyFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的魔法
 */
public class MyMagicActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout mBack_View; // 返回
	private ViewPager mViewPager; // fragment容器
	private TextView mFirst_Text, mSecond_Text; // 页面切换按钮
	private View mUnderLine_View; // 页面下划线
	private TranslateAnimation animation; // 下划线动画
	private int mScreenWidth, mItemWidth; // 屏幕宽度、按钮宽度
	private int posBegin, posEnd; // 下划线初始位置和最终位置

	/**
	 * Index of the selected tab, 0 or 1. onPageSelected reads it as the old tab before overwriting
	 * it.
	 */
	private int mCurrentIndex;

	private final int mTABSIZE = 2; // 切换个数

	private MyFragment mFirstFragment; // 我的章节Fragment

	private MyFragment mSecondFragment; // 关注Fragment

	/**
	 * Pages served by MyAdapter in tab order. addFragment fills it once.
	 */
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private RelativeLayout mDownLoad_View;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		initUI();
		addEventListener();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
	}

	/**
	 * 获取控件
	 */
	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each tab takes half the screen, so a 1080 px wide screen gives 540 px per tab. Every
		// underline offset is a multiple or fraction of this width.
		mItemWidth = mScreenWidth / mTABSIZE;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText(R.string.jm_my_album_str);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_my_chaptes_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_concerns_str);

		mUnderLine_View = (View) findViewById(R.id.underline_view);


		// Centres the underline under the first tab. Later moves are translations from this
		// laid-out spot.
		setUnderlinePosition(0);
		mDownLoad_View = (RelativeLayout) findViewById(R.id.download_view);
		mDownLoad_View.setVisibility(View.VISIBLE);

		addFragment();
		MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(myAdapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 增加监听器事件
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mDownLoad_View.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);

	}

	/**
	 * 设置底部线位置
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderLine_View.getLayoutParams();
		lp.width = Util.sp2px(this, 30);
		// With 540 px tabs and a 90 px line, the margin is (540 - 90) / 2 = 225.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderLine_View.setLayoutParams(lp);

	}

	/**
	 * 添加Fragment
	 */
	private void addFragment() {
		// After the activity is recreated, the fragment manager may already hold the restored
		// pages, and reusing them avoids adding duplicates. A null list or a missing entry throws,
		// and the catch builds a fresh page instead.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		try {
			mFirstFragment = ((MyFragment) list.get(0));
		} catch (Exception e) {
			mFirstFragment = new MyFragment();
		}
		try {
			mSecondFragment = ((MyFragment) list.get(1));
		} catch (Exception e) {
			mSecondFragment = new MyFragment();
			// Only a freshly built second page gets the argument here. A restored page keeps the
			// arguments it already carries.
			Bundle args = new Bundle();
			args.putInt("comictype", 1);
			mSecondFragment.setArguments(args);
		}

		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Always returns the same instances. FragmentPagerAdapter asks for an item only when it
		 * has no fragment for that position yet.
		 */
		public Fragment getItem(int position) {
			return mViewList.get(position);
		}

		public int getCount() {
			return mViewList.size();
		}
	}

	@Override
	public void onPageSelected(int position) {
		TextView[] mTexts = new TextView[] { mFirst_Text, mSecond_Text };
		// The old tab turns black before mCurrentIndex is updated, so these lines must stay in
		// this order.
		mTexts[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		mTexts[position].setTextColor(getResources().getColor(R.color.headbg));
		// Jumps the underline from wherever dragging left it straight to the new tab's slot, for
		// example 540 for page 1.
		animation = new TranslateAnimation(posEnd, mItemWidth * position, 0, 0);
		posBegin = mItemWidth * position;
		mCurrentIndex = position;
		// Fill-after keeps the translated position. Without it the line would return to its
		// laid-out place when the animation ends.
		animation.setFillAfter(true);
		animation.setDuration(0);
		mUnderLine_View.startAnimation(animation);

	}

	/**
	 * Set while the pager settles, so that onPageScrolled stops moving the underline. A new drag
	 * clears it.
	 */
	private boolean isEnd = false;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!isEnd) {

			// Dragging toward the next page. With 540 px tabs, current 0 and offset 0.5, posEnd is
			// 0 + 270 = 270.
			if (mCurrentIndex == position) {
				posEnd = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// Dragging back toward the previous page. Current 1, position 0 and offset 0.25 give
			// 540 - 405 = 135.
			if (mCurrentIndex == position + 1) {
				posEnd = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			animation = new TranslateAnimation(posBegin, posEnd, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(0);
			mUnderLine_View.startAnimation(animation);
			// The next frame starts from here, so successive animations chain without jumps.
			posBegin = posEnd;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isEnd = true;
			// Resets the start point to the current tab's slot for the next drag.
			posBegin = mCurrentIndex * (mItemWidth);
			// When the pager's item matches the current tab, the underline goes from its last
			// dragged spot back to that tab's slot.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				animation = new TranslateAnimation(posEnd, mCurrentIndex * (mItemWidth), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(1);
				mUnderLine_View.startAnimation(animation);
				posEnd = mCurrentIndex * (mItemWidth);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped whenever Util.isFastDoubleClick returns true.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
			case R.id.second_text:
				// A page change here triggers onPageSelected, which recolours the tabs and moves
				// the underline.
				mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
				break;
			case R.id.download_view:
				startActivity(new Intent(MyMagicActivity.this, DownloadActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Finishes with the right-slide pair, the mirror of the left-slide pair used when opening
		// downloads.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
