/*
 * Hosts two pages in a ViewPager, online music and local music, with two tab labels and an
 * underline that follows the pager. initUI builds the view once: it sizes the underline, fetches
 * or creates both child fragments, sets the adapter and then the listeners. While the user drags,
 * onPageScrolled moves the underline with zero-length animations chained through mBeginPosition
 * and mEndPosition, and onPageSelected recolors the labels and jumps the underline to the chosen
 * tab. onPageScrollStateChanged turns that tracking on and off through mIsEnd, and each page
 * change by swipe or tap first stops playback in MusicAdapter's shared instance when one exists.
 */
package com.norrorix.mv.store.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.fragment.diy.LocalMusicFragment;
import com.norrorix.mv.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐界面
 */
public class MusicFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private View mView;
	private ViewPager mViewPager;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private View mUnderline_View;
	private int mBeginPosition;
	private int mEndPosition;
	private int mCurrentIndex;
	private TranslateAnimation mAnimation;
	private int mScreenWidth;//获取手机屏幕的宽度
	private int mItemWidth;//每个TextView的宽度
	private OnlineMusicFragment mOnlineFragment;
	private LocalMusicFragment mLocalFragment;
	private ArrayList<Fragment> mViewList=new ArrayList<Fragment>();
	private final int mTABSIZE = 2;
	private boolean mIsEnd=false;
	
	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each tab takes half the screen, so page n's underline offset is n * mItemWidth; with
		// 1080 px this is 540 per tab.
		mItemWidth = mScreenWidth / 2;
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_categorydetail, null);
		((RelativeLayout) mView.findViewById(R.id.title_head))
				.setVisibility(View.GONE);
		mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
		mFirst_Text = (TextView) mView.findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_online_music_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		mSecond_Text = (TextView) mView.findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_local_music_str);
		mUnderline_View = (View) mView.findViewById(R.id.underline_view);
		// Centres the underline under the first tab; later moves are done by animations, not by
		// changing this margin.
		setUnderlinePosition(0);
		addFragment();
		mViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		mViewPager.setCurrentItem(0);
		addEventListener();
	}

	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}

	/**
	 * 设置下划线的位置
	 * 
	 * @param position
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View
				.getLayoutParams();
		lp.width = Util.sp2px(getActivity(), 60);
		// A 60 sp width is converted to pixels and centred in one tab, e.g. tab 540 px and
		// underline 180 px gives a left margin of 180.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	private void addFragment() {

		// Child fragments restored by the child FragmentManager are reused so that the pager does
		// not hold duplicates after recreation.
		List<Fragment> fragmentList = getChildFragmentManager().getFragments();

		// Any exception here, such as a null list, a missing index or a fragment of another type,
		// falls through to creating a new fragment with type 1.
		try {
			mOnlineFragment = (OnlineMusicFragment) fragmentList.get(0);
		} catch (Exception e) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 1);
			mOnlineFragment = new OnlineMusicFragment();
			mOnlineFragment.setArguments(mBundle);
		}

		try {
			mLocalFragment = (LocalMusicFragment) fragmentList.get(1);
		} catch (Exception e) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 1);
			mLocalFragment = new LocalMusicFragment();
			mLocalFragment.setArguments(mBundle);
		}

		// The list order sets the page index: 0 is online, 1 is local, matching the two labels and
		// the click handler.
		mViewList.add(mOnlineFragment);
		mViewList.add(mLocalFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view is built only once; later calls hand back the same view with its pager and
		// fragments.
		if (mView == null) {
			initUI();
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}

		return mView;
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return mViewList.get(index);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Leaving a page stops any music playing through the adapter's shared instance.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
		TextView textView[] = { mFirst_Text, mSecond_Text };
		// mCurrentIndex still holds the previous page here, so its label is reset before the new
		// one is highlighted.
		textView[mCurrentIndex]
				.setTextColor(getResources().getColor(R.color.black));
		textView[position].setTextColor(getResources().getColor(
				R.color.headbg));
		// Starts from wherever dragging left the underline and ends exactly at the new tab; zero
		// duration with fill-after makes it a jump that stays put.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position,
				0, 0);
		// Updated so the next drag starts its animations from the new tab.
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Only while mIsEnd is false, that is after a drag has begun and before settling, does
		// scrolling move the underline.
		if (!mIsEnd) {
			if (mCurrentIndex == position) {
				// Dragging toward the next page: e.g. tab 540 px, current 0, offset 0.5 gives 0 +
				// 270 = 270.
				mEndPosition = mItemWidth * mCurrentIndex
						+ (int) (mItemWidth * positionOffset);
			}
			if (mCurrentIndex == position + 1) {
				// Dragging back toward the previous page: e.g. current 1, position 0, offset 0.25
				// gives 540 - 405 = 135.
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}

			mAnimation = new TranslateAnimation(
					mBeginPosition/* 起始left */, mEndPosition/* 结束left */, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			// Each step animates from the last end point, so chained zero-length animations keep
			// the underline under the finger.
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// These values are ViewPager's dragging (1) and settling (2) states.
		if (state == 1) {
			mIsEnd = false;
		} else if (state == 2) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If settling returns to the same page, onPageSelected is not called, so the underline
			// is snapped back to the current tab here.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,
						mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick reports as a fast double click are ignored.
		if (!Util.isFastDoubleClick()){
			if (MusicAdapter.getIntance() != null) {
				MusicAdapter.getIntance().stopMusic();
			}
			switch (v.getId()) {
			case R.id.first_text:
			case R.id.second_text:
				// first_text selects page 0 and second_text selects page 1; the pager then fires
				// onPageSelected for the switch.
				mViewPager.setCurrentItem((v.getId() == R.id.first_text) ? 0 : 1);
				break;
			default:
				break;
			}
		}
	}
}
