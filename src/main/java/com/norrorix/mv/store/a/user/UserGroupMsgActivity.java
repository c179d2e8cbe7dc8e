/*
 * Shows the join requests for the user's current group as a paged list, first asking
 * QueryGroupMemberByUserIdThread whether the user manages that group. That thread reports back
 * through oneIntOneUserInfo, which stores the manager flag and starts getData. getData picks an
 * endpoint by that flag and posts a request for 20 rows starting after the rows already held.
 * Results are appended to mMsgInfos and shown through showUI. The list, manager flag, footer
 * length and scroll position are saved across recreation, so a restored screen redraws without
 * asking the server again.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.GroupMsgAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneUserInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.group.QueryGroupMemberByUserIdThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGroupMsgActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter, OneIntOneUserInfoFilter {

	/**
	 * The timestamp suffix gives each instance its own request tag, so its requests are not
	 * grouped with those of another copy of this screen.
	 */
	private final String mTAG = UserGroupMsgActivity.class.getSimpleName() + System.currentTimeMillis();

	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private View mFooter_View;
	private RelativeLayout mLoad_View, mLoadIng_View, mBack_View;
	private TextView mTitle_Text, mLoadMore_Text;
	private ImageView mReload_Img;
	private RecyclerView mRecycler_View;

	private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<ManagerMsgInfo>();
	private RecyclerViewAdapter mAdapter;
	private LinearLayoutManager mManager;
	/**
	 * mIsLoaded becomes true after the first page arrives and switches the UI from the full-screen
	 * loader to the footer spinner. mIsLoadFlags is true while a request is in flight.
	 */
	private boolean mIsLoaded = false, mIsLoadFlags = false;
	/**
	 * mFooterLen holds the last result of jsonMessageList and drives the footer's visibility.
	 * mCurrentIndex is the first visible row, kept for restoring the scroll position.
	 */
	private int mFooterHeight, mFooterLen, mCurrentIndex, mGroupId;
	private LayoutInflater mInflater;
	/**
	 * 1 selects the manager endpoint in getData. It stays 0 until oneIntOneUserInfo sets it.
	 */
	private int mIsManager = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_normal_recyclerview_with_header_bg);

		getIntentData();

		initUI();

		addEventListener();

		// When a bundle exists, onRestoreInstanceState decides whether to redraw the saved list or
		// to start the member query again, so starting it here too would run it twice.
		if (savedInstanceState == null) {
			new QueryGroupMemberByUserIdThread(this, this, mGroupId, 1).start();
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("mIsLoaded");
		// Only a screen that had finished its first load has a list worth restoring. Otherwise the
		// member lookup restarts as on a fresh start.
		if (mIsLoaded) {
			mMsgInfos = (ArrayList<ManagerMsgInfo>) savedInstanceState.getSerializable("mMsgInfos");
			mIsManager = savedInstanceState.getInt("mIsManager");
			mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			showUI();
		} else {
			new QueryGroupMemberByUserIdThread(this, this, mGroupId, 1).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mMsgInfos", mMsgInfos);
		outState.putInt("mIsManager", mIsManager);
		outState.putInt("mFooterLen", mFooterLen);
		// The saved index is capped at the list size, because the first visible position can
		// exceed it. For example, an index of 25 with 20 items saves 20.
		outState.putInt("mCurrentIndex", mCurrentIndex > mMsgInfos.size() ? mMsgInfos.size() : mCurrentIndex);
		outState.putBoolean("mIsLoaded", mIsLoaded);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getIntentData() {
		mGroupId = DiyInfo.getmGroupId(this);
		mInflater = LayoutInflater.from(this);
		// Converts 60dp to pixels for Util.isShowFooterView.
		mFooterHeight = Util.dip2px(this, 60.0F);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		mTitle_Text.setText(R.string.jm_group_message_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		// The footer is inflated without a parent, and showUI attaches it to the list only when
		// the adapter is first created.
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}

	private void getData() {
		// Drops the call while a request is pending, so scroll and reload events cannot fetch the
		// same page twice.
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			// The offset is the number of rows already held. For example, after two pages it is 40
			// and querynum asks for the next 20. Before the first load it is always 0.
			map.put("startow", String.valueOf(mIsLoaded ? mMsgInfos.size() : 0));
			map.put("querynum", String.valueOf(20));
			map.put("groupid", String.valueOf(mGroupId));
			// The manager endpoint is used only when mIsManager is exactly 1.
			OkHttpUtils.post().url((mIsManager == 1 ? "http://api.example:8080/jmtravel/json/managerqueryrequestaddgroupbygroupid" : "http://api.example:8080/jmtravel/json/queryrequestaddgroupbygroupid")).params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					// Before the first load the full-screen loader covers the list. After it, only
					// the footer swaps its text for a spinner.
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
					// The reload button appears only when nothing has loaded yet. Failures on
					// later pages leave the list and footer as they are.
					if (UserGroupMsgActivity.this != null && !UserGroupMsgActivity.this.isFinishing()) {
						Util.toastDialogMessage(UserGroupMsgActivity.this, e.toString());
						System.out.println("UserGroupMsgActivity.start() " + e.toString());
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onResponse(String response) {
					if (UserGroupMsgActivity.this == null || UserGroupMsgActivity.this.isFinishing()) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// A code of 0 carries a message to show and no data. Any other code is
						// read as success.
						if (code == 0) {
							String msg = jsonObject.getString("msg");
							Util.toastMessage(UserGroupMsgActivity.this, msg);
						} else {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// Rows are appended to the shared mMsgInfos, which the adapter reads
							// directly. The returned count decides whether the footer stays
							// visible.
							mFooterLen = JsonDataUtil.getIntance().jsonMessageList(UserGroupMsgActivity.this, jsonArray, mMsgInfos);
							if (!mIsLoaded) {
								// A negative result on the first page leaves mIsLoaded false and
								// shows the reload button, so the next attempt still requests
								// offset 0.
								if (mFooterLen < 0) {
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								}
								mIsLoaded = true;
							}
							showUI();
						}
					} catch (JSONException e) {
						System.out.println("UserGroupMsgActivity.getData()" + e.toString());
					}
				}

				@Override
				public void onAfter() {
					// Clears the in-flight flag so the next page can be requested, and hides both
					// loaders.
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

	private void showUI() {
		// The footer's visibility set here also gates further paging in onScrolledToBottom.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new GroupMsgAdapter(this, mMsgInfos, mIsManager));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(this);
			// -1 is what findFirstVisibleItemPosition returns when no row is visible. In that case
			// no scroll is requested.
			if (mCurrentIndex != -1) {
				mManager.scrollToPosition(mCurrentIndex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps inside Util.isFastDoubleClick's window are ignored.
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
		// Only a visible footer triggers the next page, so a hidden footer ends paging.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager gridManager = (LinearLayoutManager) layoutManager;
			// Keeps the first visible row current so onSaveInstanceState can store it.
			mCurrentIndex = gridManager.findFirstVisibleItemPosition();
		}
	}

	@Override
	public void oneIntOneUserInfo(int groupId, UserInfo userInfo) {
		// The manager flag must be set before getData runs, because it chooses the endpoint.
		mIsManager = userInfo.mIsManager;
		getData();
	}

}
