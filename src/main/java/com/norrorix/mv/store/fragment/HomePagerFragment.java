/*
 * Shows the home screen: a title bar plus a two-page ViewPager holding a "hot" page and a "city"
 * page, with a tab row and a sliding underline above it. onActivityCreated finds the views,
 * attaches the listeners, restores the saved page index and then calls lazyLoad, which fills the
 * pager through addFragment and showUI. The page-change callbacks share mBeginPosition,
 * mEndPosition, mCurrentIndex and mIsEnd. They use these to move the underline with the finger
 * while dragging and to snap it onto the selected tab. onPageSelected also restyles the two tabs.
 */
package com.norrorix.mv.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserSearchThreeActivity;
import com.norrorix.mv.store.a.user.UserSetActivity;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.user.CityChapterFragment;
import com.norrorix.mv.store.fragment.user.HotChapterFragment;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomePagerFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private View mView;
    private RelativeLayout mBack_View;
    private RelativeLayout mCenter_View;
    private RelativeLayout mSearch_View;
    private TextView mTitle_Text;// 标题栏
    private LinearLayout mHot_View, mCity_View;// 最热，同城
    private TextView mHot_Text, mCity_Text;
    private ImageView mHot_Img, mCity_Img;
    /**
     * Half the screen width in pixels, because there are exactly two tabs. For example, a 1080 px
     * wide screen gives 540.
     */
    private int mItemWidth;// 每个item的宽度

    private View mUnderLine_View;// 下划线
    private ViewPager mView_Pager;// viewpager

    private TranslateAnimation mAnimation;
    private int mBeginPosition;// 开始移动的位置
    private int mEndPosition;// 最后停留的位置

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private HotChapterFragment mHotFragment;
    private CityChapterFragment mCityFragment;

    private boolean mIsPrepared = false;
    /**
     * True once the pager starts settling, which stops onPageScrolled from moving the underline. A
     * new drag resets it to false.
     */
    private boolean mIsEnd = false;
    private final int mFragmentSize = 2;

    private int mCurrentIndex = 0;

    @Override
    protected void lazyLoad() {
        // Runs only after onActivityCreated has set mIsPrepared, and while the fragment counts as
        // visible and its activity is alive.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        } else {
            addFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached and reused. A view can have only one parent, so when the
        // fragment's view is created again, the cached view is first detached from its old
        // container.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepager, container, false);
        } else {
            ViewGroup mViewGroup = (ViewGroup) mView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(mView);
            }
        }
        return mView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated, so the same page is shown after the fragment is
        // recreated.
        outState.putInt("mCurrentIndex",mCurrentIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initUI, because setUnderlinePosition reads mItemWidth.
        getIntentData();
        initUI();
        addEventListener();
        // Both flags are set before lazyLoad below, otherwise its guard would return without
        // filling the pager.
        mIsPrepared = true;
        mIsVisible = true;

        if (savedInstanceState == null){
            mCurrentIndex = 0;
        }else {
            // Restored before lazyLoad, because showUI opens the pager at mCurrentIndex.
            mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
        }

        lazyLoad();

        /*消息通知开启且开启活动标识为true时，将该标识修改为false*/
        if (SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "mIsNeedNotify_mv", true) && SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "StartActivity", true)) {
            SharedPreferenceUtil.getIntance().insertBooleanData(getContext(), "StartActivity", false);
        }
    }

    // 计算每个item的宽度
    private void getIntentData() {
        mItemWidth = Util.getScreenWidth(getContext()) / mFragmentSize;
    }

    // 初始化UI
    private void initUI() {
        // 标题栏部分
        mTitle_Text = (TextView) mView.findViewById(R.id.title_text);
        mBack_View = (RelativeLayout) mView.findViewById(R.id.back_view);
        mSearch_View = (RelativeLayout) mView.findViewById(R.id.search_view);
        mCenter_View = (RelativeLayout) mView.findViewById(R.id.center_view);
        mTitle_Text.setText(R.string.jm_home_page_str);

        mCity_View = (LinearLayout) mView.findViewById(R.id.city_view);
        mHot_View = (LinearLayout) mView.findViewById(R.id.hot_view);

        mUnderLine_View = mView.findViewById(R.id.underline_view);
        mCity_Img = (ImageView) mView.findViewById(R.id.city_img);
        mHot_Img = (ImageView) mView.findViewById(R.id.hot_img);
        mCity_Text = (TextView) mView.findViewById(R.id.city_text);
        mHot_Text = (TextView) mView.findViewById(R.id.hot_text);
        mBack_View.setVisibility(View.GONE);
        mCenter_View.setVisibility(View.VISIBLE);
        mSearch_View.setVisibility(View.VISIBLE);

        mView_Pager = (ViewPager) mView.findViewById(R.id.view_pager);

        setUnderlinePosition();

    }

    // 给控件添加监听事件
    private void addEventListener(){
        mCenter_View.setOnClickListener(this);
        mSearch_View.setOnClickListener(this);
        mCity_View.setOnClickListener(this);
        mHot_View.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
    }

    // 设置下划线的位置
    private void setUnderlinePosition() {
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mUnderLine_View
                .getLayoutParams();
        mParams.width = Util.dip2px(getContext(), 58.0F);
        // Centres the underline under the first tab. For example, if dip2px gives 174 px and the
        // item width is 540, the left margin is (540 - 174) / 2 = 183. Later positions are shifted
        // from there by animations in steps of mItemWidth.
        mParams.leftMargin = (mItemWidth - mParams.width) / 2;
        mUnderLine_View.setLayoutParams(mParams);
    }

    // 初始化添加fragment
    private void addFragment() {
        // After recreation, the child FragmentManager may already hold the restored pages. They
        // are reused here so the pager does not get duplicates.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // A null list, a missing index or a fragment of another type throws, and the catch then
        // builds a fresh page. The hot page gets an empty arguments Bundle.
        try {
            mHotFragment = (HotChapterFragment) fragmentList.get(0);
        }catch (Exception e){
            mHotFragment = new HotChapterFragment();
            Bundle bundle = new Bundle();
            mHotFragment.setArguments(bundle);
        }

        try {
            mCityFragment = (CityChapterFragment) fragmentList.get(1);
        }catch (Exception e){
            mCityFragment = new CityChapterFragment();
        }
        // This order fixes page 0 as hot and page 1 as city, which onClick and onPageSelected rely
        // on. The list is emptied first, so a later lazyLoad does not stack the pages twice.
        mFragments.clear();
        mFragments.add(mHotFragment);
        mFragments.add(mCityFragment);
        showUI();
    }

    // 显示UI
    private void showUI() {
        mView_Pager.setAdapter(new FragmentAdapter(mFragments, getChildFragmentManager()));
        // onPageSelected is called by hand because setting the item does not report a selection
        // when it is already the current one. This way the underline and tab styles always match
        // the restored index.
        mView_Pager.setCurrentItem(mCurrentIndex);
        onPageSelected(mCurrentIndex);
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored while Util.isFastDoubleClick reports true.
        if (!Util.isFastDoubleClick()){
            Intent mIntent;
            switch (v.getId()){
                case R.id.hot_view:// 最热
                    // Only switches the pager. The underline and tab styling follow through the
                    // onPageSelected callback.
                    mView_Pager.setCurrentItem(0);
                    break;
                case R.id.city_view:// 同城
                    mView_Pager.setCurrentItem(1);
                    break;
                case R.id.search_view:// 搜索
                    mIntent = new Intent(getContext(), UserSearchThreeActivity.class);
                    startActivity(mIntent);
                    Util.openActivity(getContext());
                    break;
                case R.id.center_view:
                    mIntent = new Intent(getContext(), UserSetActivity.class);
                    startActivity(mIntent);
                    Util.openActivity(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 开始滑动
            mIsEnd = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {// 手指松开，自动滑向目标页
            mIsEnd = true;
            mBeginPosition = mCurrentIndex * (mItemWidth);
            // The pager settled back on the same page, so the underline is moved from wherever the
            // drag left it to that tab's slot.
            if (mView_Pager.getCurrentItem() == mCurrentIndex) {
                mUnderLine_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
                        * mItemWidth, 0, 0);
                mAnimation.setFillAfter(true);// True:图片停在动画结束位置
                mAnimation.setDuration(1);
                mUnderLine_View.startAnimation(mAnimation);
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }

    }

    @Override
    public void onPageScrolled(int index, float positionOffset,
                               int positionOffsetPixels) {
        if (!mIsEnd) {
            // index is the page left of the visible offset. When it equals the current page, the
            // finger drags toward page 1. For example, with 540 px items and an offset of 0.5,
            // mEndPosition = 0 + 270 = 270.
            if (mCurrentIndex == index) {
                // 向左滑动
                mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset) ;
            }
            // Dragging from page 1 toward page 0 reports index 0. With an offset of 0.5 this gives
            // 540 - 540 * 0.5 = 270.
            if (mCurrentIndex == index + 1) {
                // 向右滑动
                mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset)) ;
            }
            // A zero-length animation with fillAfter places the underline at mEndPosition at once.
            // Its start then becomes the new mBeginPosition, so each frame continues from the last
            // one.
            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
                    0, 0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderLine_View.startAnimation(mAnimation);
            mBeginPosition = mEndPosition;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the underline from its last drawn x to the chosen tab's slot, which is 0 or
        // mItemWidth.
        mAnimation = new TranslateAnimation(mEndPosition, position * mItemWidth,
                0, 0);
        mBeginPosition = mItemWidth * position;
        mCurrentIndex = position;
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mUnderLine_View.startAnimation(mAnimation);
        mCurrentIndex = position;
        // Both tabs are reset to the unselected look first. Then only the selected one is
        // highlighted: position 0 for hot, and any other position for city.
        mHot_Img.setBackgroundResource(R.mipmap.ic_hot_no);
        mHot_Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv_normal));
        mHot_Text.getPaint().setFakeBoldText(false);
        mCity_Img.setBackgroundResource(R.mipmap.ic_city_no);
        mCity_Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv_normal));
        mCity_Text.getPaint().setFakeBoldText(false);

        if (position == 0) {
            mHot_Img.setBackgroundResource(R.mipmap.ic_hot_yes);
            mHot_Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_check_on));
            mHot_Text.getPaint().setFakeBoldText(true);
        } else {
            mCity_Img.setBackgroundResource(R.mipmap.ic_city_yess);
            mCity_Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_check_on));
            mCity_Text.getPaint().setFakeBoldText(true);
        }
    }
}
