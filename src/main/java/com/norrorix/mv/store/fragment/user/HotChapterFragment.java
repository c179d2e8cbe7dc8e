/*
 * Shows a two-column staggered grid of chapters fetched from the server in pages of 20, with
 * pull-to-refresh and load-more on reaching the bottom. lazyLoad decides between redrawing the
 * list it already holds and calling getDatas. getDatas posts the request and, in its callback,
 * fills mChapterList and calls showUI. The list, the first-visible index and the footer length are
 * saved and restored across recreation. On each resume or visibility change, mHandler removes a
 * chapter whose index was stored in shared preferences under "isDeleteChapter".
 */
package com.norrorix.mv.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.HomePageAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotChapterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerScrollListener.ScrollCustomFilter{

	private LayoutInflater mInflater;
	private SwipeRefreshLayout mSwipe_View;
	private RecyclerView mRecycler_View;

	private View mView,mFooter_View;
	private TextView mLoadMore_Text;
	private RelativeLayout mLoading_View;
	private RelativeLayout mLoad_View; //加载中的布局
	private RecyclerView.LayoutManager mManager;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;

	/**
	 * The current time is appended so that each instance tags its requests with its own value.
	 */
	private final String mTAG = HotChapterFragment.class.getSimpleName()+System.currentTimeMillis();
	private int mFooterHeight;
	private int mFooterLen, mUserId;
	/**
	 * Chooses the first-load indicator in onBefore: the default 0 shows the full-screen loading
	 * animation, and 1 shows the swipe spinner.
	 */
	private int mGetType;//0 加载更多 1 下拉刷新
	private RecyclerViewAdapter mAdapter = null;
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();

	/**延迟加载 判断变量*/
	private boolean mIsPrepared = false;
	private boolean mIsLoaded = false;
	private boolean mIsLoadFlags = false;
	/**
	 * Holds the first visible adapter position from the last scroll-state change, or -1 if there
	 * is none; showUI scrolls to it when it builds the layout manager.
	 */
	private int mCurrentIdex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated once and reused; on later calls it is detached from its old parent
		// first, because Android will not add a view that already has a parent.
		if(mView == null){
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        }else{
            ViewGroup group = (ViewGroup) mView.getParent();
            if (group != null) {
                group.removeView(mView);
            }
        }
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("chapterList", mChapterList);
		outState.putBoolean("isPrepared",true);
		outState.putBoolean("isLoaded",mIsLoaded);
		outState.putInt("footerLen",mFooterLen);
		// The saved index is capped at the list size; for example, index 25 with 20 chapters is
		// saved as 20.
		outState.putInt("currentIdex",mCurrentIdex > mChapterList.size() ? mChapterList.size():mCurrentIdex);
	}

	private Bundle mSavedInstanceState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getIntentData();
		initUI();
		addEventListener();

		// Kept so that lazyLoad can clear it after the first display from restored data.
		mSavedInstanceState = savedInstanceState;

		if (mSavedInstanceState == null) {
			mIsPrepared = true;
		} else {
			mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");

			mIsPrepared = savedInstanceState.getBoolean("isPrepared");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			mFooterLen = savedInstanceState.getInt("footerLen");
			mCurrentIdex = savedInstanceState.getInt("currentIdex");
		}

		lazyLoad();

	}

    @Override
    public void onResume() {
        super.onResume();
	    // Message 1 makes mHandler check for a chapter deleted elsewhere while this fragment was
	    // not shown.
	    mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHandler.sendEmptyMessage(1);
    }

	private void getIntentData(){
		mFooterHeight = Util.dip2px(getActivity(), 60);
		mInflater = getActivity().getLayoutInflater();
		mUserId = Util.getLoginUserId(getActivity());
	}

	private void initUI(){
		mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
		mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);

		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoading_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
		ImageView im = (ImageView) mFooter_View.findViewById(R.id.load_img);
		mFooterAnimationDrawable = (AnimationDrawable)im.getDrawable();

		// The grid stays hidden until something has been loaded; showUI makes it visible again.
		if(!mIsLoaded && (mChapterList == null || mChapterList.size() == 0)){
			mSwipe_View.setVisibility(View.GONE);
		}

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
		im = (ImageView) mView.findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable) im.getDrawable();

	}

	private void addEventListener(){
		mSwipe_View.setOnRefreshListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}

    @Override
    protected void lazyLoad() {
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        // mIsVisible is inherited; loading waits until this fragment is both prepared and visible.
        if(!mIsPrepared || !mIsVisible){
            return;
        }
	    // Restored or already-loaded data is redrawn without a request; only an empty,
	    // never-loaded list goes to the network.
	    if(mIsLoaded || mChapterList.size() > 0){
		    mSavedInstanceState = null;
		    showUI();
            mHandler.sendEmptyMessage(1);
	    }else{
		    getDatas();
	    }
    }

	private void getDatas(){
		// Guards against overlapping requests; onAfter clears the flag once any request finishes.
		if(mIsLoadFlags){
			return;
		}
		if(!Util.networkStatusOK(getContext())){
			Util.toastMessage(getContext(),R.string.jm_please_connect_internet_str);
			mSwipe_View.setRefreshing(false);
			return;
		}
		mIsLoadFlags = true;

		HashMap<String ,String> map = Util.getMap(getContext());
		// A first load or a refresh starts at row 0; load-more continues from the current size, so
		// with 40 chapters held the next page starts at row 40.
		map.put("startrow",!mIsLoaded ? String.valueOf(0):String.valueOf(mChapterList.size()));
		map.put("querynum",String.valueOf(20));
		OkHttpUtils.post()
			.url("http://server.example:8080/jmtravel/json/queryrecommendworks")
			.params(map)
			.tag(mTAG)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					// Before the first successful load, a refresh shows the swipe spinner and any
					// other load shows the full-screen animation; later loads animate only the
					// footer.
					if(!mIsLoaded){
						if(mGetType == 1 ){
							if( !mSwipe_View.isRefreshing()){
								mSwipe_View.setRefreshing(true);
							}
						}else{
							mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
							if (!mAnimationDrawable.isRunning()) {
								mAnimationDrawable.start();
							}
						}
					}else{
						mLoadMore_Text.setVisibility(View.GONE);
						mLoading_View.setVisibility(View.VISIBLE);
						if(!mFooterAnimationDrawable.isRunning()){
							mFooterAnimationDrawable.start();
						}
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					if(getActivity() == null || getActivity().isFinishing()){
						return;
					}
					Util.toastDialogMessage(getActivity(),e.toString());
				}

				@Override
				public void onResponse(String response) {
					if(getActivity() == null || getActivity().isFinishing()){
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// A code of 0 shows the server message, but parsing still goes on; if
						// "data" is absent, the JSONException branch reports it.
						if (code == 0) {
							Util.toastDialogMessage(getActivity(),jsonObject.getString("msg"));
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if (!mIsLoaded) {
							mChapterList.clear();
						}
						// The parser appends into mChapterList, and its return value drives the
						// footer in showUI. On a first load a negative value leaves mIsLoaded
						// false, so the next request again starts at row 0.
						mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), jsonArray, mChapterList);
						if (!mIsLoaded) {
							if(mFooterLen < 0 ){
								return;
							}
							mIsLoaded = true;
						}
						showUI();
						mRecycler_View.scrollBy(0, 0);
					} catch (JSONException e) {
						Util.toastDialogMessage(getActivity(),e.toString());
					}
				}

				@Override
				public void onAfter() {
					// Runs after each request, whatever its outcome, so that every loading
					// indicator is reset and a new request is allowed.
					mIsLoadFlags = false;
					if(mSwipe_View.isRefreshing()){
						mSwipe_View.setRefreshing(false);
					}
					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoading_View.setVisibility(View.GONE);
					if(mFooterAnimationDrawable.isRunning()){
						mFooterAnimationDrawable.stop();
					}
					mLoad_View.setVisibility(View.GONE);
					if(mAnimationDrawable.isRunning()){
						mAnimationDrawable.stop();
					}
				}
			});
	}

	private void showUI(){
		mSwipe_View.setVisibility(View.VISIBLE);
		Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
		// The adapter, grid manager and footer are built only once; after that the shared
		// mChapterList is changed in place and a notify is enough.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(),mRecycler_View,mChapterList,mUserId));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new ExStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
			((ExStaggeredGridLayoutManager)mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter,2));
			if(mCurrentIdex != -1){
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(this.mRecycler_View, this.mFooter_View);
		}

	}

	@Override
	public void onRefresh() {
		mGetType =1;
		// Clearing mIsLoaded makes getDatas start again at row 0, and makes onResponse replace the
		// list rather than append to it.
		mIsLoaded = false;
		if(mChapterList != null && mChapterList.size() >0){
			mChapterList.clear();
		}
		showUI();
		getDatas();
	}

	@Override
	public void onScrolledToBottom() {
		// Zero is View.VISIBLE, so load-more runs only while the footer is shown.
		if(mFooter_View.getVisibility() == 0){
			mGetType =0;
			getDatas();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if(manager instanceof ExStaggeredGridLayoutManager){
			int[] firstVisibleItems = ((ExStaggeredGridLayoutManager)manager).findFirstVisibleItemPositions(null);
			// The manager has two spans, and the smaller of the two first-visible positions is the
			// top of the grid.
			int firstVisibleItem = Math.min(firstVisibleItems[0],firstVisibleItems[1]);
			mCurrentIdex = firstVisibleItem;
		}

	}

	/**删除作品后从列表中移除对应的位置*/
	private   Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int position = SharedPreferenceUtil.getIntance().getIntegerData(getContext(), "isDeleteChapter", -1);
			// The stored index is reset to -1 straight away so that each deletion is applied only
			// once. For example, a stored 3 with 10 items removes index 3, while a stored 12 is
			// ignored but still cleared.
			SharedPreferenceUtil.getIntance().insertIntegerData(getContext(), "isDeleteChapter", -1);
			if(position != -1){
				if(mChapterList.size() > position){
					mChapterList.remove(position);
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

}
