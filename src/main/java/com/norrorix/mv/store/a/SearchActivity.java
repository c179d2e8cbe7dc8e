/*
 * Shows a two-tab search screen. A ViewPager holds two SearchFragment instances, one of them
 * created with comictype 1. A text field's keyword is saved under "searchData" and then triggers
 * lazyLoad on the current tab's fragment. Tab taps and swipes both drive the page index. Three
 * pager callbacks move an underline by replaying zero- or one-millisecond TranslateAnimations
 * between the pixel offsets in mBeginPosition and mEndPosition. Those callbacks share
 * mCurrentIndex, mItemWidth and mIsEnd.
 */
package com.norrorix.mv.store.a;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.SearchFragment;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
         View.OnClickListener {

    private ViewPager mViewPager;
	
	private TextView mFirst_Text,mSecond_Text;
    
    private RelativeLayout mBack_View;
    
    private LinearLayout mSearch_View;
	
	private TranslateAnimation mAnimation;

    private EditText mSearch_Edit;
    
    private View mUnderLine_View;
    
    /**
     * mItemWidth is one tab's width in pixels, mBeginPosition and mEndPosition are the from/to x
     * offsets of the underline animation, and mCurrentIndex is the selected tab, 0 or 1.
     */
    private int mScreenWidth,mCurrentIndex,mItemWidth,mBeginPosition
	,mEndPosition;
    
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
    
	private SearchFragment mFirstFragment,mSecondFragment;
	
	private final int mTABSIZE = 2;
	/**
	 * True while the pager settles, so onPageScrolled stops moving the underline; a new drag
	 * clears it.
	 */
	private boolean mIsEnd = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homesearch);
		initUI();
		addEventListener();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(SearchActivity.this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SearchActivity.this);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	private void initUI(){
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// On a 1080-pixel-wide screen each tab is 540 pixels, the distance the underline moves per
		// page.
		mItemWidth = mScreenWidth/mTABSIZE;
		
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		
		mSearch_Edit = (EditText) findViewById(R.id.search_edit);
		mSearch_Edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Prefills the keyword last stored by startSearchComic under the same key, then puts the
		// cursor at the end of its trimmed length.
		mSearch_Edit.setText(DiyData.getIntance().getStringData(this, "searchData", ""));
		mSearch_Edit.setHint(R.string.jm_home_page_seach_hint_str);
		mSearch_Edit.setSelection(mSearch_Edit.getText().toString().trim().length());
		
		mSearch_View = (LinearLayout) findViewById(R.id.search_view);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_orderby_time_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));

		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_orderby_hot_str);
	
		
		mUnderLine_View = findViewById(R.id.underline_view);
	
		setUnderlinePosition(0);
		
		// Must run before the adapter is set, because MyAdapter reads its count and items straight
		// from mViewList.
		addFragment();
		
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}
	
	private void addEventListener() {
		
	    mBack_View.setOnClickListener(this);
	    
		mViewPager.setOnPageChangeListener(this);
		
		mFirst_Text.setOnClickListener(this);
		
		mSecond_Text.setOnClickListener(this);

		// Handles the keyboard search action and IME_NULL, which a hardware Enter key sends.
		// Returning true consumes the event. Here the keyword is passed untrimmed, unlike the
		// search_view click.
		mSearch_Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_NULL){
					startSearchComic(mSearch_Edit.getText().toString(),mViewPager.getCurrentItem());
					flag = true;
				}
				return flag;
			}
		});
		
		mSearch_View.setOnClickListener(this);

	}
	
	/**
	 * Sizes the underline to 45 sp in pixels and centres it in the first tab. With mItemWidth 540
	 * and a width of 120 px, the left margin is (540 - 120) / 2 = 210. Later moves are only
	 * animations, which leave this margin as it is.
	 */
	private void setUnderlinePosition(int index){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderLine_View
				.getLayoutParams();
		lp.width = Util.sp2px(this, 45);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderLine_View.setLayoutParams(lp);
	}
	
	/**
	 * Reuses fragments the FragmentManager restored after recreation, so the pager gets no
	 * duplicates. Any failure to fetch or cast the entry at index 0 or 1 falls back to a new
	 * instance. Only the second fragment gets comictype 1.
	 */
	private void addFragment() {
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			mFirstFragment = (SearchFragment) fragmentList.get(0);
		} catch (Exception e) {
			mFirstFragment = new SearchFragment();
		}
		
		try {
			mSecondFragment = (SearchFragment) fragmentList.get(1);
		} catch (Exception e) {
			mSecondFragment = new SearchFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("comictype", 1);
			mSecondFragment.setArguments(bundle);
		}
		
		
		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        // 隐藏软键盘  
        imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);  
  
	}
	
	/**
	 * An empty keyword only shows a toast. Otherwise the keyword is stored first, then lazyLoad
	 * runs on the first fragment for tag 0 or the second for any other tag, and the keyboard is
	 * closed.
	 */
	public void startSearchComic(String keyword,int tag){
		if("".equals(keyword) || keyword == null){
			Util.toastMessage(this, "请填写搜索关键字");
			return;
		}
		
		DiyData.getIntance().insertStringData(this, "searchData", keyword);
		
		if(tag == 0){
			mFirstFragment.lazyLoad();
		}else{
			mSecondFragment.lazyLoad();
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        // 隐藏软键盘  
        imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);  
	}
	
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViewList.get(position);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			// Once settling starts, live tracking stops. If the pager snaps back to the same page,
			// the underline returns in 1 ms from the drag's end to that tab's offset, and
			// mEndPosition is reset to match.
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,
						mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderLine_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// While dragging, the underline follows the finger. When index equals mCurrentIndex the
		// user moves forward: width 540 and offset 0.5 give 0 + 270 = 270. When index is one less
		// the user moves back: from tab 1 with offset 0.25 the result is 540 - (int)(540 * 0.75) =
		// 135.
		if (!mIsEnd) {
			
			if (mCurrentIndex == index) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
					0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderLine_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageSelected(int index) {
		// The old tab is recoloured before mCurrentIndex changes, so this lookup still finds the
		// previously selected label.
		TextView[] textView = { mFirst_Text,mSecond_Text};
		textView[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		textView[index].setTextColor(getResources().getColor(R.color.headbg));
		// Moves the underline from its last drawn offset to the new tab, and sets mBeginPosition
		// there so the next drag starts from that tab.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0,
				0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderLine_View.startAnimation(mAnimation);
	}

	@Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
               onBackPressed();
                break;
            case R.id.search_view:
                startSearchComic(mSearch_Edit.getText().toString().trim(),mViewPager.getCurrentItem());
                break;
            case R.id.first_text:case R.id.second_text:
                // A label tap only changes the page; recolouring and the underline move happen in
                // onPageSelected.
                int tag = v.getId()==R.id.first_text?0:1;
                mViewPager.setCurrentItem(tag);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
         finish();
         overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
    
}
