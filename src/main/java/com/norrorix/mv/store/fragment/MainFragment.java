/*
 * Shows a paged list of comics fetched by POST from a URL given in the fragment arguments, with a
 * full-screen loader, a reload button, pull-to-refresh and a footer that requests the next page
 * when the list is scrolled to the end. Before any request, getData makes sure there is a login
 * uid and, for markid 2 with comictype 1, a location; the login and location callbacks both call
 * getData again once those values exist. A response either replaces the list (mLOAD_MORE 0) or
 * appends to it. A page of exactly 20 rows keeps the footer visible and switches to append mode.
 * For markid 1 and 2, HomeComicDao rows are deleted before a fresh list is parsed and are read
 * back when a fresh load fails. The list, scroll offset and paging state go into the saved
 * instance state, so a recreated view can redraw without a request.
 */
package com.norrorix.mv.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AbsListView.OnScrollListener;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Home2Json;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.location.LocationCustomFilter;
import com.norrorix.mv.store.utils.location.LocationProvider;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives clicks, login results, location results, scroll events and pull-to-refresh
 * through the interfaces it implements.
 */
public class MainFragment extends BaseFragment implements OnClickListener,
		LoginCustomFilter, OnScrollListener, IXListViewListener,
		LocationCustomFilter {
	/**
	 * This is static, so it is computed once per class load and shared by every instance.
	 * Requests therefore use mRequestTag, built from it per instance, so onDestroy cancels only this fragment's requests.
	 */
	public static final String TAG = MainFragment.class.getSimpleName()
			+ System.currentTimeMillis();
	private final String mRequestTag = TAG + "_" + System.identityHashCode(this);
	private View mView;
	private ImageView mReload_Btn;
	/**
	 * Backing list for MainAdapter; showData can replace this reference, and showUI then builds a
	 * new adapter around the new list.
	 */
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();// 存储数据
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private MainAdapter mAdapter;
	private XListView mListView;
	/**
	 * mLOAD_MORE 0 makes the next request start at row 0 and replace the list; 1 makes it start at
	 * mComicList.size() and append, and only showorhideFooterView sets it to 1; mFooterLen is the
	 * row count of the last page, saved so the footer state can be restored.
	 */
	public int mComicType, mMarkid, mOtherUserId, mLoginUid, mScrollPos,
			mScrollTop, mVisibleItemCount, mTotalItemCount, mFooterLen,mLOAD_MORE,mFooterViewHeight;

	private String mKeyword = "", mUrl = "", mLatitude = "", mLongitude = "";
	/**
	 * mLoadFlags is true while a refresh or load-more request is pending; it blocks duplicate
	 * triggers and keeps the full-screen loader hidden. mIsLoad decides whether saved state is
	 * restored, and mIsPrepared gates lazyLoad until the view exists.
	 */
	private boolean mLoadFlags, mIsLoad, mIsPrepared;
	private RelativeLayout mLoad_View;
	private View mFooterView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by the per-instance tag stops pending requests from this fragment only, so
		// their callbacks do not touch views after destruction.
		OkHttpUtils.getInstance().cancelTag(mRequestTag);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole list is saved so a recreated view can redraw without a network call; the
		// scroll and paging values below return it to the same offset and footer state.
		outState.putSerializable("mComicList", mComicList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putString("mLatitude", mLatitude);
		outState.putString("mLongitude", mLongitude);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 避免切换时重新初始化
		if (mView == null) {
			getIntentData();
			initUI();
			addEventListener();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				// Saved state is restored only if an earlier load succeeded; otherwise this path
				// starts over the same way a fresh creation does.
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad) {
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mLoginUid = savedInstanceState.getInt("mLoginUid");
					mLatitude = savedInstanceState.getString("mLatitude");
					mLongitude = savedInstanceState.getString("mLongitude");
					mComicList = (ArrayList<Comic>) savedInstanceState
							.getSerializable("mComicList");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					// This must come after showUI, since positioning needs the adapter to be set.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					// When the saved page had 20 rows, this also sets mLOAD_MORE back to 1.
					showorhideFooterView(mFooterLen);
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

	private void getIntentData() {
		Bundle bundle = getArguments();
		// Without arguments every id is 0, which makes getData send the keyword parameter used by
		// markid 0.
		mComicType = bundle != null ? bundle.getInt("comictype", 0) : 0;
		mMarkid = bundle != null ? bundle.getInt("markid", 0) : 0;
		mOtherUserId = bundle != null ? bundle.getInt("otheruserid", 0) : 0;
		mUrl = bundle != null ? bundle.getString("url") : "";
		mKeyword = bundle != null ? bundle.getString("keyword") : "";
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginUid", 0);
		// Converts 60dp to pixels, for example 180 px at density 3.0; this is used as negative top
		// padding to collapse the hidden footer.
		mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());// 底部加载视图的高度
	}

	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.act_pull_to_refresh_sample, null);
		mListView = (XListView) mView.findViewById(R.id.listView);
		// For markid 4 the loader and reload button belong to the activity layout, so they are
		// looked up there rather than in the list layout.
		if (mMarkid == 4) {
			mLoad_View = (RelativeLayout) getActivity().findViewById(
					R.id.load_view);
			mReload_Btn = (ImageView) getActivity()
					.findViewById(R.id.reload_btn);
			mAnimationDrawable = (AnimationDrawable) ((ImageView) getActivity()
					.findViewById(R.id.loadImage)).getDrawable();
		} else {
			mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
			mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
			mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
					.findViewById(R.id.loadImage)).getDrawable();
		}
		mListView.setSelector(R.color.transparent);
		mListView.setCacheColorHint(R.color.transparent);
		mListView
				.setPlaContentBackGround(getActivity().getResources().getColor(
						R.color.transparent));
		mListView.setPullRefreshEnable(false);
		// 添加footView
		if (mListView.getFooterViewsCount() == 0) {
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the view is built, the inherited isVisible flag is set and the activity
		// is alive; a non-empty list means data is already shown, so returning to the fragment
		// does not refetch.
		if (!mIsPrepared || !isVisible || getActivity() == null
				|| getActivity().isFinishing()
				|| mComicList.size() != 0) {
			return;
		}
		mLOAD_MORE = 0;
		getData();
	}
	

	private void getData() {
		// 正常加载数据的时候或是第一次加载时要显示loading图
		if (!mLoadFlags && mLOAD_MORE == 0) {
			mListView.setVisibility(View.GONE);
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			if (!mAnimationDrawable.isRunning()) {
				mAnimationDrawable.start();
			}
		}
		if (mLoginUid == 0) {
			// Without a uid the login thread runs first, and loginSuccessful calls getData again.
			new RegisterAndLoginThread(getActivity(), this).start();
		} else {
			// 需要经纬度但还没有时先定位
			if (mMarkid == 2 && mComicType == 1
					&& (mLatitude.length() == 0 || mLongitude.length() == 0)) {
				// Returns before building the request; getLocationInfo fills both coordinates and
				// calls getData again, which then passes this check.
				new LocationProvider().initLocation(getActivity(), this);
				return;
			}
			HashMap<String, String> map = new HashMap<>();
			switch (mMarkid) {
			case 0:// search
				map.put("keyword", mKeyword);
				break;
			case 2:// home
				if (mComicType == 1) {
					map.put("laddress", mLatitude + "," + mLongitude);
				}
				break;
			case 4:// user
				map.put("uid", String.valueOf(mOtherUserId));
				break;
			}
			map.put("loginuid", String.valueOf(mLoginUid));
			// With two full pages already shown, the list holds 40 items, so the next page asks
			// for startrow 40 and querynum 20.
			map.put("startrow", mLOAD_MORE==0?"0":mComicList.size() +"");
			map.put("querynum", String.valueOf(20));
			OkHttpUtils.post().url(mUrl).params(map).tag(mRequestTag).build()
					.execute(new StringCallback() {
						@Override
						public void onAfter() {
							// onAfter runs after both success and error: it clears the pending
							// flag, hides the loader, resets the footer to its text state and
							// closes the refresh header.
							mLoadFlags = false;
							mLoad_View.setVisibility(View.GONE);
							mAnimationDrawable.stop();
							//点击上拉加载时使用
							((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
							((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
							mFooterAnimationDrawable.stop();
							//下拉刷新时使用
							mListView.stopRefresh();
						}
						@Override
						public void onError(Call call, Exception e) {
							if(getActivity() == null || getActivity().isFinishing()) return;
							// A failed fresh load falls back to the cache or to the reload button;
							// a failed load-more keeps the current list and only shows the toast.
							if(mLOAD_MORE == 0){
								showData();
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}

						@Override
						public void onResponse(String response) {
							try {
								if(getActivity() == null || getActivity().isFinishing()) return;
								JSONObject jsonObject = new JSONObject(response);
								// A code of 0 is treated as a server failure; any other code is
								// parsed as data.
								if (jsonObject.getInt("code") == 0) {
									if(mLOAD_MORE == 0){
										showData();
									}
									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									mFooterLen = jsonArray.length();
									if(mLOAD_MORE == 0){
										// The list is cleared before parsing so that a fresh page
										// replaces it, and the cached rows for this type and
										// markid are deleted with it.
										mComicList.clear();
										if (mMarkid == 1 || mMarkid == 2) {
											HomeComicDao.getInstan(getActivity())
													.deleteByComicTypeAndMarkId(
															mComicType, mMarkid);
										}
									}
									// Parsed items are appended to mComicList; the markid is
									// passed only for 1 or 2, and 0 otherwise.
									Home2Json.getIntance().showJSON(getActivity(), jsonArray,
											mComicList, mComicType, (mMarkid == 1 || mMarkid == 2) ? mMarkid : 0);
									if(mLOAD_MORE == 0){
										showUI();	
									}else{
										// When appending, the existing adapter already holds this
										// list, so notifying it is enough.
										mAdapter.notifyDataSetChanged();
									}
									showorhideFooterView(jsonArray.length());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	private void showorhideFooterView(int len){
		// A page of 20 shows the footer and sets mLOAD_MORE to 1, while 13 or 0 hides it.
		// mLOAD_MORE is not reset here, but a hidden footer cannot trigger a load-more.
		if(len == 0 || len%20 != 0){
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0,-mFooterViewHeight,0,0);
		}else{
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0,0,0,0);
			mLOAD_MORE = 1;
		}
	}

	private void showUI() {
		mListView.setVisibility(View.VISIBLE);
		// Pull-to-refresh is allowed only when the list is not another user's.
		mListView.setPullRefreshEnable(mOtherUserId == 0 ? true : false);
		// The adapter gets the current coordinates as "lat,long"; before any location is known
		// this string is just ",".
		mAdapter = new MainAdapter(getActivity(), mComicList, mMarkid,mLatitude + "," + mLongitude);
		mListView.setAdapter(mAdapter);
	}

	private void showData() {
		if (mMarkid == 1 || mMarkid == 2) {
			mComicList.clear();
			mComicList = HomeComicDao.getInstan(getActivity()).getComicInfos(
					getActivity(), mComicType, mMarkid);
			if (mComicList.size() != 0) {
				showUI();
			} else {
				// Nothing is cached, so only the reload button is offered.
				mReload_Btn.setVisibility(View.VISIBLE);
			}
			showorhideFooterView(mComicList.size());
		} else {
			mReload_Btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (mComicList.size() != 0) {
			View v = mListView.getChildAt(0);
			// Records the pixel offset of the first visible child for restoring the position
			// later, or 0 when no child is attached.
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mScrollPos = mListView.getFirstVisiblePosition();
			// mVisibleItemCount holds first plus visible, so with first 15, 6 visible and 21 total
			// the end has been reached; the load-more starts only if the footer is showing and no
			// request is pending.
			if (mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE
					&& !mLoadFlags) {
				mLoadFlags = true;
				((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
				((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
				mFooterAnimationDrawable.start();
				getData();
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 当用户按住屏幕，后上下滑动
			break;
		case OnScrollListener.SCROLL_STATE_FLING:// 用户快速滑动屏幕后松开，
			break;
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the index just past the last visible item, not the number of visible items.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void loginSuccessful() {
		// Re-reads the uid the login thread stored; 0 means login failed, so the loader is
		// replaced by the reload button.
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginUid", 0);
		if (mLoginUid == 0) {
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mReload_Btn.setVisibility(View.VISIBLE);
			Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
		} else {
			getData();
		}
	}

	@Override
	public void onRefresh() {
		if (!mLoadFlags) {
			// Setting mLoadFlags keeps the full-screen loader hidden while the refresh header is
			// shown, and it stops a second refresh from starting.
			mLatitude = "";// 置空，必须重新定位
			mLongitude = "";
			mLOAD_MORE = 0;
			mIsLoad = true;
			mLoadFlags = true;
			getData();
		}
	}

	@Override
	public void getLocationInfo(BDLocation location) {
		// With no location the request is never sent, so this branch itself clears the pending
		// state and offers the reload button.
		if (location == null) {
			mLoadFlags = false;
			mListView.stopRefresh();
			mLoad_View.setVisibility(View.GONE);
			mReload_Btn.setVisibility(View.VISIBLE);
			mAnimationDrawable.stop();
		} else {
			mLatitude = String.valueOf(location.getLatitude());
			mLongitude = String.valueOf(location.getLongitude());
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps so one reload does not start several requests.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;
		}
	}

}
