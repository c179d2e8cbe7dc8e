/*
 * Two-tab pager in which each tab is a ChannelMusicFragment configured from the intent's "type"
 * and "keyword" for one of two orderings. Tab taps and the pager callbacks drive a shared
 * underline view. onPageScrolled follows the drag through mBeginPosition and mEndPosition,
 * onPageSelected moves the line to the chosen tab, and onPageScrollStateChanged stops the tracking
 * while the pager settles. getIntentData must run before initUI, because the title and the
 * fragment arguments read type and keyword.
 */
package com.norrorix.mv.store.a;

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
import com.norrorix.mv.store.fragment.channel.ChannelMusicFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicRankActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	/**
	 * Public static reference set in onCreate and cleared in onDestroy, so outside code sees null
	 * once this activity is destroyed.
	 */
	public static MusicRankActivity intance;
	
	private int type;
	private String keyword;

	private RelativeLayout back_view;
	private TextView title_text;

	private ViewPager mViewPager;
	private TextView first_text,second_text;
	/**
	 * Index of the selected tab; onPageSelected uses it to reset the previous title's colour
	 * before marking the new one.
	 */
	private int mCurrentIndex;
	// 导航条滑动
	private int mItemWidth;
	private View underline_view;
	private TranslateAnimation mAnimation;
	private int mBeginPosition;
	private int mEndPosition;
	private int mScreenWidth;

	//第一个View
	private ChannelMusicFragment firstFragment;
	//第二个View
	private ChannelMusicFragment secondFragment;
	
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	private final int TABSIZE = 2;
	
	private boolean isEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		intance = this;
		getIntentData();
		initUI();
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
		intance = null;
	}
	private void getIntentData(){
		// A missing "type" extra defaults to 0.
		type = getIntent().getIntExtra("type", 0);
		keyword = getIntent().getStringExtra("keyword");
	}
	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// One tab's width in pixels, e.g. a 1080 px screen split into TABSIZE 2 gives 540.
		mItemWidth = mScreenWidth / TABSIZE;
		
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(keyword);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		first_text = (TextView) findViewById(R.id.first_text);
		first_text.setText(R.string.jm_orderby_hot_str);
		first_text.setTextColor(getResources().getColor(R.color.headbg));
		second_text = (TextView) findViewById(R.id.second_text);
		second_text.setText(R.string.jm_orderby_time_str);
		underline_view = findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		
		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		first_text.setOnClickListener(this);
		second_text.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}
	private void setUnderlinePosition(int currentPage) {
		// 动态设置游标长度及位置
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underline_view.getLayoutParams();
		lp.width = Util.sp2px(this, 45.0F);
		// Centres the underline inside the first tab: with 540 px tabs and a 90 px line the margin
		// is (540 - 90) / 2 = 225. Later positions come from translation animations, not from this
		// margin.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		underline_view.setLayoutParams(lp);
	}
	private void addFragment(){
		// After a configuration change the fragment manager may already hold restored fragments,
		// and they are reused. When the list is null or too short, get throws and a fresh fragment
		// with arguments is built instead.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			firstFragment = (ChannelMusicFragment) fragmentList.get(0);
		} catch (Exception e) {
			firstFragment = new ChannelMusicFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("url", type == 0 ? "http://store.example:8080/mv_Server/JMApi/SingerQueryAction_singersByHot"
					: "http://store.example:8080/mv_Server/JMApi/AudioQueryAction_audiosOfSingerByHot");
			// With type 0 the keyword is sent empty; otherwise the intent's keyword is passed to
			// the fragment.
			bundle.putString("keyword", type == 0 ? "" : keyword);
			bundle.putInt("type", type);
			firstFragment.setArguments(bundle);
		}
		
		try {
			secondFragment = (ChannelMusicFragment) fragmentList.get(1);
		} catch (Exception e) {
			secondFragment = new ChannelMusicFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", type == 0 ? "http://store.example:8080/mv_Server/JMApi/SingerQueryAction_singersByTime"
					: "http://store.example:8080/mv_Server/JMApi/AudioQueryAction_audiosOfSingerByTime");
			bundle.putString("keyword", type == 0 ? "" : keyword);
			bundle.putInt("type", type);
			secondFragment.setArguments(bundle);
		}
		
		viewList.add(firstFragment);
		viewList.add(secondFragment);
	}
	// 内部类
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return viewList.get(index);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}
	@Override
	public void onPageSelected(int index) {
		TextView[] titles = { first_text, second_text };
		titles[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		titles[index].setTextColor(getResources().getColor(R.color.headbg));
		// Animates from wherever the drag left the line to the new tab's start with zero duration,
		// so the line jumps there; setFillAfter keeps it in place.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index,
				0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		underline_view.startAnimation(mAnimation);
	}

	@Override
	public void onPageScrolled(int index, float positionOffset,int positionOffsetPixels) {
		if (!isEnd) {
			// Dragging forward from the current tab: with 540 px tabs, tab 0 and offset 0.5 give 0
			// + 270 = 270.
			if (mCurrentIndex == index) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth
						* positionOffset);
			}
			// Dragging back toward the previous tab: from tab 1 with index 0 and offset 0.75, the
			// result is 540 - (int)(540 * 0.25) = 405.
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
					0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			underline_view.startAnimation(mAnimation);
			// The next scroll step starts from where this one ended.
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A new drag turns tracking in onPageScrolled back on.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// When the pager settles back on the same page, the underline snaps from the last drag
			// position to that tab's start.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				underline_view.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
						* mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				underline_view.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
			case R.id.second_text:
				// When the page actually changes, the pager calls onPageSelected, which updates
				// the title colours and the underline.
				mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
}
