/*
 * Shows the members of one group in a paged list and lets the current user pick a member to hand
 * the group over to. The group's members are fetched 20 at a time into mUserList, and showUI
 * renders them through a footer-wrapped RecyclerViewAdapter. mHandler messages either redraw the
 * list or clear it and fetch again. A shared-preference flag read on resume or restore forces that
 * refetch. Choosing a member starts TransferGroupThread. Its noValueFilter callback then calls
 * GroupPersonalActivity and closes this screen.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.TransferGroupAdapter;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.group.TransferGroupThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGroupTransferActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter, OneUserInfoFilter, NoValueFilter {

	/**
	 * The timestamp suffix makes the tag unique per instance, so it marks only this screen's
	 * OkHttp requests.
	 */
	private final String mTAG = UserGroupTransferActivity.class.getSimpleName() + System.currentTimeMillis();

	@SuppressWarnings("unused")
	private static UserGroupTransferActivity mIntance;

	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;

	private View mFooter_View;
	
	private LayoutInflater mInflater;

	private TextView mLoadMore_Text;

	private RelativeLayout mLoadIng_View, mLoad_View, mBack_View;

	private TextView mTitle_Text;

	private int mUserId, mFooterHeight, mFooterLen, mGroupId;

	private ImageView mReload_Img;

	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();

	private RecyclerViewAdapter mAdapter;

	private RecyclerView mRecycler_View;

	@SuppressWarnings("unused")
	private UserInfo mUserInfo = new UserInfo();

	private LinearLayoutManager mManager;

	private boolean mIsLoaded = false, mIsLoadFlags = false;

	/**
	 * -1 means there is no remembered scroll position, so showUI leaves the list at the top.
	 */
	private int mCurrentIndex = -1;

	public static UserGroupTransferActivity getIntance() {
		return mIntance;
	}

	/**
	 * Message 2 redraws the data already in mUserList. Message 3 empties the list and resets
	 * mIsLoaded so that getData asks again from row 0.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showUI();
				break;
			case 3:
				mUserList.clear();
				mIsLoaded = false;
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				getData();
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
		getIntentData();
		initUI();
		addEventListener();
		// With saved state, no fetch starts here. onRestoreInstanceState chooses between redrawing
		// and refetching instead.
		if (savedInstanceState == null) {
			// 数据
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared before message 3 is sent, so the refetch happens once per setting of
		// the flag. Because onRestoreInstanceState runs earlier and also clears it, a restored
		// screen does not fetch twice.
		boolean GroupMemberReFresh = SharedPreferenceUtil.getIntance().getBooleanData(mIntance, "GroupMemberReFresh", false);
		if(GroupMemberReFresh){
			SharedPreferenceUtil.getIntance().insertBooleanData(mIntance, "GroupMemberReFresh", false);
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", mIsLoaded);
		outState.putSerializable("mUserInfo", mUserInfo);
		outState.putSerializable("mUserList", mUserList);
		// Clamps the saved position to the list size, for example an index of 25 with 20 users is
		// saved as 20.
		outState.putInt("mCurrentIndex", mCurrentIndex > mUserList.size() ? mUserList.size() : mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		boolean GroupMemberReFresh = SharedPreferenceUtil.getIntance().getBooleanData(mIntance, "GroupMemberReFresh", false);
		if(GroupMemberReFresh){
			SharedPreferenceUtil.getIntance().insertBooleanData(mIntance, "GroupMemberReFresh", false);
			mHandler.sendEmptyMessage(3);
		} else {
			mIsLoaded = saved.getBoolean("mIsLoaded");
			mCurrentIndex = saved.getInt("mCurrentIndex");
			mUserInfo = (UserInfo) saved.getSerializable("mUserInfo");
			mUserList = (ArrayList<UserInfo>) saved.getSerializable("mUserList");
			// A restored screen that had finished its first load redraws the restored list (2).
			// Otherwise it fetches from scratch (3).
			mHandler.sendEmptyMessage(mIsLoaded ? 2 : 3);
		}
	}

	/**
	 * 获取Intent传递过来的值
	 */
	private void getIntentData() {
		// The static instance is set here, before anything reads it, because onResume and the
		// callbacks use it as their Context.
		mIntance = this;
		mInflater = LayoutInflater.from(this);
		mUserId = Util.getLoginUserId(mIntance);
		Intent intent = getIntent();
		mGroupId = intent.getIntExtra("mGroupId", 0);
		mFooterHeight = Util.dip2px(this, 60);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		mTitle_Text.setText(R.string.jm_transfer_group_str);

		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
	}

	/**
	 * 给控件添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}

	/**
	 * 第一次加载数据服务器交互
	 */
	private void getData() {
		// mIsLoadFlags stays true from here until onAfter, so taps on reload and handler messages
		// during a request are ignored.
		if (!mIsLoadFlags) {
			HashMap<String, String> map = Util.getMap(this);
			map.put("groupid", String.valueOf(mGroupId));
			// The offset is 0 for the first load and the current list size afterwards. With 20
			// users loaded, the next request asks for rows 20 to 39.
			map.put("startow", String.valueOf(mIsLoaded ? mUserList.size() : 0));
			map.put("querynum", String.valueOf(20));
			mIsLoadFlags = true;
			OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querygroupmembers").params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					// Before the first successful load, the full-screen loader is shown. After it,
					// only the footer spinner replaces the load-more text.
					if (!mIsLoaded) {
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
					} else {
						mLoadMore_Text.setVisibility(View.GONE);
						mLoadIng_View.setVisibility(View.VISIBLE);
						if (!mFooterAnimationDrawable.isRunning()) {
							mFooterAnimationDrawable.start();
						}
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					// Callbacks may arrive after the screen is closing, so UI work is skipped
					// then.
					if (mIntance != null && !mIntance.isFinishing()) {
						Util.toastDialogMessage(mIntance, e.toString());
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onResponse(String response) {
					if (mIntance == null || mIntance.isFinishing()) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// A non-zero code is handled as carrying member data. Zero only shows the
						// server's msg text.
						if (code != 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// The parsed members are added to mUserList. The returned count is
							// kept for showUI's footer decision.
							mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(mIntance, jsonArray, mUserList);

							if (!mIsLoaded) {
								// A negative result on the first load leaves mIsLoaded false and
								// offers reload, so the next request starts again at row 0.
								if (mFooterLen < 0) {
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								} else {
									mIsLoaded = true;
								}
							}
							showUI();
						} else {
							Util.toastMessage(mIntance, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(mIntance, e.toString());
					}
				}

				@Override
				public void onAfter() {
					// This runs after success or failure. It releases the request guard and resets
					// both loaders.
					mIsLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);
					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoadIng_View.setVisibility(View.GONE);
					if (mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
					}
					if (mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.stop();
					}
				}
			});
		}
	}

	/**
	 * 显示UI界面
	 */
	private void showUI() {
		// Footer visibility is derived from the count of the last parsed page.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			// Built once and bound to mUserList. Later calls only notify, so the list must stay
			// the same object the adapter holds, which is why message 3 clears it instead of
			// replacing it.
			mAdapter = new RecyclerViewAdapter(new TransferGroupAdapter(this, this, mRecycler_View, mUserList, mUserId));
			mRecycler_View.setAdapter(mAdapter);
			
			if (mCurrentIndex != -1) {
				// The restored position is applied before the manager is attached, so the first
				// layout opens there.
				mManager.scrollToPosition(mCurrentIndex);
			}
			
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps in quick succession are dropped, which keeps one tap from starting
		// duplicate requests.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_img:
			getData();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void onScrolledToBottom() {
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager gridManager = ((LinearLayoutManager) layoutManager);
			// The first visible row is remembered on every scroll-state change, so
			// onSaveInstanceState can store it.
			mCurrentIndex = gridManager.findFirstVisibleItemPosition();
		}
	}

	@Override
	public void oneUserFilter(UserInfo userInfo) {
		// The chosen member's id goes to the thread along with the group and the current user.
		// This activity is passed as its callbacks.
		TransferGroupThread transferGroupThread = new TransferGroupThread(this, this, mGroupId, mUserId, userInfo.mUserId);
		transferGroupThread.start();
	}
	
	@Override
	public void noValueFilter() {
		// The screen closes only when GroupPersonalActivity is alive to be told about the
		// transfer. Otherwise it stays open.
		if(GroupPersonalActivity.getInstance() != null) {
			GroupPersonalActivity.getInstance().transferGroup();
			onBackPressed();
		}
	}

}
