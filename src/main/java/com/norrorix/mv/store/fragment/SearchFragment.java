/*
 * Shows search results for a keyword stored in DiyData as a paged list, with the "comictype"
 * argument choosing between two search endpoints and two "last searched" keys. lazyLoad leads to
 * getData, which only starts a request when the stored keyword differs from the last keyword saved
 * for this mode. getData makes sure a login uid exists before search posts the request. The
 * response fills mComicList, and a footer that appears after a page of a multiple of 20 items lets
 * onScrollStateChanged call search again to append more. mComicList, scroll position and the
 * paging flags are saved in onSaveInstanceState and read back in onCreateView.
 */
package com.norrorix.mv.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Home2Json;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener,LoginCustomFilter,PLA_AbsListView.OnScrollListener{

	private XListView mListView;
	private View mView;
	private MainAdapter mAdapter;
	//网络加载
	private AnimationDrawable animationDrawable;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	//数据
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	//是否在加载flag
	private boolean mLoadFlags = false;
	//是否准备好flag
	private boolean mIsPrepared;
	//是否加载更多
	private int mLOAD_MORE;
	/**
	 * The timestamp is read once when the class is initialised, so all instances share this tag.
	 * Cancelling it in onDestroy drops the pending requests of every SearchFragment instance.
	 */
	public static final String TAG = SearchFragment.class.getSimpleName()
			+ System.currentTimeMillis();
	private int mLoginUid;
	//界面位置
	private int mScrollPos;
	private int mScrollTop;
	//可见项末位与总项数
	private int mVisibleItemCount;
	private int mTotalItemCount;
	//是否已加载过数据
	private boolean mIsLoad;
	//搜索的文本
	private String mSearchData = "";
	//上次搜索的文本
	private String mLastSearchData = "";
	//底部高度
	private int mFooterViewHeight;
	//底部progressbar
	private AnimationDrawable mFooterAnimationDrawable;
	//底部view
	private View mFooterView;
	//长度
	private int mFooterLen;
	
	private int mComicType;
	@Override
	public void lazyLoad() {
		// Data is only fetched once onCreateView has prepared the views and the fragment is
		// visible and attached to a live activity.
		if (!mIsPrepared || !isVisible || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		getData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	public void getData() {
		mSearchData = DiyData.getIntance().getStringData(getActivity(), "searchData", "");
		// Type 0 reads "searchFirstData" and any other type reads "searchSecondData". These keys
		// hold the keyword whose search last returned items, so repeating that keyword sends no
		// request.
		mLastSearchData = DiyData.getIntance().getStringData(getActivity(), mComicType == 0 ? "searchFirstData" : "searchSecondData", "");
		// An empty keyword never triggers a search. mLOAD_MORE 0 marks a fresh first page that
		// will replace the list.
		if (mSearchData.length() != 0 && !mSearchData.equals(mLastSearchData)) {
			mLOAD_MORE = 0;
			mListView.setVisibility(View.INVISIBLE);
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			animationDrawable.start();
			
			mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginUid", 0);
			// A uid of 0 means no login yet. The thread gets this fragment as its
			// LoginCustomFilter, and loginSuccessful re-reads the uid and re-enters getData.
			if (mLoginUid == 0) {
				new RegisterAndLoginThread(getActivity(), this).start();
			}else {
				search();
			}
		}
	}

	private void getIntentData() {
		// Missing arguments fall back to type 0.
		mComicType = getArguments() != null ? getArguments().getInt("comictype", 0) : 0;
	}

	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.act_pull_to_refresh_sample, null);
		mListView = (XListView) mView.findViewById(R.id.listView);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) mView.findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		mReload_Btn = (ImageView)mView.findViewById(R.id.reload_btn);
		
		mListView.setSelector(R.color.transparent);
		mListView.setCacheColorHint(R.color.transparent);

		mListView.setPlaContentBackGround(getActivity().getResources()
				.getColor(R.color.white));
		mListView.setPullRefreshEnable(false);

		// The footer is added only once. Its 60dp height is later used as a negative top padding
		// so the hidden footer takes no space.
		if (mListView.getFooterViewsCount() == 0) {
			mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
					.getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mComicList", mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putString("mSearchData", mSearchData);
		outState.putString("mLastSearchData", mLastSearchData);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is cached across view recreation. A reused view is first detached from its old
		// parent, because a view can have only one parent.
		if (mView == null) {
			getIntentData();
			initUI();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			}else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// Saved state is only used when a search had succeeded. Otherwise loading starts
				// fresh as on first creation.
				if (mIsLoad) {
					mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("mComicList");
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mLoginUid = savedInstanceState.getInt("mLoginUid");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mSearchData = savedInstanceState.getString("mSearchData");
					mLastSearchData = savedInstanceState.getString("mLastSearchData");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					
					showUI();
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					showorhideFooterView(mFooterLen);
				}else {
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
	
	void showorhideFooterView(int len) {
		// The footer shows only when the last page had a positive multiple of 20 items. For
		// example, 20 shows it and sets mLOAD_MORE to 1, while 0 or 13 hides it.
		if (len == 0 || len %20!=0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}
	
	public void search() {
		HashMap<String, String> map = new HashMap<String, String>();
		String url = "";
		if (mComicType == 0) {
			url = "http://www.server.example:8080/com_norrorix_Server/JMApi/ChapterQueryAction_searchChaptersByTime";
		}else {
			url = "http://www.server.example:8080/com_norrorix_Server/JMApi/ChapterQueryAction_searchChaptersByHot";
		}
		
		map.put("loginuid", String.valueOf(mLoginUid));
		// The first page starts at row 0. Later pages start at the current list size, for example
		// 20 after one full page.
		map.put("startrow", mLOAD_MORE == 0 ? "0" : String.valueOf(mComicList.size()));
		map.put("keyword", mSearchData);
		
		OkHttpUtils.post().url(url).params(map).tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onAfter() {
				// Clears the loading flag and puts the footer back to its idle text, so another
				// load-more can start.
				mLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				animationDrawable.stop();
				((TextView) mFooterView.findViewById(R.id.load_more_textView))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) mFooterView
						.findViewById(R.id.loading_layout))
						.setVisibility(View.INVISIBLE);
				mFooterAnimationDrawable.stop();
			}

			@Override
			public void onError(Call call, Exception e) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The reload button appears only when a first-page load fails. A failed load-more
				// only shows a toast.
				if (mLOAD_MORE == 0) {
					mReload_Btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String data) {
				try {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int code = jsonObject.getInt("code");
					// A code of 0 is treated as a server error and leaves the list untouched.
					if (code == 0) {
						// 错误
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
						return;
					}
					mIsLoad = true;
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (mLOAD_MORE == 0) {
						// A first page replaces the list. Only a non-empty result is recorded as
						// the last search, so a keyword that returned nothing can be searched
						// again.
						mComicList.clear();
						if (jsonArray.length() == 0) {
							Util.toastMessage(getActivity(), "暂时没有获取到数据");
						} else {
							DiyData.getIntance().insertStringData(getActivity(), mComicType == 0 ? "searchFirstData" : "searchSecondData", mSearchData);
						}
					}
					// jsonArray and mComicList go to Home2Json.showJSON with this mode's type,
					// which is where the list gets its new items.
					Home2Json.getIntance().showJSON(getActivity(), jsonArray, mComicList, mComicType, 0);

					if (mLOAD_MORE == 0) {
						// A first page builds a new adapter. Later pages only refresh the existing
						// one.
						showUI();
					} else {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setVisibility(View.VISIBLE);
					// The page length is kept so a restored view can rebuild the footer state.
					mFooterLen = jsonArray.length();
					showorhideFooterView(jsonArray.length());
				} catch (JSONException e) {
					e.printStackTrace();
					if (mLOAD_MORE == 0) {
						mReload_Btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
				}
			}
		});
	}
	
	private void showUI() {
		// The adapter wraps mComicList itself, so later appends show up after
		// notifyDataSetChanged.
		mAdapter = new MainAdapter(getActivity(), mComicList,0, "");
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void loginSuccessful() {
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginUid", 0);
		// If the uid is still 0 after the login attempt, the spinner stops and the reload button
		// is offered.
		if (mLoginUid == 0) {
			mLoad_View.setVisibility(View.GONE);
			animationDrawable.stop();
			mReload_Btn.setVisibility(View.VISIBLE);
		}else {
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (mComicList.size() != 0) {
			View v = mListView.getChildAt(0);
			// Stores the first child's top offset so setSelectionFromTop can restore the exact
			// position after recreation.
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滑动停止时自动去加载 已经处于底部
			mScrollPos = mListView.getFirstVisiblePosition();
			// A load-more starts when the last visible position reaches the total count, including
			// the footer. For example, first 15 plus 6 visible equals 21 of 21. mLoadFlags blocks
			// a second request until onAfter runs.
			if (mVisibleItemCount == mTotalItemCount
					&& mFooterView.getVisibility() == View.VISIBLE
					&& !mLoadFlags) {
				mLoadFlags = true;
				((TextView) mFooterView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) mFooterView
						.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);
				mFooterAnimationDrawable.start();
				search();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Holds the index just past the last visible item, not the visible count alone, so it can
		// be compared with totalItemCount.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}
}
