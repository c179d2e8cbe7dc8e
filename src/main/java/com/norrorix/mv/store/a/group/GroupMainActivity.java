/*
 * Shows the user's own communities and nearby communities as two pages of GroupMainFragment in a
 * ViewPager, switched by swiping or by tapping the tab titles. An underline tracks drags and page
 * changes through the three pager callbacks, which share mBeginPosition, mEndPosition,
 * mCurrentIndex and isEnd. The underline also changes width per tab, using widthList. Fragments
 * the fragment manager already holds are reused when present. Destroying the screen stops the
 * shared location provider.
 */
package com.norrorix.mv.store.a.group;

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
import com.norrorix.mv.store.fragment.group.GroupMainFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.location.LocationProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//滑动模式
//.mCurrentIndex：上一条(当前被点击)信息的索引(从0开始)
//.mItemWidth:每一项的宽度
public class GroupMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private RelativeLayout back_view;
	private TextView title_text;
	private TextView first_text,second_text;
	private ViewPager mViewPager;
	private GroupMainFragment firstFragment,secondFragment;
	private ArrayList<Fragment> viewList=new ArrayList<Fragment>();
	/**
	 * Underline width per tab, indexed like the pages: 45 for the first and 60 for the second,
	 * both passed through Util.sp2px. It is filled in initUI before the first setUnderlinePosition
	 * call reads it.
	 */
	private ArrayList<Integer> widthList=new ArrayList<Integer>();
	private int mBeginPosition,mEndPosition,mCurrentIndex;
	private int mItemWidth,mScreenWidth;
	private View underline_view;
	private TranslateAnimation mAnimation;
	private final int TABSIZE=2;
	/**
	 * Set when settling starts, so later onPageScrolled calls leave the underline alone until the
	 * next drag.
	 */
	private boolean isEnd=false;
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
		// Stops the LocationProvider singleton when this screen is destroyed.
		LocationProvider.getIntance().stop();
	}
	
	private void initUI(){
		
		mScreenWidth=getResources().getDisplayMetrics().widthPixels;
		mItemWidth=mScreenWidth/TABSIZE;
		
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.jm_group_str));//显示标题
		
		mViewPager=(ViewPager)findViewById(R.id.viewPager);
		first_text=(TextView)findViewById(R.id.first_text);
		first_text.setText(R.string.jm_mygroup_str);
		first_text.setTextColor(getResources().getColor(R.color.headbg));
		second_text=(TextView)findViewById(R.id.second_text);
		second_text.setText(R.string.jm_nearbygroup_str);
		
		widthList.add(Util.sp2px(this, 45));
		widthList.add(Util.sp2px(this, 60));
		
		underline_view=findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		
		addFragment();
		
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}
	
	private void addEventListener(){
		mViewPager.setOnPageChangeListener(this);
		
		first_text.setOnClickListener(this);
		second_text.setOnClickListener(this);
		
		back_view.setOnClickListener(this);
	}
	
	//初始化underline的宽度
	private void setUnderlinePosition(int index){
		// Sets the width for the given tab and centers it inside one tab width; the tab offset
		// itself comes from the translation animations. Example: mItemWidth 540 and a width of 180
		// give leftMargin 180.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)underline_view.getLayoutParams();
		params.width=widthList.get(index);
		params.leftMargin=(mItemWidth-params.width)/2;
		underline_view.setLayoutParams(params);
	}
	
	/**
	 * Uses the fragment the fragment manager already holds at each index. getFragments may give
	 * null or a shorter list, and any exception from the lookup or the cast falls back to a new
	 * fragment with type 1 or 2.
	 */
	private void addFragment() {
		/*******我的互动社区***************/
		List<Fragment> fragments=getSupportFragmentManager().getFragments();
		try {
			firstFragment = (GroupMainFragment)fragments.get(0);
		} catch (Exception e) {
			firstFragment=new GroupMainFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("type", 1);
			firstFragment.setArguments(bundle);
		}

		try {
			secondFragment = (GroupMainFragment)fragments.get(1);
		} catch (Exception e) {
			secondFragment=new GroupMainFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("type", 2);
			secondFragment.setArguments(bundle);
		}
		viewList.add(firstFragment);
		viewList.add(secondFragment);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			isEnd = false;
		} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
			isEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mAnimation = new TranslateAnimation(mEndPosition,
						mCurrentIndex * mItemWidth, 0, 0);
				
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				underline_view.clearAnimation();
				underline_view.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		/****底部underline图片动画效果设置****/
		if (!isEnd) 
		{	/**
			 * 0-1:position=0;1-0:position=0;1-2:position=1;2-1:position=1
			 *由于是两个界面，所以position的值只有0和1，mCurrentIndex为当前的索引值
			 */
			if(mCurrentIndex==position){
				mEndPosition=mItemWidth*mCurrentIndex+(int)(mItemWidth*positionOffset);
			}
			if(mCurrentIndex==(position+1)){
				mEndPosition=mItemWidth*mCurrentIndex-(int)(mItemWidth*(1-positionOffset));
			}
			
			mAnimation=new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			underline_view.startAnimation(mAnimation);	
			mBeginPosition=mEndPosition;
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		TextView[] textViews={first_text,second_text};
		textViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		textViews[position].setTextColor(getResources().getColor(R.color.headbg));

		setUnderlinePosition(position);
		
		mAnimation = new TranslateAnimation(mEndPosition, position * mItemWidth, 0, 0);
		mBeginPosition = position * mItemWidth;//按照当前位置设置开始动画的位置
		mCurrentIndex = position;//更新mCurrentIndex的值,为下次滑动做准备
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		underline_view.startAnimation(mAnimation);
	}
	
	@Override
	public void onClick(View v) {
		// Quick repeat clicks, as judged by Util.isFastDoubleClick, are ignored; a title tap sets
		// only the pager item and leaves the underline to the pager callbacks.
		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;			
			case R.id.first_text:
			case R.id.second_text:
				int itemId=v.getId()==R.id.first_text?0:1;
				mViewPager.setCurrentItem(itemId);	
			break;			
		    }
		}
	}
	
	/**
	 * Returns the two fragments built in addFragment by index.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
