/*
 * Shows two search pages in a ViewPager under a header with a back button and two tab labels: the
 * first page searches groups by number and the second by condition. onCreate finds the views,
 * wires the listeners and then fills the pager, in that order, because both the listeners and the
 * adapter need the views found first. Tapping a tab moves the pager. Each page change records the
 * index and recolours the labels, so tabs and pages stay in step. The index survives recreation
 * through the saved-state bundle.
 */
package com.norrorix.mv.store.a.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.user.SearchGroupByConditionFragment;
import com.norrorix.mv.store.fragment.user.SearchGroupByNumberFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for both page changes and clicks; onClick tells the controls
 * apart by view id.
 */
public class UserSearchGroupActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 当前碎片下标
    private int mCurrentIndex = 0;

    private TextView mTitle_Text;
    private TextView mFirst_Text, mSecond_Text;
    private RelativeLayout mBack_View;
    private LinearLayout mFirst_View, mSecond_View;
    private ViewPager mView_Pager;

    /**
     * Sets the page order for the adapter: index 0 is the number search and index 1 the condition
     * search, and both onPageSelected and onClick rely on this order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SearchGroupByNumberFragment mFragment1;
    private SearchGroupByConditionFragment mFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_normal_viewpager_width_head);

        getIntentData();
        initUI();
        addEventListener();

        addFragments();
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

    // 恢复
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The adapter is already in place from onCreate, so the pager can jump straight to the
        // saved page.
        mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
        mView_Pager.setCurrentItem(mCurrentIndex);
    }

    // 销毁
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentIndex", mCurrentIndex);
    }

    /**
     * 获得前一个页面传递过来的数据
     */
    private void getIntentData() {

    }

    /**
     *  初始化UI
     */
    private void initUI() {

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);

        // 标题
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_search_group_str);

        // ViewPager
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);

        mFirst_View = (LinearLayout) findViewById(R.id.first_view);
        mSecond_View = (LinearLayout) findViewById(R.id.second_view);

        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mFirst_Text.setText(R.string.jm_search_by_number_str);
        mSecond_Text.setText(R.string.jm_search_by_condition_str);
    }

    /**
     *  添加事件监听器
     */
    private void addEventListener() {
        // ViewPage切换事件
        mView_Pager.addOnPageChangeListener(this);
        mBack_View.setOnClickListener(this);
        mFirst_View.setOnClickListener(this);
        mSecond_View.setOnClickListener(this);
    }

    /**
     *  添加碎片到ViewPage显示
     */
    private void addFragments() {
        // After recreation the fragment manager still holds the restored fragments, so they are
        // reused at slots 0 and 1 rather than duplicated. If the list is null, too short or holds
        // another type at that slot, the exception is caught and a fresh fragment is made instead.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            mFragment1 = (SearchGroupByNumberFragment) fragments.get(0);
        } catch (Exception e) {
            mFragment1 = new SearchGroupByNumberFragment();
        }

        try {
            mFragment2 = (SearchGroupByConditionFragment) fragments.get(1);
        } catch (Exception e) {
            mFragment2 = new SearchGroupByConditionFragment();
        }

        mFragments.add(mFragment1);
        mFragments.add(mFragment2);

        showUI();
    }

    private void showUI() {
        mView_Pager.setAdapter(new FragmentAdapter(mFragments, getSupportFragmentManager()));
        mView_Pager.setCurrentItem(0);
    }

    /**
     * ViewPager 的切换监听器
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Kept so that onSaveInstanceState can store the visible page.
        mCurrentIndex = position;

        // 字体全部先暗处理
        mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
        mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));

        switch (mCurrentIndex) {
            case 0: // 第一顺位
                mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
                break;
            case 1: // 第二顺位
                mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
                break;
            default: break;
        }
    }

    @Override
    public void onClick(View v) {

        // A tap that Util.isFastDoubleClick flags as too quick is ignored.
        if (Util.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.first_view: // 第一顺位
                // Moving to a different page fires onPageSelected, which updates the index and the
                // tab colours.
                mView_Pager.setCurrentItem(0);
                break;
            case R.id.second_view: // 第二顺位
                mView_Pager.setCurrentItem(1);
                break;
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closing goes through Util.closeActivity instead of the default back handling.
        Util.closeActivity(this);
    }
}
