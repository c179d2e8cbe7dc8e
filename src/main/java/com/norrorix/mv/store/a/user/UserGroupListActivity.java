/*
 * Shows a paged list of groups fetched by HTTP POST, where the intent's fromType picks the
 * endpoint and its extra parameters: groups for a given user, nearby groups by zone, or a group
 * search by number or by conditions. onCreate reads the intent, builds the views and listeners,
 * then getData posts mMap with a startrow/querynum page window. The callback parses the reply into
 * mGroupInfos, and showUI attaches or refreshes the adapter. More pages load when the list reaches
 * the bottom while the footer is visible. mIsLoaded separates the first load from load-more,
 * mIsLoadFlags allows one request at a time, and the list, url, params and scroll position survive
 * recreation through the saved-state bundle.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.GroupListAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个是全部来源的群组列表 包括：群组搜搜和附近，以及群组选择
 */
public class UserGroupListActivity extends Activity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter {

    // 请求标签
    private final String mTAG = UserGroupListActivity.class.getSimpleName() + System.currentTimeMillis();
    // 静态指针
    private static UserGroupListActivity mIntance;
    // 群组信息数据源
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();
    // recyclerview 布局管理器
    private LinearLayoutManager mManager;
    // recyclerview 适配器
    private RecyclerViewAdapter mAdapter;
    private LayoutInflater mInflater;
    private String mUrl = "";
    // 请求访问所需要的参数
    private HashMap<String, String> mMap = new HashMap<String, String>();
    // 底部视图
    private View mFooter_View;
    // 底部动画视图
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;
    // 数据是否加载成功
    private boolean mIsLoaded = false;
    // 数据是否正在加载
    private boolean mIsLoadFlags = false;

    private RelativeLayout mBack_View, mLoad_View;
    private TextView mTitle_Text;
    private RecyclerView mRecycler_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;

    private final int SEARCHGROUP = 1;// 搜索群组
    private final int NEARGROUP = 2;// 附近群组
    private final int CHOOSEGROUP = 3;// 群组选择
    /**
     * These search modes reuse the values 1 and 2 of the source codes above, but they are compared
     * against mType, not mFromType, so they never clash.
     */
    private final int SEARCHBYNUMBER = 1;// 根据群号
    private final int SEARCHBYCONDITION = 2;// 根据条件
    private int mFromType;// 来源type
    private int mUserId;// 用户id
    private int mChooseType;
    private int mType;// 查询type
    /**
     * Footer height in pixels, converted from 60dp in getIntentData and passed to
     * Util.isShowFooterView together with mFooterLen.
     */
    private int mFooterHeight;
    /**
     * Value returned by JsonDataUtil.jsonQueryGroups for the latest page; on the first load a
     * negative value shows the reload button instead of the list.
     */
    private int mFooterLen;

    /**
     * 横竖屏切换保存的变量
     */
    // 当前item角标
    private int mCurrentIndex = -1;

    /**
     * Order matters: getIntentData must set mFromType and mInflater before initUI uses them. The
     * request starts only on a fresh launch; after recreation, onRestoreInstanceState either
     * redraws the saved list or fetches again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        // 获得传入数据
        getIntentData();
        // 初始化UI
        initUI();
        // 添加所需要的监听
        addEventListener();
        // 首次创建时加载数据
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /* 重写这个事件 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 重写保存上次竖屏状态信息
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putSerializable("mGroupInfos", mGroupInfos);
        outState.putSerializable("mMap", mMap);
        outState.putString("mUrl", mUrl);
        // Clamps the saved position to the list size, e.g. index 25 with 20 loaded items is saved
        // as 20; the value -1 passes through unchanged.
        outState.putInt("mCurrentIndex", mCurrentIndex > mGroupInfos.size() ? mGroupInfos.size() : mCurrentIndex);
        outState.putInt("mFromType", mFromType);
    }

    /* 重写这个事件 */
    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        mIsLoaded = saved.getBoolean("mIsLoaded");
        // The saved list, url and params are reused only if a load had succeeded; otherwise a
        // fresh request starts from row 0.
        if (mIsLoaded) {
            mCurrentIndex = saved.getInt("mCurrentIndex");
            mFromType = saved.getInt("mFromType");
            mUrl = saved.getString("mUrl");
            mMap = (HashMap<String, String>) saved.getSerializable("mMap");
            mGroupInfos = (ArrayList<GroupInfo>) saved.getSerializable("mGroupInfos");
            // Posts a message so showUI runs later through mHandler on the main thread;
            // handleMessage ignores the message code.
            mHandler.sendEmptyMessage(1);
        } else {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消所有的请求
        OkHttpUtils.getInstance().cancelTag(mTAG);
        // 隐藏键盘
        Util.hideSoftInputView(this);
    }

