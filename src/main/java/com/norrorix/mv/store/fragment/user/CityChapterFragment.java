/*
 * Shows the groups of the user's current city in a four-column staggered grid, with a header that
 * shows the city name and a "more" link. Loading is lazy: lazyLoad acts only once the fragment is
 * prepared and visible, and it either fetches or binds a list already held. getDatas first asks
 * LocationUtil for a location while no city is known; getLocationInfo stores the city and calls
 * getDatas again, which then posts the zone to the server and passes the reply to JsonDataUtil
 * with mGroupInfos. showUI builds the adapter and layout manager on the first binding and later
 * only notifies changes, and pull-to-refresh can clear city and list so the locate-then-fetch
 * chain runs again.
 */
package com.norrorix.mv.store.fragment.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserGroupListActivity;
import com.norrorix.mv.store.adapter.user.CityGroupAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.mv.store.utils.user.LocationUtil;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChapterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LocationUtil.LocationCustomFilter, View.OnClickListener {
    /**
     * Tag of the zone request; the creation-time suffix ties the tag to this fragment instance.
     */
    private final String mTAG = CityChapterFragment.class.getSimpleName() + System.currentTimeMillis();
    private Bundle mSavedInstanceState;
    private RecyclerViewAdapter mAdapter = null;
    private TextView mAddress_Text;
    private View mHeader_View;
    private SwipeRefreshLayout mSwipe_View;
    private RecyclerView mRecycler_View;
    private AnimationDrawable mAnimationDrawable;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;
    /**
     * Value returned by JsonDataUtil.jsonQueryGroups for the last reply, kept across state saves.
     */
    private int mFooterLen;
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();
    private RecyclerView.LayoutManager mManager;
    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;
    /**
     * First visible grid position, updated when the scroll state changes; -1 means no position, so
     * showUI does not scroll.
     */
    private int mCurrentIdex = -1;
    /**
     * An empty city means no location yet, so getDatas starts locating instead of requesting.
     */
    private String mCity = "";
    private LayoutInflater mInflater;
    private LinearLayout mMore_View;
    private View mView;
    /**
     * True from the start of a location or request until it ends, so a second getDatas call
     * returns early; cleared in onAfter and getLocationInfo.
     */
    private boolean mIsLoadFlags = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; on later calls it is detached from its old parent,
        // because a View with a parent cannot be added to the new container.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fagment_city, container, false);
        } else {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList is Serializable, so the list can be stored as is as long as its elements are
        // too.
        outState.putSerializable("chapterList", mGroupInfos);
        // Always stored as true so that a restored instance may pass the lazyLoad check.
        outState.putBoolean("isPrepared", true);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
        // The saved index is clamped to the list size, e.g. an index of 30 with 12 groups is saved
        // as 12.
        outState.putInt("currentIdex", mCurrentIdex > mGroupInfos.size() ? mGroupInfos.size() : mCurrentIdex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
        if (mSavedInstanceState == null) {
            mIsPrepared = true;
        } else {
            mGroupInfos = (ArrayList<GroupInfo>) savedInstanceState.getSerializable("chapterList");
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");
        }
        // Must run after initUI, because getDatas and showUI both use the views it finds.
        lazyLoad(); //执行懒加载
    }

    /**
     * 获取传递过来的值
     */
    private void getIntentData() {
        mInflater = getActivity().getLayoutInflater();
    }

    /**
     * UI控件初始化
     */
    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The header is inflated without a parent here and is attached to the list later in
        // showUI.
        mHeader_View = mInflater.inflate(R.layout.layout_city_recycler_head, null);
        mAddress_Text = (TextView) mHeader_View.findViewById(R.id.address_text);
        mMore_View = (LinearLayout) mHeader_View.findViewById(R.id.more_view);
        // The list stays hidden until data exists; showUI makes it visible.
        if (!mIsLoaded && (mGroupInfos == null || mGroupInfos.size() == 0)) {
            mSwipe_View.setVisibility(View.GONE);
        }
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        ImageView loadImg = (ImageView) mView.findViewById(R.id.load_img);
        // The drawable in the layout must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) loadImg.getDrawable();
    }

    /**
     * 事件处理
     */
    private void addEventListener() {
        mMore_View.setOnClickListener(this);
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only true after showUI has set the staggered manager, so scrolls before the
                // first binding record nothing.
                if (layoutManager instanceof ExStaggeredGridLayoutManager) {
                    int[] firstPositions = ((ExStaggeredGridLayoutManager) layoutManager)
                            .findFirstVisibleItemPositions(null);
                    // The smaller first visible position of the first two spans is kept, e.g.
                    // spans starting at {8, 9, 10, 11} give 8.
                    mCurrentIdex = Math.min(firstPositions[0], firstPositions[1]);
                }
            }
        });
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // Stops work while the fragment has no live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Both must hold: mIsPrepared is set in onActivityCreated, and mIsVisible is the inherited
        // visibility flag.
        if (!mIsPrepared || !mIsVisible) {
            return;
        }
        // Fetch only while nothing is loaded, also on a restore. A revisit with data just binds.
        // Clearing mSavedInstanceState makes the restore binding happen once.
        if (!mIsLoaded && mGroupInfos.size() <= 0) {
            getDatas();
        } else {
            mSavedInstanceState = null;
            showUI();
        }
    }

    /**
     * 获取网络数据
     */
    private void getDatas() {
        // Re-entry guard while a location or request is still pending.
        if (mIsLoadFlags) {
            return;
        }
        // Without network the spinner is stopped and the flag stays false, so a later refresh can
        // retry.
        if (!Util.networkStatusOK(getContext())) {
            Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
            mSwipe_View.setRefreshing(false);
            return;
        }
        // Set before the branch so that the wait for a location is guarded as well as the request.
        mIsLoadFlags = true;
        if (mCity.length() == 0) {
            // The result comes back through getLocationInfo, which clears the flag and calls
            // getDatas again with mCity set.
            LocationUtil.getIntance().initLocation(getActivity(), this);
        } else {
            // Common parameters from Util.getMap, plus the located city as "zone".
            HashMap<String, String> hashMap = Util.getMap(getContext());
            hashMap.put("zone", mCity);
            OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querygroupsbyzone")
                    .params(hashMap).tag(mTAG).build().
                    execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // The full-screen loader shows only while mIsLoaded is false, which is
                            // the case on the first load and after onRefresh.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Callbacks can arrive after the activity has finished, so they do
                            // nothing then.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            Util.toastDialogMessage(getActivity(), e.toString());
                            // The reload image appears only when nothing has been loaded yet.
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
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
                                // A code of 0 is the server's failure reply; its message is shown
                                // and the list is left unchanged.
                                if (code == 0) {
                                    Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // The parsed array is handed to JsonDataUtil together with
                                    // mGroupInfos, and its return value is kept in mFooterLen.
                                    mFooterLen = JsonDataUtil.getIntance().jsonQueryGroups(getActivity(), jsonArray, mGroupInfos);
                                    mIsLoaded = true;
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
                                System.out.println("UserGroupListActivity.getData()" + e.toString());
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Clears the in-flight flag and hides every loading indicator,
                            // including the swipe spinner.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                            mSwipe_View.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * 绑定数据
     */
    private void showUI() {
        // Reveals the list that initUI hid while it had no data.
        mSwipe_View.setVisibility(View.VISIBLE);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The first binding wraps CityGroupAdapter in RecyclerViewAdapter, which the header is
            // later added to through RecyclerViewUtils.
            mAdapter = new RecyclerViewAdapter(new CityGroupAdapter(getActivity(), mRecycler_View, mGroupInfos));
            mRecycler_View.setAdapter(mAdapter);
            // Four vertical spans; SpanSizeLookup receives the wrapping adapter and the same span
            // count of 4.
            mManager = new ExStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter, 4));
            // A saved position is restored before the manager is attached.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // The header is added only after the adapter has been set.
            RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
        }
    }

    /**
     * 设置定位的地址
     */
    private void setLocationCity() {
        // A null city from the location result is shown as "City".
        mCity = mCity == null ? "City" : mCity;
        mAddress_Text.setText(mCity);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        //下拉刷新最新的数据
        mIsLoaded = false;
        // The city is reset only when groups exist, which forces a new location; with an empty
        // list the known city is requested again.
        if (mGroupInfos != null && mGroupInfos.size() > 0) {
            mCity = "";
            mGroupInfos.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // The list was cleared above, so the reply from getDatas fills it anew.
        getDatas();
    }

    /**
     * 获取定位数据
     *
     * @param location
     */
    @Override
    public void getLocationInfo(BDLocation location) {
        // Clears the flag set in getDatas so the getDatas call below can proceed.
        mIsLoadFlags = false;
        // With no location the refresh spinner stops and nothing is requested.
        if (location == null) {
            if (mSwipe_View.isRefreshing()) {
                mSwipe_View.setRefreshing(false);
            }
            return;
        }
        mCity = location.getCity();
        setLocationCity();
        getDatas();
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            //更多
            case R.id.more_view:
                Intent intentMore = new Intent(getContext(), UserGroupListActivity.class);
                Bundle bundle = new Bundle();
                // Opens the group list with fromType 2 and the current city as zone, wrapped in an
                // extra named "bundle".
                bundle.putInt("fromType", 2);
                bundle.putString("zone", mCity);
                intentMore.putExtra("bundle", bundle);
                startActivity(intentMore);
                Util.openActivity(getContext());
                break;
            default:
                break;
        }
    }
}
