/*
 * Main screen with a three-page pager holding a MainFragment given a fixed recommendation URL, a
 * CityMainFragment and a ChannelFragment, plus settings and search buttons. The underline under
 * the tab labels follows the same state machine as in CategoryDetailActivity: onPageScrolled drags
 * it with the finger, onPageScrollStateChanged snaps it back on settle, and onPageSelected jumps
 * it to the chosen tab. On a fresh launch with no stored update state it starts an
 * ApkUpdateThread, passing this activity as its ApkCustomFilter, whose apkUpdate opens
 * ApkUpdateDialog. Back must be pressed twice within 1.5 seconds: the first press shows a toast
 * and posts a delayed handler message that clears mIsExit.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norrorix.mv.store.fragment.CityMainFragment;
import com.norrorix.mv.store.fragment.MainFragment;
import com.norrorix.mv.store.fragment.channel.ChannelFragment;
import com.norrorix.mv.store.myui.ApkUpdateDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.ApkUpdateThread;
import com.norrorix.mv.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ApkCustomFilter {

    /** 入场上一个位置 */
    private int mBeginPosition;

    private int mEndPosition;

    private int mCurrentIndex;

    private View mUnderline_View;

    private int mScreenWidth;

    private int mItemWidth;

    private TranslateAnimation mAnimation;

    private ViewPager mViewPager;

    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

    /**
     * Three tabs, so on a 1080 px screen each is 360 px wide.
     */
    private final int mTABSIZE = 3;

    private boolean mIsEnd = false;

    private RelativeLayout mSet_View;

    private RelativeLayout mSearch_View;

    private MainFragment mHotFragment;

    private CityMainFragment mCityFragment;

    private ChannelFragment mPublicFragment;

    private TextView mFirst_Text;

    private TextView mSecond_Text;

    private TextView mThird_Text;

    /**
     * True only during the 1.5 second window after the first back press.
     */
    private boolean mIsExit;

    /**
     * Toast shown on the first back press and cancelled on the second.
     */
    private AppMsg mAppMsg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initUI();
        addEventListener();
        // The update check runs only on a first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            int updatestate = DiyData.getIntance().getIntegerData(this, "updatestate", -1);
            // -1 is the default returned when no "updatestate" value has been stored.
            if (updatestate == -1) {
                new ApkUpdateThread(this, this, 1).start();
            }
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
        // Cancels OkHttp requests tagged with ApkUpdateThread.TAG when the activity goes away.
        OkHttpUtils.getInstance().cancelTag(ApkUpdateThread.TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onRestoreInstanceState: setVedioData runs on save and isVedioNeedDownload on
        // restore.
        DownloadHelper.getIntance().setVedioData(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DownloadHelper.getIntance().isVedioNeedDownload(this);
    }

    private void initUI() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mItemWidth = mScreenWidth / mTABSIZE;
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        // The first label starts in the selected colour because the pager opens on page 0 and
        // mCurrentIndex defaults to 0.
        mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mThird_Text = (TextView) findViewById(R.id.third_text);
        mUnderline_View = findViewById(R.id.underline_view);
        setUnderlinePosition(0);
        mSet_View = (RelativeLayout) findViewById(R.id.set_view);
        mSearch_View = (RelativeLayout) findViewById(R.id.search_view);
        addFragment();
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
    }

    private void addEventListener() {
        mViewPager.setOnPageChangeListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
        mThird_Text.setOnClickListener(this);
        mSet_View.setOnClickListener(this);
        mSearch_View.setOnClickListener(this);
    }

    private void setUnderlinePosition(int currentindex) {
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
        // A 30 sp line centred in the first third; for 360 px tabs and a 90 px line the margin is
        // (360 - 90) / 2 = 135.
        lp.width = Util.sp2px(this, 30f);
        lp.leftMargin = (mItemWidth - lp.width) / 2;
        mUnderline_View.setLayoutParams(lp);
    }

    /**
     * 添加页面
     */
    private void addFragment() {
        // Reuses fragments held by the FragmentManager by index, so each index must hold the type
        // its page expects; any exception from the lookup or cast builds a new one instead.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        try {
            mHotFragment = (MainFragment) fragments.get(0);
        } catch (Exception e) {
            mHotFragment = new MainFragment();
            Bundle hotBundle = new Bundle();
            // Unlike CategoryDetailActivity, this page gets markid 1 and no keyword.
            hotBundle.putInt("markid", 1);
            hotBundle.putString("url", "http://www.mvstore.example:8080/store_Server/JMApi/ChapterQueryAction_recommendChapters");
            mHotFragment.setArguments(hotBundle);
        }

        try {
            mCityFragment = (CityMainFragment) fragments.get(1);
        } catch (Exception e) {
            // The city and channel pages are created without arguments.
            mCityFragment = new CityMainFragment();
        }

        try {
            mPublicFragment = (ChannelFragment) fragments.get(2);
        } catch (Exception e) {
            mPublicFragment = new ChannelFragment();
        }
        // Adding order fixes page order: hot, city, then channel.
        mViewList.add(mHotFragment);
        mViewList.add(mCityFragment);
        mViewList.add(mPublicFragment);
    }

    @Override
    public void onPageSelected(int position) {
        // Label indexes match page indexes, so the old tab turns black and the new one takes
        // headbg.
        TextView[] titles = new TextView[] { mFirst_Text, mSecond_Text, mThird_Text };
        titles[(mCurrentIndex)].setTextColor(getResources().getColor(R.color.black));
        titles[(position)].setTextColor(getResources().getColor(R.color.headbg));
        // Jumps from the last drag end point to the new slot; page 2 with 360 px tabs ends at 720.
        mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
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
                // Dragging forward from page 0 at offset 0.5 with 360 px tabs puts the line at
                // 180.
                mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
            }
            if (mCurrentIndex == (position + 1)) {
                // Dragging back, position is current minus one; current 2, offset 0.25 gives 720 -
                // 270 = 450.
                mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
            }

            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderline_View.startAnimation(mAnimation);
            // Stores the end as the next start so successive frames chain without gaps.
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
            // If the current item is unchanged the drag was abandoned and the line snaps back to
            // its slot; otherwise onPageSelected moves it.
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
        // Clicks are skipped while Util.isFastDoubleClick reports true.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.first_text:
                case R.id.second_text:
                case R.id.third_text:
                case R.id.fourth_text:
                    // The nested conditional turns the tapped label's id into its page index:
                    // first 0, second 1, third 2.
                    mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : (v.getId() == R.id.second_text ? 1 : (v.getId() == R.id.third_text ? 2 : 3)));
                    break;
                case R.id.set_view:
                    startActivity(new Intent(HomeActivity.this, JMSettingActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.search_view:
                    // Three stored search values are reset to empty strings before SearchActivity
                    // opens, so each visit begins from empty stored data.
                    DiyData.getIntance().insertStringData(this, "searchData", "");
                    DiyData.getIntance().insertStringData(this, "searchFirstData", "");
                    DiyData.getIntance().insertStringData(this, "searchSecondData", "");
                    startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 退出APP
        if (!mIsExit) {
            // First press: set the flag, show a 1500 ms toast and post message 13 after the same
            // 1500 ms, which clears the flag.
            mIsExit = true;
            if (mAppMsg == null) {
                mAppMsg = new AppMsg(this);
            }
            mAppMsg = AppMsg.makeText(this, getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
            mAppMsg.show();
            mHandler.sendEmptyMessageDelayed(13, 1500);
        } else {
            // A second press inside the window cancels the toast and closes the activity.
            mAppMsg.cancel();
            finish();
        }
    }

    /**
     * Only message 13 has an effect, clearing mIsExit; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    mIsExit = false;
                    break;
            }
        }
    };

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
    public void apkUpdate(final String clientUrl, String clientMsg, long clientSize, String clientVersionName) {
        // Forwards the reported download URL, message, size and version name to a new
        // ApkUpdateDialog, with this activity as context.
        new ApkUpdateDialog().update(this, clientUrl, clientMsg, clientSize, clientVersionName);
    }
}
