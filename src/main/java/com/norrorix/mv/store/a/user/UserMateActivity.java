/*
 * Shows two MateListFragment pages in a ViewPager, the first created with type 1 and the second
 * with type 2, switched by tapping the tab headers or by swiping. onPageSelected records the page
 * in mCurrentIndex and colors the tab texts, and the index is saved and restored across
 * recreation. The operate button opens AddMatePopupwindow with this activity as its OneIntFilter.
 * A non-zero choice from it opens UserGroupListActivity with fromType 3, the chosen type and the
 * logged-in user id; any choice hides the mark view.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.user.MateListFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.view.popup.AddMatePopupwindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserMateActivity extends FragmentActivity implements View.OnClickListener,OneIntFilter,ViewPager.OnPageChangeListener {

    /**
     * Screen width in pixels, used as the popup width.
     */
    private int mScreenWidth;
    /**
     * 返回键
     */
    private RelativeLayout mBack_View;
    /**
     * 主标题
     */
    private TextView mTitle_Text;
    /**
     * 操作键
     */
    private RelativeLayout mOperate_View;
    /**
     * 操作文字
     */
    private TextView mOperate_Text;
    /**
     * 标记
     */
    private View mMark_View;
    /**
     * 第一个标签键
     */
    private LinearLayout mFirst_View;
    /**
     * 第一个标签文字
     */
    private TextView mFirst_Text;
    /**
     * 第二个标签键
     */
    private LinearLayout mSecond_View;
    /**
     * 第二个标签文字
     */
    private TextView mSecond_Text;
    /**
     * 翻页控件
     */
    private ViewPager mView_Pager;
    /**
     * Pager pages in order: index 0 is the type 1 page, index 1 the type 2 page, matching the tab
     * indexes in onPageSelected.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * 同桌页
     */
    private MateListFragment mDeskFragment;
    /**
     * 室友页
     */
    private MateListFragment mRoomFragment;

    /**
     * Selected page; 0 on a fresh start and saved under "mCurrentIndex".
     */
    private int mCurrentIndex = 0;
    /**
     * Kept so a second tap does not open another popup while one is showing.
     */
    private AddMatePopupwindow mPopupwindow;

    //Activity 生命周期开始
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_viewpager_width_head);
        getIntentData();
        initUI();
        addEventListener();
        // Fragments and the pager adapter are set up here only on a fresh start. On recreation,
        // onRestoreInstanceState sets them up again.
        if (savedInstanceState == null) {
            addFragments();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putInt("mCurrentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read before addFragments, whose showUI moves the pager to this index.
        mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
        addFragments();
        mView_Pager.setCurrentItem(mCurrentIndex);
    }
    //Activity 生命周期结束

    //自定义方法开始
    /**
     * 获取Intent对象传递的数据
     */
    private void getIntentData() {
        mScreenWidth = Util.getScreenWidth(this);
    }

    /**
     * 初始化View
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mMark_View = findViewById(R.id.mark_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View.setVisibility(View.VISIBLE);

        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mTitle_Text.setText(R.string.jm_mate_room_str);
        mOperate_Text.setText(R.string.jm_add_str);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
        mFirst_View = (LinearLayout) findViewById(R.id.first_view);
        mSecond_View = (LinearLayout) findViewById(R.id.second_view);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mFirst_Text.setText(R.string.jm_deskmate_str);
        mSecond_Text.setText(R.string.jm_roommate_str);
    }

    /**
     * 初始化事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mFirst_View.setOnClickListener(this);
        mSecond_View.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
    }

    /**
     * 添加翻页对象
     */
    private void addFragments() {
        Bundle bundle = new Bundle();
        // After recreation the manager already holds the restored pages, so they are reused by
        // position. On a fresh start the list is null or too short, and the resulting exception
        // sends each branch to its catch, which creates a new page.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            mDeskFragment = (MateListFragment) fragments.get(0);
        } catch (Exception e) {
            // The type 1 page; its arguments are set only when it is newly created.
            mDeskFragment = new MateListFragment();
            bundle.putInt("type",1);
            mDeskFragment.setArguments(bundle);
        }
        try {
            mRoomFragment = (MateListFragment) fragments.get(1);
        } catch (Exception e) {
            mRoomFragment = new MateListFragment();
            // A fresh bundle, so type 2 does not overwrite the bundle the first page already
            // holds.
            bundle = new Bundle();
            bundle.putInt("type",2);
            mRoomFragment.setArguments(bundle);
        }
        // Adding order fixes the page indexes used by the tabs.
        mFragments.add(mDeskFragment);
        mFragments.add(mRoomFragment);
        showUI();
    }

    /**
     * 显示UI
     */
    private void showUI() {
        // A new adapter over the current list is set each time this runs.
        mView_Pager.setAdapter(new FragmentAdapter(mFragments, getSupportFragmentManager()));
        // Opens at the saved page, e.g. 1 when the room page was showing before recreation.
        mView_Pager.setCurrentItem(mCurrentIndex);
    }

    //自定义方法结束

    //事件监听开始
    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored.
        if (Util.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.first_view: // 同桌
                mView_Pager.setCurrentItem(0);
                break;
            case R.id.second_view: // 室友
                mView_Pager.setCurrentItem(1);
                break;
            case R.id.operate_view:
                // A second tap while the popup is showing does nothing.
                if (mPopupwindow != null && mPopupwindow.isShowing()) {
                    return;
                }
                // Mark view shown under the popup; oneIntFilter hides it again.
                mMark_View.setVisibility(View.VISIBLE);
                mPopupwindow = new AddMatePopupwindow(this, this, mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Anchored to head_view, at the bottom and centered horizontally.
                mPopupwindow.showAtLocation((View) findViewById(R.id.head_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // Both tabs are reset first, then the selected one is recolored; position 1 leaves the
        // first tab dark brown and the second checked.
        mFirst_Text.setTextColor(ContextCompat.getColor(this,R.color.color_tv_dark_brown));
        mSecond_Text.setTextColor(ContextCompat.getColor(this,R.color.color_tv_dark_brown));
        if (mCurrentIndex == 0) {
            mFirst_Text.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        } else if (mCurrentIndex == 1) {
            mSecond_Text.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        }
    }

    @Override
    public void oneIntFilter(int type) {
        // A type of 0 opens nothing and only hides the mark view.
        if (type != 0) {
            Intent intent = new Intent(this,UserGroupListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fromType",3);
            bundle.putInt("chooseType",type);
            bundle.putInt("mUserId",Util.getLoginUserId(this));
            intent.putExtra("bundle",bundle);
            startActivity(intent);
            // Called right after startActivity for the new screen.
            Util.openActivity(this);
        }
        mMark_View.setVisibility(View.GONE);
    }
    //事件监听结束
}
