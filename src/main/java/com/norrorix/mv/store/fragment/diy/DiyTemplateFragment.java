/*
 * Shows plain-text templates of one category in a staggered grid and loads them from a server in
 * pages of 20, appending each page to mCategoryList. Loading is lazy: onActivityCreated marks the
 * fragment prepared, and lazyLoad requests data only when the fragment is visible, its activity is
 * alive and the list is still empty. getDatas blocks overlapping requests with mIsLoadFlags and
 * uses mIsLoaded to choose between the full-screen loader and the footer spinner. On success it
 * calls showUI, which builds the adapter and layout manager once and afterwards only refreshes
 * them. Reaching the bottom while the footer is visible asks for the next page, and saved state
 * restores the list, footer count and scroll position without fetching again.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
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

public class DiyTemplateFragment extends BaseFragment implements
        RecyclerScrollListener.ScrollCustomFilter {

    // UI控件

    private RecyclerView mRecycler_View;
    /**
     * Full-screen loading overlay, shown only while the first page is requested; mReload_Img
     * appears in its place when that first request fails.
     */
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;
    /**
     * Footer under the grid: mLoadMore_Text is hidden and mLoadIng_View with its animation is
     * shown while a later page loads.
     */
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    // 接收参数变量
    private int mCategoryId;
    // 本地全局变量

    private LayoutInflater mInflater;
    /**
     * Request tag built in getIntentData from the class name, the current time and the category
     * id, so that onDestroy cancels only this instance's requests.
     */
    private String mTAG = "";
    /**
     * Every loaded page is appended to this one list rather than replacing it; once mIsLoaded is
     * set, its size is the startrow of the next request.
     */
    private ArrayList<TemplateInfo> mCategoryList = new ArrayList<TemplateInfo>();
    private RecyclerViewAdapter mAdapter;
    /**
     * Value returned by jsonCategoryDatas and given to Util.isShowFooterView to decide footer
     * visibility; -1 marks a response whose data array is empty text, and in that case the UI is
     * not updated.
     */
    private int mFooterLen;
    /**
     * 60dp converted to pixels in getIntentData.
     */
    private int mFooterHeight;
    private ExStaggeredGridLayoutManager mManager;
    private View mView;
    /**
     * mIsPrepared is set once views are bound; mIsLoaded becomes true after the first page
     * succeeds; mIsLoadFlags is true while a request is in flight.
     */
    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;
    private boolean mIsLoadFlags = false;
    private int mLoginUid;
    /**
     * First visible position recorded on scroll-state changes; -1 means none, otherwise showUI
     * scrolls back to it.
     */
    private int mCurrentIndex = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by tag so their callbacks stop driving this fragment's views
        // after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    protected void lazyLoad() {
        if (mIsVisible && getActivity() != null
                && !getActivity().isFinishing() && mIsPrepared) {
            // Fetches only while nothing is loaded; if data is already present it just refreshes
            // the existing adapter, so coming back to the fragment does not send a new request.
            if (mCategoryList == null || mCategoryList.size() == 0) {
                // 获取数据
                getDatas();
            } else if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated; it must be removed from
        // its old parent first, because a View with a parent cannot be added again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_normal_recyclerview_without_header,
                            null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("categoryList", mCategoryList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putSerializable("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // On a fresh start the fragment is marked prepared and the lazy-load checks run; on a
        // restore the flags come from the bundle instead.
        if (savedInstanceState == null) {
            mIsPrepared = true;
            lazyLoad();
        } else {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mCurrentIndex = savedInstanceState.getInt("currentIndex");
            // Restores the list and footer count, and builds the grid, only when both flags were
            // set; otherwise lazyLoad fetches again.
            if (mIsLoaded && mIsPrepared) {
                mCategoryList = (ArrayList<TemplateInfo>) savedInstanceState
                        .getSerializable("categoryList");
                mFooterLen = savedInstanceState.getInt("footerLen");
                showUI();
                Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
            } else {
                lazyLoad();
            }

        }
    }

    /**
     * 简述: 获取传递过来的数据
     */
    private void getIntentData() {
        mLoginUid = Util.getLoginUserId(getActivity());
        // Requires the fragment to be created with an arguments bundle that carries categoryId.
        mCategoryId = getArguments().getInt("categoryId");
        mFooterHeight = Util.dip2px(getActivity(), 60);
        mInflater = LayoutInflater.from(getActivity());
        // Gives, for example, the class name followed by the millisecond time and then the
        // category id, as one string.
        mTAG = DiyTemplateFragment.class.getSimpleName()
                + System.currentTimeMillis() + mCategoryId;
    }

    /**
     * 简述: 初始化UI
     */
    private void initUI() {

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
                .findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        // 脚布局
        if (mFooter_View == null) {
            // The footer is inflated only once and reused when the views are bound again.
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View
                .findViewById(R.id.load_img)).getDrawable();

    }

    /**
     * 简述: 添加事件触发
     */
    private void addEventListener() {
        // The fragment itself is the listener's filter, so bottom-reached and scroll-state events
        // come back to onScrolledToBottom and onScrollStateChanged.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 简述: 请求数据
     */
    private void getDatas() {
        // Ignores calls while a request is running; onAfter clears the flag once the request has
        // finished.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = new HashMap<String, String>();
            String url = "http://app.example:8080/jmtravel/json/querypuretexttemplatesofdict";

            map.put("loginuserid", String.valueOf(mLoginUid));
            map.put("platform", "Android_MV - 1.0");
            map.put("version", "1");
            map.put("templatedictid", String.valueOf(mCategoryId));
            // The chapter type is sent as hvflag, and showUI also uses it to pick the column
            // count.
            map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(getContext())));
            // Paging offset: 0 for the first page; after that it is the current list size, so two
            // loaded pages of 20 give startrow 40.
            map.put("startrow", mIsLoaded ? String
                    .valueOf(mCategoryList.size()) : String.valueOf(0));
            map.put("querynum", String.valueOf(20));

            OkHttpUtils.post().url(url).params(map).tag(mTAG).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            // The first load uses the full-screen loader and hides the reload
                            // icon; later pages use the footer spinner in place of the "load more"
                            // text.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            } else {
                                mLoadMore_Text.setVisibility(View.INVISIBLE);
                                mLoadIng_View.setVisibility(View.VISIBLE);
                                if (!mFooterAnimationDrawable.isRunning()) {
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Runs after every request, whatever its result: it clears the
                            // in-flight flag and hides both loading indicators.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.INVISIBLE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Views are touched only while the activity is alive. The reload icon
                            // is shown only when nothing has loaded yet, so a failed later page
                            // keeps the list and only shows a toast.
                            if (getActivity() != null
                                    && !getActivity().isFinishing()) {
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(getActivity(), e.toString());
                            }
                        }

                        @Override
                        public void onResponse(final String result) {

                            final DiyTemplateFragment fragment = DiyTemplateFragment.this;
                            try {
                                if (fragment != null) {
                                    // getJSONArray throws JSONException when "data" is missing or
                                    // not an array, which leads to the catch branch below.
                                    JSONObject object = new JSONObject(result);
                                    JSONArray jsonArray = object
                                            .getJSONArray("data");
                                    if (jsonArray != null
                                            && !jsonArray.toString().trim()
                                                    .equals("")) {
                                        mFooterLen = JsonDataUtil
                                                .getIntance()
                                                .jsonCategoryDatas(getActivity(), jsonArray,
                                                        mCategoryList);
                                    } else {
                                        mFooterLen = -1;
                                    }
                                    // A non-negative count means the page was parsed. showUI runs
                                    // before mIsLoaded is set, then the footer is shown or hidden
                                    // for that count.
                                    if (mFooterLen >= 0) {
                                        showUI();
                                        mIsLoaded = true;
                                        Util.isShowFooterView(mFooter_View,
                                                mFooterLen, mFooterHeight);
                                    }
                                }
                            } catch (JSONException e) {
                                if (getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    if (!mIsLoaded) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                    }
                                    Util.toastMessage(getActivity(), e.toString());
                                }
                            }
                        }
                    });

        }
    }

    /**
     * 简述: 显示UI
     */
    private void showUI() {
        // After the first build only a refresh is needed, because the adapter keeps the same list
        // that new pages are appended to.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {

            // The hosting activity must implement TextTemplateAdapter.CategoryChooseCustomFilter,
            // or this cast throws ClassCastException.
            mAdapter = new RecyclerViewAdapter(new TextTemplateAdapter(getActivity(), (TextTemplateAdapter.CategoryChooseCustomFilter)getActivity(),
                    mRecycler_View, mCategoryList));
            // Column count comes from the chapter type: type 0 gives 2 columns, any other value
            // gives 3. The span lookup receives the same count.
            mManager = new ExStaggeredGridLayoutManager(DiyInfo.getmChapterType(getContext()) == 0 ? 2 : 3, StaggeredGridLayoutManager.VERTICAL);
            mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, DiyInfo.getmChapterType(getContext()) == 0 ? 2 : 3));
            mRecycler_View.setAdapter(mAdapter);
            // Scrolls to the saved position before the manager is attached to the RecyclerView.
            if (mCurrentIndex != -1) {
                mManager.scrollToPosition(mCurrentIndex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // The footer is attached through RecyclerViewUtils, then made visible or hidden for
            // the current mFooterLen.
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
            Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        }
    }

    @Override
    public void onScrolledToBottom() {
        // 当前的Fragment显示和脚布局显示
        if (mRecycler_View.getVisibility() == View.VISIBLE && mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // mCurrentIndex is updated only when the manager is a GridLayoutManager; with any other
        // manager it keeps its previous value.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            mCurrentIndex = gridManager.findFirstVisibleItemPosition();
        }

    }

}
