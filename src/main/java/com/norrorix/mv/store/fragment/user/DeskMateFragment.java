/*
 * Lists the desk-mates of a class group in a vertical list, loaded 100 rows per request, with a
 * footer that fetches the next page when the list is scrolled to the bottom. onActivityCreated
 * reads the arguments and the group id and builds the views, then either fetches or, when a saved
 * list is found, binds it through lazyLoad. getData posts the start row, page size, group and user
 * ids; the reply is passed to JsonDataUtil with mUserInfos, and showUI binds the list and sets the
 * footer from mFooterLen. onAttach requires a UserFriendsActivity host and gives it this
 * fragment's handler.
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
import com.norrorix.mv.store.adapter.user.MateListAdapter;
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

/**
 * 班级成员 桌友列表
 */
public class DeskMateFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter, View.OnClickListener {
    /**
     * Tag of the desk-mate requests, made distinct per instance by the creation time.
     */
    private String mTAG = DeskMateFragment.class.getSimpleName() + System.currentTimeMillis();
    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;
    private Bundle mSavedInstanceState;
    /**
     * Footer height in pixels, passed with mFooterLen to Util.isShowFooterView.
     */
    private int mFooterHeight;
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Value returned by jsonQueryMembers; a negative value on the first load shows the reload
     * image.
     */
    private int mFooterLen;
    private ArrayList<UserInfo> mUserInfos = new ArrayList<UserInfo>();
    private View mView;
    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;
    /**
     * True while a request is in flight, so scroll-triggered calls cannot overlap.
     */
    private boolean mIsLoadFlags = false;
    private LayoutInflater mInflater;
    private int mGroupId;
    private int mUserId;
    private View mHeader_View;
    /**
     * Read from the arguments; 0 adds the header to the list.
     */
    private int mFromType;
    private LinearLayout mItem_View;
    private UserFriendsActivity mActivity;

    @Override
    protected void lazyLoad() {
        // lazyLoad here never fetches; it only binds a list restored in onActivityCreated.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // mSavedInstanceState is non-null only after a saved list was read back, and it is cleared
        // next, so the restored list is bound only once.
        if (!mIsPrepared || mSavedInstanceState == null) {
            return;
        }
        mSavedInstanceState = null;
        showUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls.
        if (mView == null) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.activity_normal_recyclerview_bg, container, false);
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
        // Forced true so that lazyLoad passes right away, without waiting for the inherited
        // visibility change.
        mIsVisible = true;
        // The saved list is looked up under the key "mGroupInfos".
        ArrayList<UserInfo> restored = savedInstanceState == null ? null
                : (ArrayList<UserInfo>) savedInstanceState.getSerializable("mGroupInfos");
        mSavedInstanceState = restored == null ? null : savedInstanceState;
        if (restored == null) {
            // With no saved list, the first page is fetched from row 0.
            getData();
        } else {
            // When a saved list is present, it is read back instead of fetched, and lazyLoad binds it.
            mUserInfos = restored;
            lazyLoad();
        }
    }

    /**
     * 获取传递过来的值
     */
    private void getIntentData() {
        mInflater = LayoutInflater.from(getContext());
        // 60 dp converted to pixels, e.g. 120 px at a density of 2.
        mFooterHeight = Util.dip2px(getContext(), 60.0F);
        mGroupId = DiyInfo.getmGroupId(getContext());
        // getArguments must be non-null; Bundle.getInt returns 0 for a missing key, so a missing
        // mFromType shows the header.
        mUserId = getArguments().getInt("mUserId");
        mFromType = getArguments().getInt("mFromType");
    }

    /**
     * UI控件初始化
     */
    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView imgView = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) imgView.getDrawable();
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        ImageView loadImg = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) loadImg.getDrawable();
        // The header is created for every instance, but showUI attaches it only when mFromType is
        // 0.
        mHeader_View = mInflater.inflate(R.layout.head_friend_add, null);
        mItem_View = (LinearLayout) mHeader_View.findViewById(R.id.item_view);
    }

    /**
     * 事件处理
     */
    private void addEventListener() {
        // RecyclerScrollListener reports back through this fragment's ScrollCustomFilter methods.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mItem_View.setOnClickListener(this);
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // Skips the call while an earlier request has not yet finished.
        if (mIsLoadFlags) {
            return;
        }
        mIsLoadFlags = true;
        HashMap<String, String> map = Util.getMap(getContext());
        // Paging offset: 0 before the first success, then the current list size, e.g. 100 loaded
        // rows make the next request start at row 100.
        map.put("startrow", String.valueOf(mIsLoaded ? mUserInfos.size() : 0));
        // Page size of 100 rows per request.
        map.put("querynum", String.valueOf(100));
        map.put("groupid", String.valueOf(mGroupId));
        map.put("userid", String.valueOf(mUserId));
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querygroupdeskmates")
                .params(map).tag(mTAG).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // The first load uses the full-screen loader; later pages swap the
                        // footer's text for its spinner.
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
                        // Error feedback only while the activity is still alive.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Util.toastDialogMessage(getActivity(), e.toString());
                            System.out.println("OkHttpInterUtil.start() " + e.toString());
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // A code of 0 is the server's failure reply; its message is shown and
                            // nothing is bound.
                            if (code == 0) {
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(getActivity(), jsonArray, mUserInfos);
                                // Only the first load can fail on a negative result; once loaded,
                                // every parsed page is bound.
                                if (!mIsLoaded) {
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
                            // Malformed JSON is logged, and the reload image appears if nothing
                            // was loaded before.
                            System.out.println("UserGroupListActivity.getData()" + e.toString());
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Resets the in-flight flag and both loaders, and puts the footer text
                        // back.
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

    /**
     * 绑定数据
     */
    private void showUI() {
        // Util.isShowFooterView sets the footer from mFooterLen and mFooterHeight; its visibility
        // then decides whether onScrolledToBottom fetches.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The first binding creates the linear manager and the wrapped adapter and adds the
            // footer; later bindings only notify changes.
            mRecycler_View.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new RecyclerViewAdapter(new MateListAdapter(getContext(), mRecycler_View, mUserInfos));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
            if (mFromType == 0) {
                RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            }
        }
    }

    @Override
    public void onScrolledToBottom() {
        // 底部刷新
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    /**
     * Required by ScrollCustomFilter; scroll state changes need no action here.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * Handed to the host activity in onAttach; message 1 is only logged, and other messages are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    System.out.println("DeskMateFragment.mHandler.new Handler() {...}.handleMessage()");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is any other activity.
        mActivity = (UserFriendsActivity) context;
        mActivity.setHandlerD(mHandler);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
        }
    }
}
