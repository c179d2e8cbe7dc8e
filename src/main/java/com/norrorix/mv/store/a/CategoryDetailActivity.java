/*
 * Shows one category in a two-page pager: the launching Intent supplies a keyword for the title
 * and a semicolon-separated URL string, and the first two URLs each feed one MainFragment under
 * tabs labelled from the order-by-time and order-by-hot strings. onCreate reads the Intent, builds
 * views and fragments, then wires listeners, and this order matters because addFragment reads
 * mKeyword and mArrs. The three ViewPager callbacks share mBeginPosition, mEndPosition,
 * mCurrentIndex and mIsEnd to slide an underline view under the active tab with zero-length
 * TranslateAnimations. Taps on the tab labels and the back view drive the same pager through
 * onClick.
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
import com.norrorix.mv.store.fragment.MainFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** 入场上一个位置 */
    private int mBeginPosition;

    /**
     * X offset in pixels where the underline was last drawn; onPageSelected and the settle step
     * start their next animation from it.
     */
    private int mEndPosition;

    /**
     * Index of the selected tab, 0 or 1; onPageScrolled compares it with the reported scroll
     * position to tell which way the finger is dragging.
     */
    private int mCurrentIndex;

    private View mUnderline_View;

    private int mScreenWidth;

    /**
     * Pixel width of one tab, screen width divided by mTABSIZE, for example 1080 / 2 = 540; every
     * underline offset is built from it.
     */
    private int mItemWidth;

    private TranslateAnimation mAnimation;

    private ViewPager mViewPager;

    /**
     * Pages handed to MyAdapter; list order is page order.
     */
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

    private final int mTABSIZE = 2;

    /**
     * True while the pager settles by itself, so onPageScrolled stops moving the underline; a new
     * drag sets it back to false.
     */
    private boolean mIsEnd = false;

    private RelativeLayout mBack_View;

    private TextView mTitle_Text;

    private TextView mFirst_Text;

    private TextView mSecond_Text;

    private MainFragment mFirstFragment;

    private MainFragment mSecondFragment;

    private String mKeyword = "";

    private String mURL = "";

    /**
     * URLs split from mURL; index 0 feeds the first tab and index 1 the second.
     */
    private String[] mArrs = new String[] {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorydetail);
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

    /**
     * 获取上个界面传入的数据
     */
    private void getIntentData() {
        mKeyword = getIntent().getStringExtra("keyword");
        mURL = getIntent().getStringExtra("url");
        // The split runs only for a non-empty string, so mArrs otherwise stays the empty array;
        // "a;b" would give {"a", "b"}.
        if (mURL.length() > 0) {
            mArrs = mURL.split(";");
        }
    }

    private void initUI() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Must be set before setUnderlinePosition, which reads mItemWidth.
        mItemWidth = mScreenWidth / mTABSIZE;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(mKeyword);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mFirst_Text.setText(R.string.jm_orderby_time_str);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_orderby_hot_str);
        mUnderline_View = findViewById(R.id.underline_view);
        setUnderlinePosition(0);
        // The first label takes the selected colour because the pager starts on page 0 and
        // mCurrentIndex defaults to 0.
        mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
        addFragment();
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
    }

    private void addEventListener() {
        mViewPager.setOnPageChangeListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
    }

    private void setUnderlinePosition(int currentindex) {
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
        // The underline always sits centred in the first tab's slot; all later movement comes from
        // TranslateAnimations on top of this margin.
        lp.width = Util.sp2px(this, 45f);
        // Centring example: a 540 px tab and a 135 px line give a left margin of (540 - 135) / 2 =
        // 202.
        lp.leftMargin = (mItemWidth - lp.width) / 2;
        mUnderline_View.setLayoutParams(lp);
    }

    /**
     * 添加页面
     */
    private void addFragment() {
        // Reuses fragments the FragmentManager already holds, by index; any exception from the
        // lookup or the cast, such as a null or short list, falls back to building a fresh
        // MainFragment.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        try {
            mFirstFragment = (MainFragment) fragments.get(0);
        } catch (Exception e) {
            mFirstFragment = new MainFragment();
            Bundle firstBundle = new Bundle();
            firstBundle.putInt("markid", 0);
            firstBundle.putString("keyword", mKeyword);
            firstBundle.putString("url", mArrs[0]);
            mFirstFragment.setArguments(firstBundle);
        }

        try {
            mSecondFragment = (MainFragment) fragments.get(1);
        } catch (Exception e) {
            mSecondFragment = new MainFragment();
            Bundle secondBundle = new Bundle();
            secondBundle.putInt("markid", 0);
            secondBundle.putString("keyword", mKeyword);
            secondBundle.putString("url", mArrs[1]);
            mSecondFragment.setArguments(secondBundle);
        }
        // Adding order fixes page order, so index 0 is the first tab and index 1 the second.
        mViewList.add(mFirstFragment);
        mViewList.add(mSecondFragment);
    }

    @Override
    public void onPageSelected(int position) {
        // Label indexes match page indexes, so the old tab turns black and the new one takes the
        // headbg colour.
        TextView[] titles = new TextView[] { mFirst_Text, mSecond_Text };
        titles[(mCurrentIndex)].setTextColor(getResources().getColor(R.color.black));
        titles[(position)].setTextColor(getResources().getColor(R.color.headbg));
        // Moves from wherever a drag left the line to the new tab's slot; with a 540 px tab, page
        // 1 ends at 540.
        mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
        // The next drag starts from the newly selected slot.
        mBeginPosition = mItemWidth * position;
        mCurrentIndex = position;
        // 结束动画之后，停留在最后一帧
        mAnimation.setFillAfter(true);
        // 每次切换之间的时间间隔
        mAnimation.setDuration(0);
        mUnderline_View.startAnimation(mAnimation);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 手指拖动时，下划线跟随页面移动
        if (!mIsEnd) {
            if (mCurrentIndex == position) {
                // Dragging toward the next page: with current 0, offset 0.25 and 540 px tabs the
                // line goes to 135.
                mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
            }
            if (mCurrentIndex == (position + 1)) {
                // Dragging back, the pager reports position as current minus one; with current 1
                // and offset 0.75 the line goes to 540 - 135 = 405.
                mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
            }

            // Each frame jumps from the last end point to the new one, then stores that end as the
            // next start so the frames chain.
            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderline_View.startAnimation(mAnimation);
            mBeginPosition = mEndPosition;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 开始拖动时，设置标志为false
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mIsEnd = false;
        }
        // 自动滑动定位时，设置标志为true，并且重新设置入场上一个位置
        else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            mIsEnd = true;
            // Settling resets the start to the current tab's slot; when the pager's item still
            // equals mCurrentIndex the drag did not change pages, so the line is snapped back
            // there, and otherwise onPageSelected moves it.
            mBeginPosition = mCurrentIndex * (mItemWidth);
            if (mViewPager.getCurrentItem() == mCurrentIndex) {
                mUnderline_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1);
                mUnderline_View.startAnimation(mAnimation);
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while Util.isFastDoubleClick reports true.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.first_text:
                case R.id.second_text:
                    // Selecting the page makes onPageSelected update the label colours and
                    // underline.
                    mViewPager.setCurrentItem((v.getId() == R.id.first_text) ? 0 : 1);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishing plays the slide-right pair of transition animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragments instead of creating new ones; the count is the list
            // size.
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }
    }
}
