/*
 * Lists the members of a group in a vertical list with a load-more footer. onCreate reads the
 * groupId extra and posts the first query. A repeat call asks for up to 20 more rows starting at
 * the current list size, and the parser appends them to mUserList. Before the first good response,
 * a full-screen loader and reload icon show progress; after it, the footer's own spinner does.
 * oneIntFilter drops a row locally by position and redraws the list.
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
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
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

public class EmpowerMemberActivity extends Activity implements View.OnClickListener, OneIntFilter {
	/**
	 * Class name plus creation-time millis, used as the request tag, so requests from each
	 * instance carry a tag of their own.
	 */
	private final String mTAG = EmpowerMemberActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout mBack_View;
	private TextView mTitle_Text, mLoadMore_Text, mBottom_Btn;
	private RecyclerView mRecycler_View;
	/**
	 * Static handle to the latest instance. It is set in getIntentData, exposed through
	 * getIntance, and checked by the network callbacks before touching the UI.
	 */
	private static EmpowerMemberActivity mIntance;
	private RecyclerViewAdapter mAdapter;
	private LinearLayoutManager mManager;
	private LayoutInflater mInflater;
	/**
	 * mFooterLen is the parser's result and also decides the footer. mFooterHeight is 60dp
	 * converted to pixels. mGroupId comes from the intent and is 0 when absent.
	 */
	private int mFooterLen, mGroupId, mFooterHeight;
	private boolean mIsLoaded = false, mIsLoadFlags = false;
	private RelativeLayout mLoadIng_View, mLoad_View;
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	private ImageView mLight_View, mReload_Img;
	private View mFooter_View;
	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private final int MANAGER = 0, MEMBER = 1;

	public static EmpowerMemberActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
		getIntentData();
		initUI();
		addEventListener();
		getData();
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

	private void getIntentData() {
		mIntance = this;
		mFooterHeight = Util.dip2px(this, 60.0f);
		mInflater = LayoutInflater.from(this);
		mGroupId = getIntent().getIntExtra("groupId", 0);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
		mTitle_Text.setText(R.string.jm_empower_str);
		mBottom_Btn.setText(R.string.jm_add_manager_str);
		mLight_View = (ImageView) findViewById(R.id.light_view);
		mBottom_Btn.setVisibility(View.VISIBLE);
		mLight_View.setVisibility(View.VISIBLE);

		// The footer is inflated without a parent and attached to the list in showUI.
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		ImageView mImageView = (ImageView) mFooter_View.findViewById(R.id.load_img);
		mFooterAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		ImageView mLoadImg = (ImageView) findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable) mLoadImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mBottom_Btn.setOnClickListener(this);
	}

	/** 获取网络数据 **/
	private void getData() {
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> mParams = Util.getMap(this);
			// Paging offset: 0 until the first load succeeds, then the current list size. For
			// example, after one full page of 20 rows the next request starts at row 20.
			mParams.put("startow", String.valueOf(mIsLoaded ? mUserList.size() : 0));
			mParams.put("querynum", String.valueOf(20));
			mParams.put("groupid", String.valueOf(mGroupId));
			OkHttpUtils.post().url("http://api.example:8080/travel/json/querygroupmembers").params(mParams).tag(mTAG).build().execute(new StringCallback() {

				@Override
				public void onBefore(Request request) {
					// Before the first load the whole-screen loader shows; afterwards only the
					// footer swaps its text for a spinner.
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
					if (mIntance != null && !mIntance.isFinishing()) {
						Util.toastDialogMessage(mIntance, e.toString());
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onResponse(String mJson) {
					if (mIntance != null && !mIntance.isFinishing()) {
						try {
							JSONObject mJobj = new JSONObject(mJson);
							int mCode = mJobj.getInt("code");
							// A code of 0 only shows the server message and leaves the list as it
							// was.
							if (mCode == 0) {
								Util.toastMessage(mIntance, mJobj.getString("msg"));
							} else {
								JSONArray mDataArray = mJobj.getJSONArray("data");
								mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(mIntance, mDataArray, mUserList);
								// Only the first load can fail here. A negative length shows the
								// reload icon and returns before showUI; once loaded, every later
								// page reaches showUI.
								if (!mIsLoaded) {
									if (mFooterLen >= 0) {
										mIsLoaded = true;
									} else {
										mReload_Img.setVisibility(View.VISIBLE);
										return;
									}
								}
								showUI();
							}
						} catch (JSONException e) {
							System.out.println("UserGroupListActivity.getData()" + e.toString());
							Util.toastMessage(mIntance, e.toString());
						}
					}
				}

				@Override
				public void onAfter() {
					// Resets the guard so another getData can run, and returns both loaders and
					// the footer text to their idle state.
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

	/** 显示UI控件 **/
	private void showUI() {
		// Footer visibility is decided from the parser result and the 60dp height.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		// The layout manager and footer are attached on the first call only; later calls just
		// refresh.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			mRecycler_View.setLayoutManager(mManager);
			mRecycler_View.setAdapter(mAdapter);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getData();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void oneIntFilter(int mPosition) {
		// Removes a row only when mPosition is below the list size. With 3 users, position 2
		// removes the last one while position 3 is ignored.
		if (mUserList != null && mUserList.size() > 0) {
			if (mUserList.size() >= mPosition + 1) {
				mUserList.remove(mPosition);
				showUI();
			}
		}
	}
}
