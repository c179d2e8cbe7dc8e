/*
 * Pages a three-column staggered grid of online widgets, twenty items per request. The kind of
 * widget comes from the "maintype" argument and the category from "type". onActivityCreated finds
 * the views, attaches the scroll listener, marks the fragment prepared and calls lazyLoad, which
 * fetches only when the fragment is visible and has no items yet. getDatas posts a request whose
 * callbacks drive the full-screen loader for the first page and the footer spinner for later
 * pages. Parsed rows land in mWidgetInfos, which the adapter shows and which sets the next start
 * row. Reaching the bottom with the footer visible asks for the next page, and onDestroy cancels
 * pending requests by tag.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MoreWidgetLineAdapter;
import com.norrorix.mv.store.bean.WidgetInfo;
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

public class MoreWidgetOnLineFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter {

    /**
     * Tag carried by every request this fragment sends. getIntentData builds it from a class name,
     * the creation time in milliseconds and mType, and onDestroy uses it to cancel them.
     */
    private String mTAG = "";

    private View mView;

    private RecyclerView mRecycler_View;

    private RecyclerViewAdapter mAdapter;

    /**
     * Shared with the adapter built in showUI, so rows added here appear on the next
     * notifyDataSetChanged. Its size is also the start row of the next page request.
     */
    private ArrayList<WidgetInfo> mWidgetInfos = new ArrayList<WidgetInfo>();

    private int mType, mMainType;

    private RelativeLayout mLoad_View;

    private AnimationDrawable mAnimationDrawable;

    private ImageView mReload_Img;

    private int mFooterHeight;

    private View mFooter_View;

    private TextView mLoadMore_Text;

    private RelativeLayout mLoadIng_View;

    private AnimationDrawable mFooterAnimationDrawable;

    private LayoutInflater mInflater;

    private ExStaggeredGridLayoutManager mManager;

    /**
     * True while a request is in flight. getDatas ignores calls until onAfter clears it, so
     * repeated bottom-scroll events send at most one request at a time.
     */
    private boolean mIsLoadFlags;

    private boolean mIsPrepared = false;

    /**
     * Set true once the first page with rows is shown. From then on, requests use the footer
     * spinner and start at the current list size instead of row 0.
     */
    private boolean mIsLoaded = false;

    /**
     * Value passed to Util.isShowFooterView: -1 when the response's "data" array is empty,
     * otherwise whatever JsonDataUtil returns for the parsed page.
     */
    private int mFooterLen;

    private int mCurrentIndex = -1;

    @Override
    protected void lazyLoad() {
        // Fetching waits for both the inherited visibility flag and mIsPrepared, because the views
        // the callbacks touch are found only in onActivityCreated.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }

        // With no rows yet a fetch starts. With rows already present only the existing adapter is
        // refreshed, so returning to the page sends no request.
        if (mWidgetInfos == null || mWidgetInfos.size() == 0){
            getDatas();
            return;
        }

        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. A reused view must first leave its old
        // parent, because a View can have only one parent.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();

        initUI();

        addEventListener();

        mIsPrepared = true;

        lazyLoad();
    }

    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        // getInt yields 0 for a missing key. A "maintype" other than 1, 2 or 3 leaves the request
        // URL in getDatas as an empty string.
        mType = getArguments().getInt("type");
        mMainType = getArguments().getInt("maintype");
        // 60 dp converted to pixels, the footer height later passed to Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getActivity(), 60);

        mInflater = LayoutInflater.from(getActivity());

        mTAG = DiyTemplateFragment.class.getSimpleName() + System.currentTimeMillis() + mType;
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        ImageView loading_Img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) loading_Img.getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);


        // The footer is inflated once and kept, so its text, spinner and animation fields always
        // refer to the same view that showUI attaches.
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView loading_Img1 = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) loading_Img1.getDrawable();

    }

    /**
     * 监听事件
     */
    private void addEventListener() {
        // The listener reports back through onScrolledToBottom, which is what drives paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 加载数据
     */
    private void getDatas() {

        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(getContext());

            String url = "";
            // Each main type maps to its own query endpoint; the other request parameters are the
            // same for all three.
            switch (mMainType) {
                case 1:
                    url = "http://api.example:8080/jmtravel/json/querystickersoftype";
                    break;

                case 2:
                    url = "http://api.example:8080/jmtravel/json/querytextboxesoftype";
                    break;

                case 3:
                    url = "http://api.example:8080/jmtravel/json/queryanimatesoftype";
                    break;
            }

            map.put("type", String.valueOf(mType));

            // Paging is by offset. With 40 rows loaded, the next request asks for startrow 40 and
            // querynum 20; before the first shown page it always asks from row 0.
            map.put("startrow", mIsLoaded ? String.valueOf(mWidgetInfos.size()) : String.valueOf(0));

            map.put("querynum", String.valueOf(20));

            OkHttpUtils
                    .post()
                    .url(url)
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            // The first load shows the full-screen loader and hides the reload
                            // icon. Later loads keep the grid and swap the footer text for its
                            // spinner.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning())
                                    mAnimationDrawable.start();
                            } else {
                                mLoadMore_Text.setVisibility(View.INVISIBLE);
                                mLoadIng_View.setVisibility(View.VISIBLE);
                                if (!mFooterAnimationDrawable.isRunning())
                                    mFooterAnimationDrawable.start();
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Runs after success or failure, re-enabling getDatas and restoring
                            // the footer text.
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
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // The reload icon appears only for a failed first load. A failed
                                // later page leaves the grid unchanged and just shows the toast.
                                if (!mIsLoaded)
                                    mReload_Img.setVisibility(View.VISIBLE);
                                Util.toastMessage(getActivity(), e.toString());
                            }
                        }

                        @Override
                        public void onResponse(String s) {
                            try {
                                if (MoreWidgetOnLineFragment.this != null) {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // org.json throws JSONException instead of returning null when
                                    // "data" is missing, so such a response ends in the catch with
                                    // the list and grid unchanged.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    if (jsonArray == null || jsonArray.toString().trim().equals("")) {
                                        mFooterLen = -1;
                                    }else {
                                        // JsonDataUtil receives mWidgetInfos itself, so the parsed
                                        // page reaches the adapter through that shared list.
                                        mFooterLen = JsonDataUtil.getIntance().jsonGetMoreWidget(getActivity(), mMainType, jsonArray, mWidgetInfos);
                                    }

                                    // An empty first page returns before showUI and leaves
                                    // mIsLoaded false, so the next lazyLoad retries from row 0.
                                    if (!mIsLoaded){
                                        if (mFooterLen < 0){
                                            return;
                                        }
                                        showUI();
                                        mIsLoaded = true;
                                    }else {
                                        showUI();
                                    }

                                    Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    });
        }
    }

    /**
     * 展示UI
     */
    private void showUI() {
        // With no rows the grid is hidden. Once an adapter exists, later pages only notify it and
        // return, so the layout manager and footer are set up a single time.
        if (mWidgetInfos.size() <= 0) {
            mRecycler_View.setVisibility(View.GONE);
        } else {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            mAdapter = new RecyclerViewAdapter(new MoreWidgetLineAdapter(getActivity(), mMainType, mRecycler_View, mWidgetInfos));
            mRecycler_View.setVisibility(View.VISIBLE);
            // Three columns; SpanSizeLookup is given the same count together with the outer
            // RecyclerViewAdapter.
            mManager = new ExStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 3));
            mRecycler_View.setLayoutManager(mManager);
            mRecycler_View.setAdapter(mAdapter);
        }

        if (mCurrentIndex != -1){
            mManager.scrollToPosition(mCurrentIndex);
        }

        RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);

        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolledToBottom() {
        // Paging needs both the grid and the footer to be visible, so the footer visibility set
        // through Util.isShowFooterView decides whether scrolling to the bottom loads more.
        if (mRecycler_View.getVisibility() == View.VISIBLE && mFooter_View.getVisibility() == View.VISIBLE)
            getDatas();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are tagged with mTAG in getDatas, so this cancels only this instance's pending
        // ones.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
