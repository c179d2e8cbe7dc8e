/*
 * Shows the group's activity feed, for the group id read from DiyInfo, in a RecyclerView with a
 * load-more footer. getData posts a paged query and runs one request at a time. The first page
 * shows a full-screen loading view with a reload button on failure; later pages use the footer's
 * spinner. Responses are parsed by JsonDataUtil into mDyList. showUI builds the adapter once and
 * afterwards only notifies it, and the returned footer length decides whether the footer stays
 * visible. Reaching the bottom while the footer is visible fetches the next page. The list, load
 * state and first visible position are saved and restored across recreation.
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
import com.norrorix.mv.store.adapter.user.GroupDynamicAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupDynamicInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicListActivity extends Activity implements View.OnClickListener,
		RecyclerScrollListener.ScrollCustomFilter {

	/**
	 * The timestamp makes the request tag differ between instances of this activity.
	 */
	private final String mTAG = UserDynamicListActivity.class.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;

	private RecyclerView mRecycler_View;

	private LayoutInflater mInflater;
	private View mFooter_View;
	private TextView mLoadMore_Text;
	private RelativeLayout mLoadIng_View;
	private int mFooterHeight;
	private AnimationDrawable mFooterAnimationDrawable;
	private int mGroupId;

	private RelativeLayout mLoad_View;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;

	private ArrayList<GroupDynamicInfo> mDyList = new ArrayList<GroupDynamicInfo>();
	private RecyclerViewAdapter mAdapter;
	private LinearLayoutManager mManager;

	/**
	 * Becomes true only after a first page parses with a non-negative footer length. It decides
	 * the startrow offset, which loading indicator is used, and whether errors show the reload
	 * button.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Guards against overlapping requests: set when getData starts and cleared in onAfter.
	 */
	private boolean mIsLoadFlags = false;
	private int mFooterLen, mCurrentIdex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);

		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			getData();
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
		outState.putSerializable("mDyList", mDyList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("footerLen", mFooterLen);
		// Clamps the saved scroll position to the list size. For example, index 25 with 20 items
		// saves 20, and showUI then skips scrolling because 20 is not below the size.
		outState.putInt("mCurrentIdex", mCurrentIdex > mDyList.size() ?
				mDyList.size() :
				mCurrentIdex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("isLoaded");
		// If the first page never loaded, nothing useful was saved, so the query restarts from row
		// 0.
		if (mIsLoaded) {
			mDyList = (ArrayList<GroupDynamicInfo>) savedInstanceState.getSerializable("mDyList");
			mFooterLen = savedInstanceState.getInt("footerLen");
			mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
			showUI();
		} else {
			getData();
		}
	}

	private void getIntentData() {
		mGroupId = DiyInfo.getmGroupId(this);
		mInflater = LayoutInflater.from(this);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);

		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_new_dynamic_str);

		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		// Inflated without a parent; showUI attaches it to the list through RecyclerViewUtils.
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		ImageView mFooterAnimationImg = (ImageView) mFooter_View.findViewById(R.id.load_img);
		mFooterAnimationDrawable = (AnimationDrawable) mFooterAnimationImg.getDrawable();

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);

		// The footer also has a load_img, but it is not attached yet, so this lookup finds the
		// image in the activity layout.
		ImageView mAnimationImg = (ImageView) findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable) mAnimationImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);

		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}

	private void getData() {
		if (mIsLoadFlags) {
			return;
		}
		mIsLoadFlags = true;
		HashMap<String, String> mParams = Util.getMap(UserDynamicListActivity.this);
		// Pages by row offset: after 20 items are loaded, the next request asks for rows starting
		// at 20, with 20 per page.
		mParams.put("startrow", String.valueOf(mIsLoaded ? mDyList.size() : 0));
		mParams.put("querynum", String.valueOf(20));
		mParams.put("groupid", String.valueOf(mGroupId));
		OkHttpUtils
				.post()
				.url("http://api.example:8080/jmtravel/json/querygroupworkdynamics")
				.params(mParams)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {
						// Before the first page loads, the full-screen loader replaces the reload
						// button; later loads swap the footer text for its spinner.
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
					public void onAfter() {
						// Clears the in-flight flag and hides both indicators, whatever the
						// request's outcome.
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

					@Override
					public void onError(Call call, Exception e) {
						if (UserDynamicListActivity.this != null && !isFinishing()) {
							if (!mIsLoaded) {
								mReload_Img.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(UserDynamicListActivity.this, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						if (UserDynamicListActivity.this != null && !isFinishing()) {
							try {
								JSONObject mJsonObject = new JSONObject(response);
								// A code of 0 carries an error message instead of data; other
								// codes carry a data array.
								if (mJsonObject.getInt("code") == 0) {
									if (!mIsLoaded) {
										mReload_Img.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(UserDynamicListActivity.this, mJsonObject.getString("msg"));
								} else {
									JSONArray data = mJsonObject.getJSONArray("data");
									// JsonDataUtil appends the parsed items to mDyList and returns
									// a value that showUI passes to Util.isShowFooterView. A
									// negative value on the first load keeps mIsLoaded false, so a
									// retry starts again at row 0.
									mFooterLen = JsonDataUtil.getIntance().jsonDynamicDatas(
											UserDynamicListActivity.this, data, mDyList);
									if (!mIsLoaded) {
										if (mFooterLen < 0) {
											mReload_Img.setVisibility(View.VISIBLE);
											return;
										}
										mIsLoaded = true;
									}
									showUI();
								}

							} catch (JSONException e) {
								if (!mIsLoaded) {
									mReload_Img.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(UserDynamicListActivity.this, e.toString());
							}
						}
					}
				});
	}

	private void showUI() {
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new GroupDynamicAdapter(this, mRecycler_View, mDyList));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(this);
			// The restored position is applied only when the adapter is first built, and only if
			// it is non-zero and inside the list.
			if (mCurrentIdex != 0 && mCurrentIdex < mDyList.size()) {
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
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
		// Further pages load only while the footer is visible, so the footer's visibility decides
		// whether paging continues.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();

		if (mLayoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager gridManager = (LinearLayoutManager) mLayoutManager;
			// Tracks the first visible row so onSaveInstanceState can restore the scroll position.
			mCurrentIdex = gridManager.findFirstVisibleItemPosition();
		}
	}
}
