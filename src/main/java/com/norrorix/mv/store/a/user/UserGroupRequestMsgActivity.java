/*
 * Shows the logged-in user's own group join requests as a paged list with a load-more footer.
 * Loading starts as soon as the screen is created. getData posts the user id with a row offset and
 * a page size of 20, appends parsed rows to mMsgInfos, and calls showUI to build or refresh the
 * list. Scrolling to the bottom, or tapping reload after a failed first load, runs getData again.
 * No list state is saved, so a recreated screen fetches from offset 0.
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
import com.norrorix.mv.store.adapter.user.GroupRequestMsgAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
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

public class UserGroupRequestMsgActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter {

	/**
	 * Makes the request tag unique to this instance.
	 */
	private final String mTAG = UserGroupRequestMsgActivity.class.getSimpleName() + System.currentTimeMillis();

	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private View mFooter_View;
	private RelativeLayout mLoad_View, mLoadIng_View, mBack_View;
	private TextView mTitle_Text, mLoadMore_Text;
	private ImageView mReload_Img;
	private RecyclerView mRecycler_View;

	private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<ManagerMsgInfo>();
	private RecyclerViewAdapter mAdapter;
	/**
	 * mIsLoaded flips after the first page succeeds and switches loading feedback to the footer.
	 * mIsLoadFlags blocks overlapping requests.
	 */
	private boolean mIsLoaded = false, mIsLoadFlags = false;
	private int mFooterHeight, mFooterLen, mGroupId;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_normal_recyclerview_with_header_bg);

		getIntentData();

		initUI();

		addEventListener();

		// Runs on every creation, including recreation, because nothing is restored from the
		// bundle.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getIntentData() {
		mGroupId = DiyInfo.getmGroupId(this);
		mInflater = LayoutInflater.from(this);
		mFooterHeight = Util.dip2px(this, 60.0F);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		mTitle_Text.setText(R.string.jm_my_apply_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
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
		// Ignores the call while a request is outstanding, so a page is not requested twice.
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			// Offset equals rows already held. For example, 20 rows make the next request start at
			// row 20. It is always 0 before the first success.
			map.put("startrow", String.valueOf(mIsLoaded ? mMsgInfos.size() : 0));
			map.put("querynum", String.valueOf(20));
			// The query is keyed by the logged-in user rather than by mGroupId.
			map.put("userid", String.valueOf(Util.getLoginUserId(this)));

			OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryrequestaddgroupbyuserid").params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					// The first load uses the full-screen loader, and later pages use the footer
					// spinner.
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
					if (UserGroupRequestMsgActivity.this == null || UserGroupRequestMsgActivity.this.isFinishing()) {
						return;
					}
					Util.toastDialogMessage(UserGroupRequestMsgActivity.this, e.toString());
					// Only a failure before anything has loaded offers the reload button.
					if (!mIsLoaded) {
						mReload_Img.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onResponse(String response) {
					if (UserGroupRequestMsgActivity.this == null || UserGroupRequestMsgActivity.this.isFinishing()) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// Code 0 means a message to show and no rows. Any other code is parsed as
						// data.
						if (code == 0) {
							String msg = jsonObject.getString("msg");
							Util.toastMessage(UserGroupRequestMsgActivity.this, msg);
						} else {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// Appends into mMsgInfos, the same list the adapter holds. The
							// returned count sets the footer's visibility in showUI.
							mFooterLen = JsonDataUtil.getIntance().jsonMessageList(UserGroupRequestMsgActivity.this, jsonArray, mMsgInfos);
							if (!mIsLoaded) {
								// A negative count on the first page keeps the screen unloaded and
								// shows reload, so a retry starts again from row 0.
								if (mFooterLen < 0) {
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								}
								mIsLoaded = true;
							}
							showUI();
						}
					} catch (JSONException e) {
						System.out.println("UserMessageActivity.getData()" + e.toString());
					}
				}

				@Override
				public void onAfter() {
					// Clears the in-flight flag and hides both loaders, so the next page can be
					// requested.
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
		// Footer visibility set here decides whether reaching the bottom loads more.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			// First call builds the layout manager, adapter wrapper and footer once. Later calls
			// only notify the adapter that mMsgInfos changed.
			mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
			mAdapter = new RecyclerViewAdapter(new GroupRequestMsgAdapter(this, mMsgInfos));
			mRecycler_View.setAdapter(mAdapter);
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
		// A hidden footer stops further page requests.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

	}

}
