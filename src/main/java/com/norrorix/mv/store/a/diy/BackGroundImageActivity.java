/*
 * Lets the user pick a background image from two pager tabs (local images and online categories)
 * and passes the choice to whichever editor screen is open. Fragments report a pick through
 * setBgImage, and the confirm button's saveBgImage forwards it through that editor's static
 * instance accessor and then finishes. An underline under the tabs follows the pager:
 * onPageScrolled drags it, onPageScrollStateChanged freezes it or snaps it back, and
 * onPageSelected pins it. The tab index survives recreation, and the pager is built either in
 * onCreate or in onRestoreInstanceState.
 */
package com.norrorix.mv.store.a.diy;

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
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.fragment.diy.LocalImageFragment;
import com.norrorix.mv.store.fragment.diy.OnlineImageCateogryFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 */
public class BackGroundImageActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	/**
	 * Static handle to the live instance, set during onCreate and cleared in onDestroy, so
	 * getIntance returns null before creation and after destruction.
	 */
	private static BackGroundImageActivity mIntance;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private TextView mOperate_Text,mFirst_Text,mSecond_Text;
	private RelativeLayout mOperate_View;
	private ViewPager mView_Pager;
	private View mUnderLine_View;
	/**
	 * Underline x offsets in pixels: mBeginPosition is where the last translation ended,
	 * mEndPosition where the next one ends, mItemWidth is one tab (half the screen), and
	 * mCurrentIndex is the selected page.
	 */
	private int mBeginPosition,mEndPosition,mItemWidth,mCurrentIndex;
	private TranslateAnimation mAnimation;
	private LocalImageFragment mLocalFragment;
	private OnlineImageCateogryFragment mOnlineFragment;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private final int mFragmentSize=2;
	/**
	 * Set once the pager starts settling so that onPageScrolled stops moving the underline, and
	 * cleared when a new drag begins.
	 */
	private boolean mIsEnd = false;
	private int mType;
	private ImageInfo mImageInfo;

    public static BackGroundImageActivity getIntance(){
        return mIntance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_tab_with_header);
        getIntentDate();
        initUI();
        addEventListener();
        // On a fresh start the pager is built here; after recreation onRestoreInstanceState builds
        // it once the saved tab index is back.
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
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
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

	private void getIntentDate(){
		mIntance = this;
		// Each of the two tabs gets half the screen, e.g. a 1080 px wide screen gives 540 px per
		// tab.
		mItemWidth = Util.getScreenWidth(this)/2;
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView)findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_choose_background_image_str);

		mOperate_View = (RelativeLayout)findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text = (TextView)findViewById(R.id.operate_text);
        mFirst_Text = (TextView)findViewById(R.id.first_text);
		mOperate_Text.setText(R.string.jm_complish_str);

		mFirst_Text.setText(R.string.jm_local_background_image_str);
		mSecond_Text = (TextView)findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_online_background_image_str);
		mView_Pager = (ViewPager)findViewById(R.id.view_pager);
		mUnderLine_View = findViewById(R.id.underline_view);
		setUnderlinePosition();//底部的图片的位置
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	private void setUnderlinePosition() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mUnderLine_View.getLayoutParams();
		lp.width = Util.dip2px(this, 104);
		lp.leftMargin = (mItemWidth - lp.width)/2;
		mUnderLine_View.setLayoutParams(lp);
		
	}
	
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mView_Pager.addOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	private void initViewPager() {
		mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));
		addFragment();
		mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
		mView_Pager.setCurrentItem(mCurrentIndex);//默认定在第一页
	}

    /**
     * After recreation the fragment manager already holds the restored fragments, so they are
     * reused by position. If the list is null, too short or holds another type, the lookup throws
     * and a new fragment is made instead.
     */
    private void addFragment() {
        List<Fragment> fragmentList=getSupportFragmentManager().getFragments();
        try{
            mLocalFragment=(LocalImageFragment)fragmentList.get(0);
        }catch(Exception e){
            mLocalFragment = new LocalImageFragment();
        }
        try{
            mOnlineFragment=(OnlineImageCateogryFragment)fragmentList.get(1);
        }catch(Exception e){
            mOnlineFragment = new OnlineImageCateogryFragment();
        }
        mViewList.add(mLocalFragment);
		mViewList.add(mOnlineFragment);
	}

	@Override
	public void onPageScrolled(int index, float positionOffset,int positionOffsetPixels) {
		if(mIsEnd==false){
			if(mCurrentIndex == index){
				mEndPosition = mItemWidth *mCurrentIndex +(int)(mItemWidth *positionOffset);
			}
			if(mCurrentIndex == index +1){
				mEndPosition = mItemWidth *mCurrentIndex -(int)(mItemWidth *(1-positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,0,0);
			mAnimation.setFillAfter(true);//不回到起始位置
			mAnimation.setDuration(0);//动画时间
			mUnderLine_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;//把结束的位置作为下一个的起始位置
		}
	}

	@Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {//手势滑动
            mIsEnd = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {//界面切换
            mIsEnd = true;
            mBeginPosition = mCurrentIndex * mItemWidth;
            if (mView_Pager.getCurrentItem() == mCurrentIndex) {//未滑动
                mUnderLine_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth,0,0);
                mAnimation.setFillAfter(true);// True:图片停在动画结束位置
                mAnimation.setDuration(1);
                mUnderLine_View.startAnimation(mAnimation);
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }
    }

	@Override
    public void onPageSelected(int index) {
        mAnimation = new TranslateAnimation(mEndPosition,mItemWidth* index,0,0);
        mBeginPosition = mItemWidth*index;
        mCurrentIndex = index;
        mAnimation.setFillAfter(true);// True:图片停在动画结束位置
        mAnimation.setDuration(0);
        mUnderLine_View.startAnimation(mAnimation);
        DiyInfo.deletemAnimationDrawable();
        mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        if(index==0){//选中的标签字体变色
            mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }else{
            mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }
    
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any action.
		if(Util.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.first_text:
			mView_Pager.setCurrentItem(0);
			break;
		case R.id.second_text:
			mView_Pager.setCurrentItem(1);
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			saveBgImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Switch type 91, 92 or 93 picks the image, single-text or two-line-text editor. That editor
	 * gets type 1 with the file path and name if its instance is alive, and this screen closes.
	 * Any other switch type leaves the screen open with nothing saved.
	 */
	private void saveBgImage() {
		if(mType==-1 || mImageInfo==null){
			Util.toastMessage(BackGroundImageActivity.this, "请先选择图片");
		}else{
			switch (DiyInfo.getmSwitchType(this)) {
				case 91://图片
					if(ImageEditActivity.getIntance()!=null){
						ImageEditActivity.getIntance().changeBgImage(1,mImageInfo.mFilePath,mImageInfo.mFileName);
					}
					finish();
					break;
				case 92://单独文字
					if(TextEditOneActivity.getIntance()!=null){
						TextEditOneActivity.getIntance().changeBgImage(1,mImageInfo.mFilePath,mImageInfo.mFileName);
					}
					finish();
					break;
				case 93://上下文字
					if(TextEditTwoActivity.getIntance()!=null){
						TextEditTwoActivity.getIntance().changeBgImage(1,mImageInfo.mFilePath,mImageInfo.mFileName);
					}
					finish();
					break;
			}
		}
	}

	public void setBgImage(int type, ImageInfo imageInfo) {
		this.mType = type;
		this.mImageInfo = imageInfo;
	}
	 
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
