/*
 * Shows the logged-in user's comic chapters as a list, fetched 20 at a time over HTTP, with the
 * local comic database as a fallback when the first page fails. onCreateView builds the layout
 * once, then either loads through lazyLoad or restores the list and scroll position from saved
 * state. getData's callback either replaces the list (mLOAD_MORE 0) or appends to it (1), and
 * showorhideFooterView decides whether the "load more" footer stays visible. Scrolling to the
 * bottom while the footer shows calls getMoreData, and mLoadFlags keeps one page request in flight
 * at a time.
 */
package com.norrorix.mv.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.MagicAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Home2Json;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作品的Fragment。
 */
public class MyFragment extends BaseFragment implements View.OnClickListener,ChapterCustomFilter,AbsListView.OnScrollListener{

	/**
	 * Tag attached to every request so onDestroy can cancel the pending ones; being static, every
	 * instance of this fragment shares it.
	 */
	public static final String TAG = MyFragment.class.getSimpleName()+System.currentTimeMillis();
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	private boolean mIsPrepared;// 标志变量 是否已经初始化完成。
	private boolean mLoadFlags;// false,没在执行取Footer数据
	private boolean mIsLoad;
	private int mFooterViewHeight;
	/**
	 * Fixed mark id that, together with mComicType, selects the cached rows in HomeComicDao.
	 */
	private int mMarkid=3;
	private int mScrollPos;
	private int mScrollTop;
	private int mLoginUid;
	private int mComicType;
	/**
	 * Only showorhideFooterView changes this, setting it to 1 once a full page has arrived;
	 * getData then uses the list size as the start row.
	 */
	private int mLOAD_MORE;// 0表示 > 首次加载 1表示 > FooterView 加载更多 
	private int mVisibleItemCount;// 当前可见的最后一项在ListView中的位置
	private int mTotalItemCount;// 所有ListView的数据总量
	/**
	 * Length of the last page returned, saved so a restored fragment can decide the footer's
	 * visibility again.
	 */
	private int mFooterLen;
	private View mView;// Fragment的总布局
	private View mFooterView;// ListView脚部View
	private MagicAdapter mAdapter;
	private ListView mListView;
	private AnimationDrawable mAnimationDrawable;// Fragment中间加载ProgressBar动画
	private AnimationDrawable footerAnimationDrawable;
	private RelativeLayout mLoad_View;// Fragment中间加载ProgressBar布局
	private ImageView mReload_Btn;// Fragment中间显示重新加载按钮
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// activity被杀之前，保存当前显示的所有漫画信息。
		outState.putSerializable("mComicList", mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is reused when the view is recreated, so it must be detached from its
		// old parent; a view with a parent cannot be added to another.
		if (mView == null) {
			// 获取上一界面跳转过来传递过来的参数。
			getIntentData();
			initUI();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// mIsLoad turns true only after a response with data, so without it there is
				// nothing worth restoring and a fresh load runs instead.
				if (mIsLoad) {
					// activity被杀后，需恢复之前显示过的全部漫画信息。
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("mComicList");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen=savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE=savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					// The adapter must be set by showUI first, or there are no rows to scroll to.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					showorhideFooterView(mFooterLen);
				}else{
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

	/**
	 * 之前传递到界面的参数
	 * 获取 mComicType 漫画的类型
	 * 获取 mLoginUid 当前登录用户Uid
	 */
	private void getIntentData() {
		Bundle bundle = getArguments();
		// Type 0 selects the user's own chapters and adds a uid parameter; any other value queries
		// the dynamic chapters.
		mComicType = (bundle != null) ? bundle.getInt("comictype", 0) : 0;
		mLoginUid=DiyData.getIntance().getIntegerData(getActivity(),"loginUid",0);
	}

	/**
	 *  调整界面总布局
		获取 mFooterViewHeight FooterView的高度
		获取 mFooterView Listview的脚部View
		为 mFooterView 添加 footerAnimationDrawable 动画
		添加  mListView 脚部显示View
	 */
	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.hots_hometab, null);
		mListView = (ListView) mView.findViewById(R.id.listView);
		// 清除listView之间的分割线
		mListView.setDividerHeight(0);
		// Ensures the footer is added only once to this ListView.
		if (mListView.getFooterViewsCount() == 0) {
			// 60dp converted to pixels, e.g. 120 px at density 2.0; used as negative padding to
			// collapse the footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getActivity()
							.getResources().getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			// 加载更多时候的ProgressBar动画
			
			ImageView footerImage = (ImageView) mFooterView.findViewById(R.id.load_progressBar);
			footerAnimationDrawable = (AnimationDrawable) footerImage.getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		ImageView loadImage = (ImageView) mView.findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
		
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	/**
	 * 懒加载 数据
	 */
	@Override
	public void lazyLoad() {
		// Fetches only when the view is ready, the fragment is visible, the activity is alive and
		// no comics are loaded yet, so it never refetches over existing data.
		if (!mIsPrepared || !isVisible || getActivity() == null
				|| getActivity().isFinishing() || mComicList.size() != 0) {
			return;
		}
		getData();
	}

	/**
	 * 获取用户作品的数据
	 */
	private void getData() {
		String url;
		HashMap<String,String> map = new HashMap<String,String>();
		if(mComicType==0){
			map.put("uid", String.valueOf(mLoginUid));
			url="http://mvstore.example:8080/store_Server/JMApi/ChapterQueryAction_userChapters";
		}else{
			url="http://mvstore.example:8080/store_Server/JMApi/ChapterQueryAction_userDynamicChapters";
		}
		map.put("loginuid", String.valueOf(mLoginUid));
		// Offset into the server's results: on the first load it is 0; after 20 items it becomes
		// "20", asking for rows 20 to 39.
		map.put("startrow", (mLOAD_MORE == 0) ? "0" : String.valueOf(mComicList.size()));
		map.put("querynum", String.valueOf(20));
		
		
		OkHttpUtils.get().url(url).tag(TAG)
		.params(map)
		.build().execute(new StringCallback(){
			
			@Override
			public void onBefore(Request request) {
				// Only the first load shows the full-screen loader; further pages use the footer's
				// animation.
				if (mLOAD_MORE == 0) {
					mReload_Btn.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mAnimationDrawable.start();
				}
			}
			
			@Override
			public void onAfter() {
				// Runs after success or failure, clearing the in-flight flag and resetting both
				// loading indicators.
				mLoadFlags=false;
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();
				
				TextView mLoadMoreText = (TextView) mFooterView.findViewById(R.id.load_more_textView);
				mLoadMoreText.setVisibility(View.VISIBLE);
				mFooterView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				footerAnimationDrawable.stop();
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// The response may arrive after the activity has gone.
				if(getActivity()==null||getActivity().isFinishing()){
					return;
				}
				// A failed first load falls back to the cached comics.
				if (mLOAD_MORE == 0) {
					showData();
				}
				Util.toastMessage(getActivity(),R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					
					if(getActivity()==null||getActivity().isFinishing()){
						return;
					}
					
					JSONObject resultObj = new JSONObject(result);
					// Code 0 is a server-side failure, handled like a network error but with a
					// busy message.
					if (resultObj.getInt("code") == 0) {
						if (mLOAD_MORE == 0) {
							showData();
						}
						Util.toastMessage(getActivity(),R.string.jm_server_busy_str);
					} else {
						mIsLoad = true;
						JSONArray jsonArray = resultObj.getJSONArray("data");
						mFooterLen = jsonArray.length();
						if (mLOAD_MORE == 0) {
							// A new first page replaces the cache for this type and mark id, and
							// the list, before Home2Json fills mComicList from the array.
							HomeComicDao.getInstan(getActivity()).deleteByComicTypeAndMarkId(mComicType,mMarkid);
							mComicList.clear();
						}

						Home2Json.getIntance().showJSON(getActivity(),jsonArray, mComicList, mComicType,mMarkid);
						// The first page needs a new adapter; later pages only notify the existing
						// one.
						if (mLOAD_MORE == 0) {
							showUI();
						}else{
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

	/**
	 * 根据返回数量判断是否显示ListView底部的加载更多View
	 * @param len 服务器返回的漫画数量
	 */
	private void showorhideFooterView(int len) {
		// The footer appears only for a non-zero multiple of 20 and a list size that is a multiple
		// of 10: a page of 20 into a list of 20 shows it, a page of 13 hides it, and a page of 20
		// into a list of 39 leaves it unchanged.
		boolean bool = len != 0 && (len % 20 == 0);
		if (bool) {
			if (mComicList.size() % 10 == 0) {
				mFooterView.setVisibility(View.VISIBLE);
				mFooterView.setPadding(0, 0, 0, 0);
				mLOAD_MORE = 1;
			}
		} else {
			mFooterView.setVisibility(View.GONE);
			// Negative top padding equal to the footer height removes the space the gone footer
			// would leave.
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	/** 显示当前Fragment */
	private void showUI() {
		// A new adapter is bound because showData may have replaced the mComicList reference.
		mAdapter = new MagicAdapter(getActivity(), this, mComicList, mComicType);
		mListView.setAdapter(mAdapter);
	}

	/** 滚动的时候一直调用 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible index; with 15 first and 6 visible it is 21, equal to 20
		// comics plus the footer, meaning the bottom is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll position is recorded on every state change so onSaveInstanceState can restore it.
		if (mComicList.size() != 0) {
			mScrollPos = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			mScrollTop = (v != null) ? v.getTop() : 0;
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
			// More data is requested only once scrolling stops at the very bottom while the footer
			// is shown.
			if ((mVisibleItemCount == mTotalItemCount)&& mFooterView.getVisibility() == View.VISIBLE) {
				getMoreData();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动时
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 被快速滚动
			break;
		default:
			break;
		}
	}

	/**
	 * 根据Url获取更多数据
	 */
	private void getMoreData() {
		// Blocks a second page request until onAfter clears the flag.
		if (!mLoadFlags) {
			mLoadFlags=true;
			TextView textView=(TextView) mFooterView.findViewById(R.id.load_more_textView);
			textView.setVisibility(View.INVISIBLE);
			mFooterView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			footerAnimationDrawable.start();
			getData();
		}
	}

	/**
	 * 显示本地数据库中缓存的漫画数据
	 */
	private void showData() {
		
		if (mLOAD_MORE == 0) {
			mComicList.clear();
			// Replaces the list reference with the cached rows; an empty cache shows the reload
			// button instead.
			mComicList =HomeComicDao.getInstan(getActivity()).getComicInfos(getActivity(), mComicType, mMarkid);
			if (mComicList.size() != 0) {
				showUI();
			} else {
				mReload_Btn.setVisibility(View.VISIBLE);
			}
			// The cached count decides the footer just as a server page would.
			showorhideFooterView(mComicList.size());
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.reload_btn:// 重新加载 按钮
			getData();
			break;

		default:
			break;
		}

	}

	@Override
	public void deleteChapterSuccess(int position) {
		if(getActivity()==null||getActivity().isFinishing()){
			return;
		}

		//删除本地数据库当前的漫画
		HomeComicDao.getInstan(getActivity()).deleteSimpleComicInfo(mComicList.get(position).chapterid);
		mComicList.remove(position);
		mAdapter.notifyDataSetChanged();
		// With fewer than a page left and more available, a request refills the list from the
		// current size as offset.
		if (mFooterView.getVisibility() == View.VISIBLE&&mComicList.size() <20) {
			// 小于每页数量时，还要补一个数据请求
			getMoreData();
		}

	}

	@Override
	public void updateSuccess() {
		
		// mAdapter is null until the first showUI.
		if(getActivity()==null||getActivity().isFinishing()||mAdapter==null){
			return;
		}
		mAdapter.notifyDataSetChanged();
	}
}
