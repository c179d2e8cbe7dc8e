/*
 * Shows a paged grid of background images fetched by POST from the URL and type passed in the
 * fragment's arguments. onCreateView builds the view once, and lazyLoad requests the first page
 * when the fragment is prepared and visible. getData sends startrow, querynum, type and hvflag,
 * and saveBg parses each response into BgInfo entries appended to bGlist. showorhideFooterView
 * switches to load-more mode after a full page. Scrolling to the bottom while the footer is
 * visible requests the next page, and mLoadFlags blocks overlapping requests.
 */
package com.norrorix.mv.store.a.diy.bgphoto;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.BgInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.video.normal.JsonDataUtil;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgIntnetFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Set in initUI to the fragment that last built its view and cleared in onDestroy, so
	 * getIntance returns null once that fragment is destroyed.
	 */
	public static BgIntnetFragment intance;
	private com.norrorix.mv.store.a.diy.bgphoto.IntnetAdapter mAdapter;
	/**
	 * Holds every item from every page. The adapter is built over this same list, so appending and
	 * then calling notifyDataSetChanged shows new items, and its size is the startrow of the next
	 * page.
	 */
	public ArrayList<BgInfo> bGlist = new ArrayList<BgInfo>();
	private FooterGridView mGridView;
	private View mView, mFooterView;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private Context context;
	/**
	 * mVisibleItemCount is the position just past the last visible row, and mFooterLen is the item
	 * count of the most recent page.
	 */
	private int mVisibleItemCount, mTotalItemCount, mFooterLen, mType,
			mFooterViewHeight;
	/**
	 * Stays 0 until a full page arrives, then showorhideFooterView sets it to 1; getData uses it
	 * to choose between the full-screen spinner with startrow 0 and footer-driven appending.
	 */
	private int mLOAD_MORE;
	private String mURL = "";
	/**
	 * mIsLoad becomes true after any successful response. mLoadFlags is true from a
	 * scroll-triggered request until onAfter clears it.
	 */
	private boolean mIsPrepared, mIsLoad, mLoadFlags;
	
	public static BgIntnetFragment getIntance() {
		return intance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	private void getIntentData() {
		// Arguments must be set before the view is created, since getInt is called on the bundle
		// directly; a missing "url" leaves mURL null.
		Bundle bundle = getArguments();
		mType = bundle.getInt("type", 0);
		mURL = bundle.getString("url");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		if (mGridView != null) {
			Parcelable mParcelable = mGridView.onSaveInstanceState();
			outState.putParcelable("mKeepPos", mParcelable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so on later calls the cached view is detached from its
		// old container before it is returned again.
		if (mView == null) {
			getIntentData();
			initUI();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				// Saved state is used only if a page had loaded and its items are still held.
				// Otherwise the fragment loads afresh.
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad && bGlist.size() > 0) {
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					// Re-applying the last page size brings back the load-more footer if that page
					// was full.
					showorhideFooterView(mFooterLen);
					Parcelable mParcelable = savedInstanceState
							.getParcelable("mKeepPos");
					if (mParcelable != null) {
						mGridView.onRestoreInstanceState(mParcelable);
					}
				} else {
					mIsPrepared = true;
					lazyLoad();
				}
			}
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	private void initUI() {
		intance = this;
		context = getActivity();
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_scene_show, null);
		((LinearLayout) mView.findViewById(R.id.bottom_view))
				.setVisibility(View.GONE);
		((RelativeLayout) mView.findViewById(R.id.title_head))
				.setVisibility(View.GONE);
		mGridView = (FooterGridView) mView.findViewById(R.id.gridView);
		// With hvflag 1 the grid uses three columns, and the same flag is sent with each request.
		if (JsonDataUtil.gethvflag() == 1) {
			mGridView.setNumColumns(3);
		}
		// Guards against adding a second footer.
		if (mGridView.getFooterViewCount() == 0) {
			// 60dp in pixels, for example 120px at density 2.0, used later as negative top padding
			// to collapse the footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources()
					.getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mGridView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
				.findViewById(R.id.loadImage)).getDrawable();
		addEventListener();
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		// Image loading pauses during scroll and fling, and scroll events are forwarded to this
		// fragment's onScroll and onScrollStateChanged.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	@Override
	protected void lazyLoad() {
		// When items are already held, a repeat call only refreshes the adapter instead of
		// fetching again.
		if (mIsPrepared && isVisible) {
			if (getActivity() != null
					&& !getActivity().isFinishing()) {
				if (bGlist.size() == 0) {
					getData();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private int bgflag = -1;

	private void getData() {
		// Only the first page shows the full-screen spinner; later pages use the footer spinner
		// started in onScrollStateChanged.
		if (mLOAD_MORE == 0) {
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			mAnimationDrawable.start();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// For example, after two full pages bGlist holds 48 items, so startrow is "48"; the reload
		// button path while mLOAD_MORE is 0 starts at "0".
		map.put("startrow",
				mLOAD_MORE == 0 ? "0" : String.valueOf(bGlist.size()));
		map.put("querynum", String.valueOf(24));
		map.put("type", String.valueOf(mType));
		if (JsonDataUtil.gethvflag() == 1) {
			map.put("hvflag", "1");
		} else{
			map.put("hvflag", "0");
		}
		OkHttpUtils.post().url(mURL).params(map).build()
				.execute(new StringCallback() {

					// Runs after both success and failure, releasing the scroll guard and putting
					// the footer back to its "load more" text.
					@Override
					public void onAfter() {
						mLoadFlags = false;
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
						((TextView) mFooterView
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) mFooterView
								.findViewById(R.id.loading_layout))
								.setVisibility(View.INVISIBLE);
						mFooterAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if (mLOAD_MORE == 0) {
								mReload_Btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String response) {

						try {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								JSONObject jsondata = new JSONObject(response);
								// A code of 0 is treated as server busy, and any other value as
								// success.
								if (jsondata.getInt("code") == 0) {
									if (mLOAD_MORE == 0) {
										mReload_Btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray data = jsondata
											.getJSONArray("data");
									// Items are appended before the footer decision, so the next
									// startrow already counts them.
									saveBg(data);
									mFooterLen = data.length();
									// The first page creates the adapter, and later pages only
									// notify it because it shares bGlist.
									if (mLOAD_MORE == 0) {
										showUI();
									} else {
										mAdapter.notifyDataSetChanged();
									}
									showorhideFooterView(data.length());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed first page brings back the reload button; on later pages
							// only onAfter's footer reset happens.
							if (mLOAD_MORE == 0) {
								mReload_Btn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	 /**
	  * Each object needs all four string fields. One failure stops the loop but keeps what was
	  * already added, so if the third object lacks "imgurl", two items remain.
	  */
	 void saveBg(JSONArray data) {
		try {
			for (int i = 0; i < data.length(); i++) {
				BgInfo bi = new BgInfo();
				bi.imgname = data.getJSONObject(i).getString("imgname");
				bi.imgid = data.getJSONObject(i).getString("imgid");
				bi.imgrelpath = data.getJSONObject(i).getString(
						"imgrelpath");
				bi.imgurl = data.getJSONObject(i).getString("imgurl");
				bGlist.add(bi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		mAdapter = new IntnetAdapter(getActivity(), bGlist);
		mGridView.setAdapter(mAdapter);
	}

	// A full page of 24 items means more may follow, so the load-more footer is shown
	private void showorhideFooterView(int len) {
		// For example, 24 or 48 shows the footer and sets load-more mode, while 10 or 0 hides it.
		if (len != 0 && (len % 24 == 0)) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		} else {
			mFooterView.setVisibility(View.GONE);
			// Negative padding equal to the footer's height, along with GONE, collapses the footer
			// so it takes no space.
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with row 20 first and 5 rows visible, this becomes 25, which equals
		// totalItemCount (footer included) when the bottom is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("mVisibleItemCount:" + mVisibleItemCount
				+ "--->mTotalItemCount:" + mTotalItemCount);
		// Loads only when scrolling stops at the bottom, the footer is visible because the last
		// page was full, and no request is pending.
		if (scrollState == SCROLL_STATE_IDLE
				&& mVisibleItemCount == mTotalItemCount
				&& mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags) {
			mLoadFlags = true;
			((TextView) mFooterView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getData();
		}
	}
}
