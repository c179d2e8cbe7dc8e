/*
 * Shows two pages of downloadable videos in a ViewPager: the user's own items and other users'
 * items. Each page is a DownloadFragment given a fromType flag and a query URL. Swiping or tapping
 * a tab title switches pages, and an underline below the titles follows along through
 * TranslateAnimations. The three pager callbacks drive those animations and share mBeginPosition,
 * mEndPosition, mCurrentIndex and mIsEnd. initUI must run before addEventListener, because the
 * listeners attach to views that initUI looks up.
 */
package com.norrorix.mv.store.a.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.download.DownloadFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/****
 * 下载器
 */
public class DownloadActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private TextView mFirst_Text,mSecond_Text;
	private ViewPager mViewPager;
	
	private DownloadFragment mFirstFragment,mSecondFragment;
	public ArrayList<Fragment> mViewList=new ArrayList<Fragment>();
	
	/**
	 * Underline offsets in pixels from the left edge of the first tab: mBeginPosition is where the
	 * next animation starts, mEndPosition is where the last one ended, and mCurrentIndex is the
	 * selected tab, 0 or 1.
	 */
	private int mBeginPosition, mEndPosition, mCurrentIndex;//underline起始位置，终止位置
	private int mItemWidth, mScreenWidth;
	private View mUnderline_View;
	private TranslateAnimation mAnimation;

	/**
	 * Tab count; each tab is mScreenWidth / mTABSIZE wide, so a 1080-pixel screen gives 540-pixel
	 * tabs and the underline moves 540 pixels per page.
	 */
	private final int mTABSIZE=2;
	/**
	 * Becomes true when the pager starts settling, so onPageScrolled stops moving the underline
	 * until a new drag resets it.
	 */
	private boolean mIsEnd=false;

	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the activity is
	 * destroyed.
	 */
	public static DownloadActivity mIntance;

	public static DownloadActivity getIntance() {
		return mIntance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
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
		mIntance=null;
	}
	
	private void initUI(){
		mIntance=this;
		
		/*****初始化underline的数据*******/
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mItemWidth=mScreenWidth/mTABSIZE;
		/*****初始化underline的数据*******/
		
		mBack_View=(RelativeLayout)findViewById(R.id.back_view);
		
		mTitle_Text=(TextView)findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_mp4_str);//显示标题
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_my_video);

		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_other_videos);

		mUnderline_View=findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));

		/*********添加对应的fragment******/
		addFragment();

		/*******添加vp的adapter*******/
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}
	
	private void addEventListener(){
		mViewPager.setOnPageChangeListener(this);

		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);

		mBack_View.setOnClickListener(this);
	}

	/**
	 * Gives the underline a fixed width of 60 passed through Util.sp2px and centers it in the
	 * first tab; later tab changes only translate it from this base. Example: with mItemWidth 540
	 * and a 180-pixel width, leftMargin is (540 - 180) / 2 = 180.
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		linearParams.width = Util.sp2px(this, 60);
		linearParams.leftMargin = (mItemWidth - linearParams.width) / 2;
		mUnderline_View.setLayoutParams(linearParams);
	}

	/**
	 * Builds both pages before the adapter is set; list order is page order, so page 0 has
	 * fromType 0 and page 1 has fromType 1.
	 */
	private void addFragment() {
		/***我的视频***/
		mFirstFragment = new DownloadFragment();
		Bundle goodsBundle = new Bundle();
		goodsBundle.putInt("fromType", 0);
		String myJmWanUrl = "http://www.appserver.example:8080/server/JMApi/ChapterExportQueryAction_queryOwnUserExports";
		goodsBundle.putString("url", myJmWanUrl);
		mFirstFragment.setArguments(goodsBundle);

		/*****其它人制作****/
		mSecondFragment = new DownloadFragment();
		Bundle nearbyGroupBundle = new Bundle();
		nearbyGroupBundle.putInt("fromType", 1);
		String otherJmWanUrl = "http://www.appserver.example:8080/server/JMApi/ChapterExportQueryAction_queryOtherUserExports";
		nearbyGroupBundle.putString("url", otherJmWanUrl);
		mSecondFragment.setArguments(nearbyGroupBundle);

		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;     //正在滑动
		} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
			mIsEnd = true;		//滑动结束
			mBeginPosition = mCurrentIndex * mItemWidth;    //滑动结束后Underline的起始位置
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		//底部Underline图片动画效果设置
		if (!mIsEnd)
		{	/**
			 * 0-1:position=0;1-0:position=0;1-2:position=1;2-1:position=1
			 *由于是两个界面，所以position的值只有0和1，mCurrent为当前的索引值
			 */
			if(mCurrentIndex == position) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			
			if(mCurrentIndex == position + 1){
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;//underline结束位置成为下次开始的位置
		}
	}

	@Override
	public void onPageSelected(int position) {
		TextView[] textViews={mFirst_Text,mSecond_Text};
		textViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		textViews[position].setTextColor(getResources().getColor(R.color.headbg));

		mAnimation = new TranslateAnimation(mEndPosition, position * mItemWidth, 0, 0);
		mBeginPosition = position * mItemWidth;//按照当前位置设置开始动画的位置
		mCurrentIndex = position;//更新mCurrentIndex的值,为下次滑动做准备
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick reports as too quick are ignored; a title tap only
		// sets the pager item, and the pager callbacks then move the underline.
		if(!Util.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;

				case R.id.first_text:
				case R.id.second_text:
					int itemId = v.getId() == R.id.first_text ? 0 : 1;
					mViewPager.setCurrentItem(itemId);		//点击哪个Text，内容区域就显示相应的fragment
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Hands out the prebuilt fragments from mViewList by index, so the page count is that list's
	 * size, two here.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			return mViewList.get(arg0);
		}
		@Override
		public int getCount() {
			return mViewList.size();
		}
	}
}
