/*
 * Shows a paged list of users fetched from one of three server endpoints, chosen by the intent's
 * fromType, and loads more rows when the list is scrolled to the bottom while the footer is
 * visible. onCreate reads the intent, builds the views and listeners, then requests the first page
 * unless state is being restored. getDatas posts the request, and its callback parses rows into
 * the shared mUserList and calls showUI, which builds the adapter once and afterwards only
 * notifies it. mIsLoaded separates the first load (full-screen loader, reload icon) from paging
 * (footer loader). The list, loaded flag, footer length and first visible position are kept across
 * recreation through the saved-state bundle.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserListAdapter;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.ReverseConcernThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends Activity implements View.OnClickListener, ReverseConcernThread.ReverseConcernCustomFilter, RecyclerScrollListener.ScrollCustomFilter {

    private LayoutInflater mInflater;
    /**
     * mFooterLen is the value returned by the JSON parser, and a negative value on the first load
     * counts as failure; mCurrentIdex is the first visible row, taken on scroll-state changes and
     * restored after recreation; mFooterHeight is 60dp in pixels.
     */
    private int mFromType,mChapterId,mUserId,mLoginUid,mFooterHeight,mCurrentIdex,mFooterLen;
    private RelativeLayout mBack_View,mLoadIng_View,mLoad_View;
    private TextView mTitle_Text,mLoadMore_Text;
    private RecyclerView mRecycler_View;
    private LinearLayoutManager mManager;
    private RecyclerViewAdapter mAdapter;
    private View mFooter_View;
    private ImageView mReload_Img;

    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    private String mCurActivityName = "";

    /**
     * Becomes true once a first page parses with a non-negative footer length; from then on
     * requests ask for rows after the ones already held.
     */
    private boolean mIsLoaded = false;
    /**
     * Set before a request is posted and cleared in onAfter, so taps and scroll events during a
     * request do not start a second one.
     */
    private boolean mIsLoadFlags = false;
    /**
     * The current time is appended so each instance has its own tag, and onDestroy cancels only
     * this screen's requests.
     */
    private final String mTAG = UserListActivity.class.getSimpleName() + System.currentTimeMillis();
    //动画
    private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // With a saved bundle, onRestoreInstanceState decides whether to redraw the saved list or
        // fetch again.
        if(savedInstanceState == null){
            getDatas();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Cancels requests still pending under this screen's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    //保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存数据
        outState.putSerializable("userList", mUserList);
        outState.putBoolean("isLoaded",mIsLoaded);
        outState.putInt("footerLen",mFooterLen);
        // Clamps the saved scroll target to the list size, e.g. index 25 with 20 users is saved as
        // 20.
        outState.putInt("mCurrentIdex",(mCurrentIdex>mUserList.size())?mUserList.size():mCurrentIdex);
    }

    //还原数据
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        // The list is restored only if a first page had loaded; otherwise the first page is
        // requested again.
        if(mIsLoaded){
            // The restored list replaces the field before showUI, so the adapter built there holds
            // this list.
            mUserList = (ArrayList<UserInfo>)savedInstanceState.getSerializable("userList");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
            showUI();
            if(mUserList.size()>0){
                mRecycler_View.setBackgroundColor(ContextCompat.getColor(this,R.color.color_default_bg));
            }
        }else{
            getDatas();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mCurActivityName = intent.getStringExtra("mCurActivityName");
        mFromType = intent.getIntExtra("fromType",0);
        mChapterId = intent.getIntExtra("chapterId",0);

        mLoginUid = Util.getLoginUserId(this);
        mUserId = intent.getIntExtra("userId",0);

        mFooterHeight = Util.dip2px(this,60.0F);
        mInflater = LayoutInflater.from(this);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(mCurActivityName);

        mRecycler_View=(RecyclerView)findViewById(R.id.recycler_view);
        mRecycler_View.setBackgroundColor(ContextCompat.getColor(this,R.color.color_default_bg));

        // Inflated without a parent; showUI attaches it to the RecyclerView as a footer.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView)mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable();

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);

        // The listener calls back onScrolledToBottom and onScrollStateChanged on this activity.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private void getDatas(){
        if(!mIsLoadFlags){
            mIsLoadFlags = true;

            HashMap<String, String> map = new HashMap<String, String>();

            String url = "";
            // 1: concerns, 2: fans, 3: work supports
            switch (mFromType){
                case 1:
                    url = "http://api.example:8080/app/json/queryconcerns";
                    break;
                case 2:
                    url = "http://api.example:8080/app/json/queryfans";
                    break;
                case 3:
                    url = "http://api.example:8080/app/json/queryworksupports";
                    map.put("workid",String.valueOf(mChapterId));
                    break;
            }
            map.put("userid",String.valueOf(mUserId));
            // startrow is 0 for the first page and the current list size afterwards; with 40 users
            // held the next request asks for 20 rows starting at row 40.
            map.put("startrow",!mIsLoaded?String.valueOf(0):String.valueOf(mUserList.size()));
            map.put("querynum",String.valueOf(20));
            map.put("loginuserid",String.valueOf(mLoginUid));
            map.put("platform", "Android_MV - 1.0");
            map.put("version","1");

            OkHttpUtils
                    .post()
                    .url(url)
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // The first load uses the full-screen loader and hides the reload
                            // icon; paging swaps the footer text for the footer loader.
                            if(!mIsLoaded){
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if(!mAnimationDrawable.isRunning()){
                                    mAnimationDrawable.start();
                                }
                            }else{
                                mLoadMore_Text.setVisibility(View.GONE);
                                mLoadIng_View.setVisibility(View.VISIBLE);

                                if(!mFooterAnimationDrawable.isRunning()){
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Clears the request guard and hides both loaders whatever the
                            // outcome.
                            mIsLoadFlags = false;

                            mLoad_View.setVisibility(View.GONE);

                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.GONE);

                            if(mAnimationDrawable.isRunning()){
                                mAnimationDrawable.stop();
                            }
                            if(mFooterAnimationDrawable.isRunning()){
                                mFooterAnimationDrawable.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Results are dropped once the activity is finishing, so views are not
                            // updated after the screen closes.
                            if (UserListActivity.this == null || isFinishing()) return;
                            if(!mIsLoaded){
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(UserListActivity.this,e.toString());
                        }

                        @Override
                        public void onResponse(String result) {
                            if (UserListActivity.this == null || isFinishing()) return;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A code of 0 marks a failed request; the server's msg is shown,
                                // and on the first load the reload icon is offered.
                                if(jsonObject.getInt("code")==0){
                                    if(!mIsLoaded){
                                        mReload_Img.setVisibility(View.VISIBLE);
                                    }
                                    Util.toastMessage(UserListActivity.this, jsonObject.getString("msg"));
                                }else{
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // The parser appends to mUserList; on the first load a
                                    // negative result shows the reload icon and leaves mIsLoaded
                                    // false, so a retry starts again at row 0.
                                    mFooterLen = JsonDataUtil.getIntance().jsonUserListDatas(UserListActivity.this,jsonArray,mUserList);
                                    if(!mIsLoaded){
                                        if(mFooterLen<0){
                                            mReload_Img.setVisibility(View.VISIBLE);
                                            return;
                                        }else{
                                            mIsLoaded = true;
                                            if(mUserList.size()>0){
                                                mRecycler_View.setBackgroundColor(ContextCompat.getColor(UserListActivity.this,R.color.color_default_bg));
                                            }
                                        }
                                    }
                                    showUI();
                                    return;
                                }
                            } catch (JSONException e) {
                                // Bad JSON is handled like a server failure.
                                if(!mIsLoaded){
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(UserListActivity.this,e.toString());
                            }
                        }
                    });
        }
    }

    private void showUI(){
        // The footer's visibility is what onScrolledToBottom and cancelConcernSuccess check before
        // fetching more rows.
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        // After the first call, showUI only refreshes the existing adapter.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            return;
        }
        // RecyclerViewAdapter wraps the list adapter so the footer view can be added below the
        // rows.
        mAdapter = new RecyclerViewAdapter(new UserListAdapter(UserListActivity.this,UserListActivity.this,mUserList,mFromType));
        mRecycler_View.setAdapter(mAdapter);
        mManager = new LinearLayoutManager(UserListActivity.this);
        // Skips scrolling when the saved position is -1, the value findFirstVisibleItemPosition
        // returns when no row is visible.
        if(mCurrentIdex!=-1){
            mManager.scrollToPosition(mCurrentIdex);
        }
        mRecycler_View.setLayoutManager(mManager);
        RecyclerViewUtils.addFooterView(mRecycler_View,mFooter_View);
    }

    @Override
    public void reverseConcernSuccess() {
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void cancelConcernSuccess(int position) {
        // Only on the logged-in user's own follow list is the row removed; if fewer than 20 remain
        // and the footer is visible, more are fetched, e.g. 20 held minus one gives startrow 19.
        if(mUserId == mLoginUid && mFromType == 1){
            mUserList.remove(position);
            if(mUserList.size()<20 && mFooter_View.getVisibility() == View.VISIBLE){
                getDatas();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrolledToBottom() {
        // Paging is attempted only while the footer is visible.
        if(mFooter_View.getVisibility()==View.VISIBLE)
            getDatas();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if(Util.isFastDoubleClick())
            return;
        switch (v.getId()){
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                getDatas();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(lm instanceof LinearLayoutManager){
            LinearLayoutManager gridManager = (LinearLayoutManager) lm;
            // Recorded on every scroll-state change so onSaveInstanceState can save it.
            mCurrentIdex = gridManager.findFirstVisibleItemPosition();
        }
    }
}
