/*
 * Shows a paged list of manager messages fetched by HTTP POST, with a full-screen loader for the
 * first page and a footer loader for later pages. getData lets only one request run at a time
 * through mIsLoadFlags. Once the first page has loaded, it sends the current list size as the
 * start offset. The callback hands the response's data array and mMsgInfos to JsonDataUtil and
 * keeps its int result in mFooterLen for the footer. showUI builds the adapter and footer on the
 * first success and afterwards only notifies it; the reload image and reaching the list bottom
 * both call getData again.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.ManagerMessageAdapter;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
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
 * 管理员消息
 */
public class UserManagerMsgActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter {
    /**
     * Request tag; the appended time makes it differ between instances of this screen.
     */
    private final String mTAG = UserManagerMsgActivity.class.getSimpleName()+System.currentTimeMillis();

    /**
     * 返回键
     */
    private RelativeLayout mBack_View;
    /**
     * 标题
     */
    private TextView mTitle_Text;
    /**
     * 操作文字
     */
    private TextView mOperate_Text;
    /**
     * 操作页面键
     */
    private RelativeLayout mOperate_View;
    /**
     * 提示页面
     */
    private RelativeLayout mHint_View;
    /**
     * 列表
     */
    private RecyclerView mRecycler_View;
    /**
     * 页面加载形象
     */
    private RelativeLayout mLoad_View;
    /**
     * 动画
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * 重新加载
     */
    private ImageView mReload_Img;
    /**
     * 消息
     */
    private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<>();

    /**
     * Footer appended below the list once the adapter exists; its visibility decides whether
     * reaching the bottom loads more.
     */
    private View mFooter_View;
    /**
     * 底部布局高度
     */
    private int mFooterHeight;
    /**
     * 底部布局条目
     */
    private int mFooterLen;
    /**
     * 加载更多
     */
    private TextView mLoadMore_Text;
    /**
     * 正在加载
     */
    private RelativeLayout mLoadIng_View;
    /**
     * 底部动画
     */
    private AnimationDrawable mFooterAnimationDrawable;
    private LayoutInflater mInflater;
    /**
     * Stays null until the first successful page, so showUI uses it to choose between creating and
     * notifying.
     */
    private RecyclerViewAdapter mAdapter;
    /**
     * 是否加载
     */
    private boolean mIsLoaded = false;
    /**
     * 标记
     */
    private boolean mIsLoadFlags = false;
    /**
     * 群号
     */
    private int mGroupNumber;

    //Activity 生命周期开始
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header_bg);
        // Must run before initUI, which inflates the footer with the inflater created here.
        getIntentData();
        initUI();
        addEventListener();
        // Data is requested on every creation, since the list is not kept in saved state.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for MobclickAgent's session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Activity 生命周期结束

    //自定义方法开始
    /**
     * 获取Intent对象传递的数据
     */
    private void getIntentData() {
        mInflater = LayoutInflater.from(this);
        // 60dp converted to pixels, passed with the footer and mFooterLen to
        // Util.isShowFooterView.
        mFooterHeight = Util.dip2px(this,60.0f);
    }

    /**
     * 初始化View
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mHint_View = (RelativeLayout) findViewById(R.id.hint_view);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // The operate button is hidden on this screen, though its text is still set.
        mOperate_View.setVisibility(View.GONE);
        mTitle_Text.setText(R.string.jm_manager_messages_str);
        mOperate_Text.setText(R.string.jm_then_str);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent; it is attached to the list only in showUI.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more,null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        // The footer's load_img must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        // The footer is not attached yet, so this lookup finds the activity layout's load_img, not
        // the footer's.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
    }

    /**
     * 初始化事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // The listener receives this activity as its ScrollCustomFilter.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The flag is cleared only in onAfter, so a call while a request is in flight does
        // nothing.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(this);
            // Until the first page succeeds the offset is 0; after a 20-item first page the next
            // request sends startow=20, then 40 after another full batch.
            map.put("startow", String.valueOf(mIsLoaded ? mMsgInfos.size() : 0));
            // Batch size requested per page.
            map.put("querynum", String.valueOf(20));
            map.put("groupnumber",String.valueOf(mGroupNumber));
            map.put("requesttype",String.valueOf(1));
            map.put("userid",String.valueOf(Util.getLoginUserId(this)));
            OkHttpUtils.post().url("http://server.example:8080/app/json/managerqueryrequestaddgroup").params(map).tag(mTAG).build().execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // The first load uses the full-screen loader and hides the reload
                            // image; later loads swap the footer text for its spinner.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            } else {
                                mLoadMore_Text.setVisibility(View.GONE);
                                mLoadIng_View.setVisibility(View.VISIBLE);
                                if(!mFooterAnimationDrawable.isRunning()){
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Results that arrive after the activity began finishing are dropped,
                            // so no toast or view change runs on a closing screen.
                            if (UserManagerMsgActivity.this == null || UserManagerMsgActivity.this.isFinishing()) {
                                return;
                            }
                            Util.toastDialogMessage(UserManagerMsgActivity.this,e.toString());
                            System.out.println("UserMessageActivity.start() " + e.toString());
                            // The reload image comes back only for a failed first page; for later
                            // pages onAfter restores the footer text so scrolling can retry.
                            if (!mIsLoaded){
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (UserManagerMsgActivity.this == null || UserManagerMsgActivity.this.isFinishing()){
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // A code of 0 carries a msg that is toasted and the list is left
                                // as it is; any other code is read as success.
                                if(code==0){
                                    String msg = jsonObject.getString("msg");
                                    Util.toastMessage(UserManagerMsgActivity.this,msg);
                                }else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    mFooterLen = JsonDataUtil.getIntance().jsonMessageList(UserManagerMsgActivity.this,jsonArray,mMsgInfos);
                                    if (!mIsLoaded) {
                                        // A negative result on the first page shows the reload
                                        // image and skips showUI; mIsLoaded stays false, so a
                                        // retry starts again at offset 0.
                                        if(mFooterLen<0){
                                            mReload_Img.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        mIsLoaded = true;
                                    }
                                    showUI();
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; onAfter still clears both
                                // loaders.
                                System.out.println("UserMessageActivity.getData()"+e.toString());
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Reopening the flag here allows the next page or a retry.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()){
                                mAnimationDrawable.stop();
                            }
                            if (mFooterAnimationDrawable.isRunning()){
                                mFooterAnimationDrawable.stop();
                            }
                        }
                    });
        }
    }

    /**
     * 显示UI
     */
    private void showUI() {
        // An empty result after the first page shows the hint view behind the list.
        if(mMsgInfos==null||mMsgInfos.size()==0){
            mHint_View.setVisibility(View.VISIBLE);
        }
        //底部布局是否显示
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        // Later pages reuse the adapter, so the list keeps its position.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // First success: layout manager, wrapping adapter and footer are set up once, in that
            // order, since the footer is added to the list through its adapter.
            mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new RecyclerViewAdapter(new ManagerMessageAdapter(this,mRecycler_View,mMsgInfos,1));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View,mFooter_View);
        }
    }

    //自定义方法结束

    //事件监听开始
    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored.
        if (Util.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                getData();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void onScrolledToBottom() {
        // Only loads more while the footer is shown.
        if(mFooter_View.getVisibility()==View.VISIBLE){
            getData();
        }
    }

    /**
     * Required by ScrollCustomFilter; scroll states are not used here.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    //事件监听结束
}
