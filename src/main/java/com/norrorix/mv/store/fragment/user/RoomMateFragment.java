/*
 * Shows the roommates of the current user's group in a paged RecyclerView, with a full-screen
 * loader for the first fetch and a footer spinner for later pages. onActivityCreated reads the
 * arguments, builds the views and either fetches from the server or restores a saved list. getData
 * posts paging parameters and, on success, appends parsed members to mUserInfos before showUI
 * refreshes the adapter. mIsLoaded, mIsLoadFlags and mFooterLen are shared between the request
 * callbacks, showUI and the scroll listener: they decide which loader is shown, block overlapping
 * requests and control whether reaching the bottom loads another page.
 */
package com.norrorix.mv.store.fragment.user;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserFriendsActivity;
import com.norrorix.mv.store.adapter.user.RoomMateListAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMateFragment extends BaseFragment implements
        RecyclerScrollListener.ScrollCustomFilter, View.OnClickListener {

    /**
     * The class name plus the creation time gives each instance its own tag for its HTTP requests.
     */
    private String mTAG = RoomMateFragment.class.getSimpleName() + System.currentTimeMillis();
    private UserFriendsActivity mActivity;
    private LayoutInflater mInflater;//xml布局解释器
    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mAnimationDrawable;
    private View mFooter_View;
    private ArrayList<UserInfo> mUserInfos = new ArrayList<UserInfo>();
    private int mFooterHeight;//加载更多的高度
    /**
     * Result of the last member parse; it goes to Util.isShowFooterView, and a negative value on
     * the first load is treated as a failure.
     */
    private int mFooterLen;//加载更多
    private AnimationDrawable mFooterAnimationDrawable;
    private RelativeLayout mLoad_View;
    /**
     * mIsLoaded becomes true only after the first successful parse; until then the full-screen
     * loader and reload icon are used instead of the footer.
     */
    private boolean mIsPrepared = false, mIsLoaded = false;//是否已加载过数据
    /**
     * True while a request is in flight, so scroll events cannot start a second overlapping
     * request.
     */
    private boolean mIsLoadFlags = false;
    private ImageView mReload_Img;
    private View mView;
    private Bundle mSavedInstanceState;
    private int mUserId, mGroupId;
    private View mHeader_View;
    private LinearLayout mItem_View;
    private String mUrl = "http://www.sd.xinhuanet.com/tpzx/2016-10/30/1119814108_14777959645161n.jpg";
    private int mFromType;

    @Override
    protected void lazyLoad() {
        // mIsVisible comes from BaseFragment; nothing is loaded until the views are built and the
        // host activity is alive.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // The saved bundle is consumed once, so a later lazyLoad fetches from the server instead
        // of showing the cached list again.
        if (mSavedInstanceState != null) {//如果有缓存数据则不从服务器请求数据
            mSavedInstanceState = null;
            showUI();
        } else {
            getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused if the view is created again.
        if (mView == null) {
            mView = LayoutInflater.from(getContext()).inflate(
                    R.layout.activity_normal_recyclerview_bg, container, false);
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: getIntentData sets mInflater, which initUI uses, and addEventListener
        // needs the views that initUI finds.
        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
        mIsVisible = true;
        mSavedInstanceState = savedInstanceState;
        // A list stored under "mGroupInfos" in the saved bundle is shown without a network call;
        // otherwise the first page is requested.
        if (savedInstanceState == null || savedInstanceState.getSerializable("mGroupInfos") == null) {
            getData();
        } else {
            mUserInfos = (ArrayList<UserInfo>) mSavedInstanceState.getSerializable("mGroupInfos");
            lazyLoad();
        }
    }

    private void getIntentData() {
        mInflater = LayoutInflater.from(getContext());
        mFooterHeight = Util.dip2px(getContext(), 60);
        mGroupId = DiyInfo.getmGroupId(getContext());
        // getArguments() must be non-null and should carry "mUserId" and "mFromType"; a missing
        // int reads as 0, and 0 is also the mFromType that adds the header.
        mUserId = getArguments().getInt("mUserId");
        mFromType = getArguments().getInt("mFromType");
        // Adds three entries with indexed names and the mUrl avatar; the first successful response
        // clears the list, because mIsLoaded is still false then.
        for (int i = 0; i < 3; i++) {
            UserInfo bean = new UserInfo();
            bean.mName = "哈哈" + i;
            bean.mAvatarImage = mUrl;
            mUserInfos.add(bean);
        }
    }

    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        //加载更多
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();

        mHeader_View = mInflater.inflate(R.layout.head_friend_add, null);
        mItem_View = (LinearLayout) mHeader_View.findViewById(R.id.item_view);
    }

    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mItem_View.setOnClickListener(this);
    }

    /**
     * The guard flag is set here and cleared only in onAfter.
     */
    private void getData() {
        if (mIsLoadFlags) {
            return;
        }
        mIsLoadFlags = true;
        HashMap<String, String> map = Util.getMap(getContext());
        // First load asks from row 0; later pages start at the current list size, e.g. after 100
        // rows the next request sends startrow=100, querynum=100.
        map.put("startrow", String.valueOf(mIsLoaded ? mUserInfos.size() : 0));
        map.put("querynum", String.valueOf(100));
        map.put("groupid", String.valueOf(mGroupId));
        map.put("userid", String.valueOf(mUserId));
        OkHttpUtils.post()
                .url("http://app.example:8080/travel/json/querygrouproommates")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // Before the first success the full-screen loader is used; afterwards only
                        // the footer text is swapped for its spinner.
                        if (!mIsLoaded) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning())
                                mAnimationDrawable.start();
                        }
                        else {
                            mLoadMore_Text.setVisibility(View.GONE);
                            mLoadIng_View.setVisibility(View.VISIBLE);
                            if (!mFooterAnimationDrawable.isRunning())
                                mFooterAnimationDrawable.start();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Callbacks can arrive after the fragment's activity is gone, so they
                        // return before touching views or showing a toast.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        Util.toastDialogMessage(getActivity(), e.toString());
                        System.out.println("OkHttpInterUtil.start() " + e.toString());
                        if (!mIsLoaded)
                            mReload_Img.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // A code of 0 means failure, and only the server's msg is shown; any
                            // other code is read as success with a data array.
                            if (code == 0) {
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                            } else {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                if (!mIsLoaded) {
                                    // A first load replaces the list, while a later page appends
                                    // to it.
                                    mUserInfos.clear();
                                }
                                mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(getActivity(), dataArray, mUserInfos);
                                if (!mIsLoaded) {
                                    // A negative count on the first load shows the reload icon and
                                    // skips showUI, leaving mIsLoaded false so the next request
                                    // starts again from row 0.
                                    if (mFooterLen < 0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        mIsLoaded = true;
                                    }
                                }
                                showUI();
                            }
                        } catch (JSONException e) {
                            System.out.println("UserGroupListActivity.getData()" + e.toString());
                            if (!mIsLoaded)
                                mReload_Img.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Clearing the flag here lets the next scroll-to-bottom start another
                        // request.
                        mIsLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);
                        mLoadMore_Text.setVisibility(View.VISIBLE);
                        mLoadIng_View.setVisibility(View.GONE);

                        if (mAnimationDrawable.isRunning())
                            mAnimationDrawable.stop();
                        if (mFooterAnimationDrawable.isRunning())
                            mFooterAnimationDrawable.stop();
                    }
                });
    }

    private void showUI() {
        // Footer visibility is decided from mFooterLen and the 60dp footer height, and
        // onScrolledToBottom depends on it.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        // After the first call only a refresh is needed; the first call sets the layout manager,
        // wraps RoomMateListAdapter in RecyclerViewAdapter so header and footer can be added, and
        // attaches the footer.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mRecycler_View.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new RecyclerViewAdapter(new RoomMateListAdapter(getContext(), mUserInfos, mFromType));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
            // The friend-add header is shown only when mFromType is 0.
            if(mFromType == 0){
                RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            }
        }
    }

    @Override
    public void onScrolledToBottom() {
        // The next page is requested only while the footer is visible; showUI hides or shows it
        // from the last parse result.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a UserFriendsActivity, otherwise this cast throws; that activity is
        // given mHandler so it can post messages to this fragment.
        mActivity = (UserFriendsActivity) context;
        mActivity.setHandlerR(mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    System.out.println("RoomMateFragment.enclosing_method()");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
        }
    }
}