    /**
     * 获取intent传过来的值
     */
    private void getIntentData() {
        // Static reference read by the network callbacks, which skip their work when the activity
        // is finishing.
        mIntance = this;
        // Starts from the common parameters returned by Util.getMap, then adds the keys specific
        // to the source below.
        mMap = Util.getMap(this);
        mInflater = LayoutInflater.from(this);
        mFooterHeight = Util.dip2px(this, 60);
        // The launching intent must carry a Bundle extra named "bundle"; if it is missing,
        // getBundleExtra returns null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // 获取来源type，进行传进来的message信息
        mFromType = bundle.getInt("fromType");
        switch (mFromType) {
            case CHOOSEGROUP:
                mUrl = "http://api.example:8080/jmtravel/json/querygroupsbyuserid";
                mUserId = bundle.getInt("mUserId");
                mChooseType = bundle.getInt("chooseType");
                break;
            case NEARGROUP:
                mUrl = "http://api.example:8080/jmtravel/json/querygroupsbyzone";
                mMap.put("zone", bundle.getString("zone"));
                break;
            case SEARCHGROUP:
                mType = bundle.getInt("type");
                // Search by number sends only groupid; search by condition sends five filters,
                // with grouptype turned into a string; any other type uses the endpoint without
                // extra filters.
                if (mType == SEARCHBYNUMBER) {
                    mUrl = "http://api.example:8080/jmtravel/json/querygroupbygroupid";
                    mMap.put("groupid", bundle.getString("groupNumber"));
                } else if (mType == SEARCHBYCONDITION) {
                    mUrl = "http://api.example:8080/jmtravel/json/querygroupsbymutikewwords";
                    mMap.put("grouptype", String.valueOf(bundle.getInt("grouptype")));
                    mMap.put("startdate", bundle.getString("startdate"));
                    mMap.put("enddate", bundle.getString("enddate"));
                    mMap.put("zone", bundle.getString("zone"));
                    mMap.put("schoolname", bundle.getString("schoolname"));
                } else {
                    mUrl = "http://api.example:8080/jmtravel/json/querygroups";
                }
                break;
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
        mTitle_Text = (TextView) this.findViewById(R.id.title_text);
        switch (mFromType) {
            case CHOOSEGROUP:
                mTitle_Text.setText(R.string.jm_groups_str);
                break;
            case NEARGROUP:
                mTitle_Text.setText(R.string.jm_more_near_str);
                break;
            case SEARCHGROUP:
                mTitle_Text.setText(R.string.jm_search_result_str);
                break;
        }
        mRecycler_View = (RecyclerView) this.findViewById(R.id.recycler_view);
        // Inflated without a parent because RecyclerViewUtils.addFooterView attaches it to the
        // list later, in showUI.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footerImageView = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // The cast requires the layout's image to hold an AnimationDrawable; the footer spinner is
        // separate from the full-screen one built below.
        mFooterAnimationDrawable = (AnimationDrawable) footerImageView.getDrawable();
        mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
        mReload_Img = (ImageView) this.findViewById(R.id.reload_img);
        ImageView imageView = (ImageView) this.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
    }

    /**
     * 添加所需要的事件
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // RecyclerScrollListener reports back to this activity through onScrolledToBottom and
        // onScrollStateChanged.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 通过okhttp获取网络数据
     */
    private void getData() {
        // Drops calls while a request is in flight, so a bottom scroll and a reload tap cannot
        // fetch the same page twice.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            // Paging window: row 0 on the first load, then the current list size; e.g. after two
            // pages of 20, the next call asks for rows from 40, 20 at a time.
            mMap.put("startrow", String.valueOf(mIsLoaded ? mGroupInfos.size() : 0));
            mMap.put("querynum", String.valueOf(20));
            // In choose mode the request is for the user id passed in the intent; every other
            // source uses the logged-in user.
            mMap.put("userid", String.valueOf(mFromType == CHOOSEGROUP ? mUserId : Util.getLoginUserId(mIntance)));
            OkHttpUtils.post().url(mUrl).params(mMap).tag(mTAG).build().execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    // The first load shows the full-screen loader and hides reload; later pages
                    // show only the footer spinner.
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
                    if (mIntance != null) {
                        if (!mIntance.isFinishing()) {
                            Util.toastDialogMessage(mIntance, e.toString());
                            // The reload button appears only when nothing has loaded yet; a failed
                            // later page just shows the toast.
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (mIntance != null) {
                        if (!mIntance.isFinishing()) {
                            try {
                                // 获取数据
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // A code of 0 is treated as a failure and its msg is shown; any
                                // other code is parsed as data.
                                if (code == 0) {
                                    Util.toastMessage(mIntance, jsonObject.getString("msg"));
                                } else {// 如果成功解析数据
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // The adapter was built over this same list object, so filling
                                    // mGroupInfos here is all showUI needs before calling
                                    // notifyDataSetChanged.
                                    mFooterLen = JsonDataUtil.getIntance().jsonQueryGroups(mIntance, jsonArray, mGroupInfos);
                                    if (!mIsLoaded) {
                                        // On a failed first parse, showUI is skipped and mIsLoaded
                                        // stays false, so the next attempt again starts at row 0;
                                        // later pages are not checked this way.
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
                                // Parse errors are only printed; onAfter still runs and resets the
                                // loaders.
                                System.out.println("UserGroupListActivity.getData()" + e.toString());
                            }
                        }
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after success or failure. It clears the in-flight flag and hides both
                    // loaders, so the next request can start and the spinners do not keep running.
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
    }

    /**
     * 用handler来刷新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showUI();
        }
    };

    /**
     * 更新UI
     */
    private void showUI() {
        // Footer visibility decided here gates onScrolledToBottom, so it controls whether another
        // page is requested.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mManager = new LinearLayoutManager(this);
            // The adapter is created only once; later calls just refresh it. mFromType is passed
            // so GroupListAdapter can tell which source the rows came from.
            mAdapter = new RecyclerViewAdapter(new GroupListAdapter(this, mRecycler_View, mGroupInfos, mFromType));
            // 设置适配器
            mRecycler_View.setAdapter(mAdapter);
            // 设置layoutmanager
            if (mCurrentIndex != -1) {
                // The restored position is set before the manager is attached, so the first layout
                // opens where the user was before the rotation.
                mManager.scrollToPosition(mCurrentIndex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // 加载底部加载更多视图
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps so the back and reload actions are not triggered twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                // Retries the first load; because mIsLoaded is still false, it asks for rows from
                // 0.
                getData();
                break;
        }
    }

    /**
     * 点击了后退键
     */
    @Override
    public void onBackPressed() {
        // Back is routed through Util.closeActivity for both the hardware key and the header
        // button.
        Util.closeActivity(this);
    }

    // recyclerview 滑动到了底部
    @Override
    public void onScrolledToBottom() {
        // A hidden footer means no further page is expected, so reaching the bottom does nothing.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 记录当前第一个可见item的位置
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager gridManager = (LinearLayoutManager) layoutManager;
            // Updated on every scroll state change; onSaveInstanceState stores this position so
            // showUI can scroll back to it.
            mCurrentIndex = gridManager.findFirstVisibleItemPosition();
        }
    }

}
