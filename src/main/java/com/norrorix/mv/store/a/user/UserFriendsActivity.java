/*
 * Shows two pages in a ViewPager, a DeskMateFragment and a RoomMateFragment, for the user named in
 * the intent, defaulting to the logged-in user. Both fragments get the user id and mFromType as
 * arguments. The two tab views switch pages, and onPageSelected highlights the matching label and
 * records the index, which survives recreation through the saved state. The fans and attention
 * views send message 1 to handlers that the pages hand in through setHandlerD and setHandlerR.
 * Those setters must have run before either view is tapped.
 */
package com.norrorix.mv.store.a.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.user.DeskMateFragment;
import com.norrorix.mv.store.fragment.user.RoomMateFragment;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * mCurrentIndex is the visible page: 0 is the desk page and 1 is the room page. It changes
	 * only in onPageSelected and on restore.
	 */
	private int                    mLoginId,mUserId,mCurrentIndex = 0,mFromType;
	private LinearLayout			mDesk_View,mRoom_View;
	private RelativeLayout			mBack_View,mFans_View,mAttention_View;
	private TextView				mDesk_Text,mRoomText;
	
	private DeskMateFragment		mDeskFragment;
	private RoomMateFragment        mRoomFragment;
	
	private ViewPager				mView_Pager;
	private ArrayList<Fragment>     mFragments = new ArrayList<>();
	/**
	 * Null until setHandlerD and setHandlerR are called; onClick uses them without a null check.
	 */
	private Handler                mHandlerD,mHandlerR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		getIntentData();
		initUI();
		addEventListener();
		// The fragments and adapter are set up here only on a fresh start. On recreation,
		// onRestoreInstanceState sets them up again on the saved page.
		if (savedInstanceState==null) {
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
	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurrentIndex", mCurrentIndex);
	}
	/**
	 * 恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// addFragments ends in showUI, which already moves to the restored index. The
		// setCurrentItem after it repeats the same index.
		mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
		addFragments();
		mView_Pager.setCurrentItem(mCurrentIndex);
	}
	/**
	 * 接收Intent过来的数据
	 */
	private void getIntentData() {
		mLoginId = Util.getLoginUserId(this);
		// The "mUserId" extra holds the user being viewed. If it is absent, this defaults to the
		// logged-in user.
		mUserId = getIntent().getIntExtra("mUserId", mLoginId);
		mFromType = getIntent().getIntExtra("mFromType", 0);
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mFans_View = (RelativeLayout) findViewById(R.id.fans_view);
		mAttention_View = (RelativeLayout) findViewById(R.id.attention_view);
		mDesk_View = (LinearLayout) findViewById(R.id.first_view);
		mRoom_View = (LinearLayout) findViewById(R.id.second_view);
		mDesk_Text = (TextView) findViewById(R.id.desk_text);
		mRoomText = (TextView) findViewById(R.id.room_text);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
	}
	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mFans_View.setOnClickListener(this);
		mAttention_View.setOnClickListener(this);
		mDesk_View.setOnClickListener(this);
		mRoom_View.setOnClickListener(this);
		mView_Pager.addOnPageChangeListener(this);
	}
	/**
	 * 添加fragment
	 */
	private void addFragments() {
		Bundle bundle = new Bundle();
		bundle.putInt("mUserId", mUserId);
		bundle.putInt("mFromType", mFromType);
		// After recreation the fragment manager already holds the old fragments, so index 0 is
		// reused as the desk page and index 1 as the room page.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		try {
			mDeskFragment = (DeskMateFragment) fragments.get(0);
		} catch (Exception e) {
			mDeskFragment = new DeskMateFragment();
			mDeskFragment.setArguments(bundle);
		}
		try {
			mRoomFragment = (RoomMateFragment) fragments.get(1);
		} catch (Exception e) {
			mRoomFragment = new RoomMateFragment();
			mRoomFragment.setArguments(bundle);
		}
		mFragments.add(mDeskFragment);
		mFragments.add(mRoomFragment);
		showUI();
	}
	/**
	 * 显示数据
	 */
	private void showUI() {
		// The adapter pages through mFragments in list order, which is why the tab clicks use 0
		// and 1.
		mView_Pager.setAdapter(new FragmentAdapter(mFragments, getSupportFragmentManager()));
		mView_Pager.setCurrentItem(mCurrentIndex);
	}
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_view:
				mView_Pager.setCurrentItem(0);
				break;
			case R.id.second_view:
				mView_Pager.setCurrentItem(1);
				break;
			case R.id.fans_view://我的粉丝
				// Message 1 goes to the handler set through setHandlerD for the fans view, and to
				// the one set through setHandlerR for the attention view.
				mHandlerD.sendEmptyMessage(1);
				break;
			case R.id.attention_view://我的关注
				mHandlerR.sendEmptyMessage(1);
				break;
			}
		}
	}
	public void setHandlerD(Handler handlerD) {
		mHandlerD = handlerD;
	}
	public void setHandlerR(Handler handlerR) {
		mHandlerR = handlerR;
	}
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		mCurrentIndex = position;
		// Both labels are reset first so that only the selected page's label keeps the highlight
		// colour. Any index other than 0 or 1 leaves both unhighlighted.
		mDesk_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
        mRoomText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_brown));
		switch (mCurrentIndex) {
		case 0:
			mDesk_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			break;
		case 1:
			mRoomText.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
			break;
		}
	}
}
