/*
 * Shows a paged list of users fetched over HTTP, in pages of 20 rows. The intent's type picks the
 * endpoint and query parameters. getData sends the request; its callbacks parse the JSON into
 * mUserList and either build the adapter for the first page or notify it for later ones.
 * showorhideFooterView decides from each page's row count whether a load-more footer appears.
 * Scroll callbacks record the position and call getMoreData at the list end, while mLOAD_MORE,
 * mLoadFlags and mIsLoad carry paging state between calls and across saved state.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.UserListAdapter;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.msg.ServiceHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener
        ,ConcernCustomFilter {
    
    private RelativeLayout mLoad_View,mBack_View;
    
    private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
    
    private ListView mListView;
    
    /**
     * mIsLoad records that a response was parsed and decides whether saved state is reused;
     * mLoadFlags blocks a second load-more request until onAfter clears it.
     */
    private boolean mIsLoad,mLoadFlags;

    private View mFooterView;
    
    /**
     * mLOAD_MORE stays 0 until a full page arrives and then becomes 1, switching getData to append
     * mode. mFooterLen is the last page's row count. mScrollPos and mScrollTop hold the first
     * visible row and its top offset.
     */
    public int mLOAD_MORE,mFooterLen,mFooterViewHeight,mScrollTop,mScrollPos,
            mType,mLoginUid,mOtherUserId,mChapterId;
    
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    
    private UserListAdapter mAdapter;
    
    /**
     * Set by onScroll. mVisibleItemCount is the index just past the last visible item, so it
     * equals mTotalItemCount once the end of the list, footer included, is on screen.
     */
    public int mVisibleItemCount,mTotalItemCount;
    
    /**
     * Built once per class load; every request carries it, so onDestroy can cancel those still
     * running.
     */
    public static final String TAG = new StringBuilder(UserListActivity.class.getSimpleName())
    .append(System.currentTimeMillis()).toString();
    
    private ImageView mReload_Btn;
    
    private String mTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_listview_normal);
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // When state was saved, onRestoreInstanceState decides between reusing it and fetching.
        if(savedInstanceState==null){
            getData();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(UserListActivity.this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(UserListActivity.this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // List, scroll and paging values are saved so a recreated activity can show the same rows
        // without a request.
        outState.putSerializable("mUserList", mUserList);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putInt("mLOAD_MORE", mLOAD_MORE);
        outState.putInt("mFooterLen", mFooterLen);
        outState.putBoolean("mIsLoad", mIsLoad);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        // Saved values are used only if data had loaded; otherwise the first page is fetched. The
        // adapter is rebuilt before the scroll is restored, and the saved row count decides the
        // footer again.
        if(mIsLoad){
            mUserList = (ArrayList<UserInfo>) savedInstanceState.getSerializable("mUserList");
            mScrollPos = savedInstanceState.getInt("mScrollPos");
            mScrollTop = savedInstanceState.getInt("mScrollTop");
            mFooterLen = savedInstanceState.getInt("mFooterLen");
            mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
            
            showUI();
            mListView.setSelectionFromTop(mScrollPos, mScrollTop);
            showorhideFooterView(mFooterLen);
        }else{
            getData();
        }
    }
    
    private void getIntentData(){
        // Every value defaults to 0 when missing, so a missing type falls to the third endpoint in
        // getData.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
        mType = getIntent().getIntExtra("type", 0); //1,代表查看粉丝 ，2,关注 ，3，点赞
        mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
        mChapterId = getIntent().getIntExtra("chapterid", 0);
        mTitle = getIntent().getStringExtra("title");
    }
    
    private void initUI(){
        ImageLoader.getInstance().clearMemoryCache();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.loadImage)).getDrawable();
        
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        
        ((TextView) findViewById(R.id.title_text)).setText(mTitle);
        
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        
        // The footer is added once and starts hidden. Its 60 dp height is kept so that a negative
        // padding can collapse it.
        if(mListView.getFooterViewsCount()==0){
            mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,getResources().getDisplayMetrics());
            mFooterView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooterView
                    .findViewById(R.id.load_progressBar)).getDrawable();
            mListView.addFooterView(mFooterView);
            showorhideFooterView(0);
        
        }
    }
    
    private void addEventListener(){
        mReload_Btn.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        // Image loading pauses during scroll and fling, and scroll events are passed on to this
        // activity's callbacks.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, this));
    }
    
    private void getData(){
        String url;
        HashMap<String, String> map = new HashMap<String, String>();
        // Types 1 and 2 send the other user's id as uid. Type 3 sends chapterid. Any other type
        // uses the third endpoint with neither parameter.
        if(mType==1)
        {
            url = "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserConcernAction_getFansList";
        }
        else if(mType==2)
        {
            url = "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserConcernAction_getConcernsList";
        }
        else{
            url = "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/SupportQueryAction_getSupports";
        }
        
        if(mType == 1 || mType == 2){
            map.put("uid",String.valueOf(mOtherUserId));
        }else if(mType == 3){
            map.put("chapterid", String.valueOf(mChapterId));
        }
        
        // The first page starts at row 0. Later pages start at the list size, for example 20 after
        // one full page, which matches querynum 20.
        map.put("startrow", mLOAD_MORE == 0 ?"0":new StringBuilder().append(
                mUserList.size()).toString());
        map.put("loginuid", String.valueOf(mLoginUid));

        map.put("querynum", String.valueOf(20));
        
        OkHttpUtils.get().url(url).params(map).tag(TAG).build().execute(new StringCallback() {
            
            // The full-screen loader and hidden reload button apply only to the first page; later
            // pages use the footer spinner that getMoreData starts.
            @Override
            public void onBefore(Request request) {
                if(mLOAD_MORE == 0){
                    mReload_Btn.setVisibility(View.GONE);
                    mLoad_View.setVisibility(View.VISIBLE);   
                    mAnimationDrawable.start();
                }
            }
            // Runs after success or failure. It re-enables getMoreData and restores both loaders
            // and the footer text.
            @Override
            public void onAfter() {
                mLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }
            
            // After a failed first page the reload button stays visible, and onClick can retry.
            @Override
            public void onError(Call call, Exception e) {
                if((UserListActivity.this)==null||isFinishing()){
                    return;
                }
                if(mLOAD_MORE == 0){
                    mReload_Btn.setVisibility(View.VISIBLE);
                }
                
                Util.toastMessage(UserListActivity.this, R.string.jm_net_is_not_connect_str);
               
            }
            
            @Override
            public void onResponse(String response) {
                try {
                    if((UserListActivity.this)==null||isFinishing()){
                        return;
                    }
                    JSONObject resobj = new JSONObject(response);
                    // Code 0 is shown as a busy-server message; any other code is parsed as data.
                    if(resobj.getInt("code")==0){
                        if(mLOAD_MORE == 0){
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                        
                        Util.toastMessage(UserListActivity.this, R.string.jm_server_busy_str);
                    }else{
                        mIsLoad = true;
                        JSONArray jsonArray = resobj.getJSONArray("data");
                        mFooterLen = jsonArray.length();
                        
                        // On the first page the list is cleared before appending, so a reload
                        // replaces old rows. The response's serverip and serverport are passed to
                        // ServiceHelper.
                        if(mLOAD_MORE == 0){
                            mUserList.clear();
                            ServiceHelper.getIntance().isServiceStart(UserListActivity.this, resobj.getString("serverip"), 
                                    resobj.getString("serverport"));
                        }
                        
                        showJSONArray(jsonArray);
                        
                        // The first page creates the adapter. Later pages only notify it, since
                        // mUserList grows in place.
                        if(mLOAD_MORE == 0){
                            showUI();
                        }
                        else{
                            mAdapter.notifyDataSetChanged();
                        }
                        
                        showorhideFooterView(jsonArray.length());
                    }
                } catch (JSONException e) {
                    if(mLOAD_MORE == 0){
                        mReload_Btn.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(UserListActivity.this, e.toString());
                }
            }
        });
        
    }
    
    /**
     * Appends one UserInfo per array entry. The avatar path joins fileprefix, the user id, a
     * separator and avatarimgurl, so "p/", 7 and "a.jpg" give "p/7/a.jpg". A JSONException ends
     * parsing but keeps the rows already added.
     */
    private void showJSONArray(JSONArray jsonArray){
        try{
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo();
                userInfo.mConcernStatus = obj.getInt("concernstatus");
                userInfo.mFansStatus = obj.getInt("fansstatus");
                userInfo.mUserId = obj.getInt("uid");
                userInfo.mAvatarImage = new StringBuilder(obj.getString("fileprefix")).append(userInfo.mUserId)
                        .append(File.separator).append(obj.getString("avatarimgurl")).toString();
                userInfo.mName = Util.bigToName(obj.getString("username"), "用户");
                mUserList.add(userInfo);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    private void showorhideFooterView(int len){
        // Only a non-empty page that is a multiple of 20 may have more rows after it. So 20 rows
        // show the footer and enable append mode, while 13 or 0 rows hide it and pull it up by its
        // own height.
        if(len!=0 && len % 20 ==0){
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
        }
        else{
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        }
    }
    
    private void showUI() {
        mAdapter = new UserListAdapter(this,this,mUserList,mType,mOtherUserId);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records the first row's top offset on every state change while the list has data.
        if(mUserList.size() != 0){
            mScrollTop = mListView.getChildAt(0) == null ? 0:mListView.getChildAt(0).getTop();
        }
        
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mScrollPos = mListView.getFirstVisiblePosition();
               
                // Loads more only when idle, at the end of the list, with the footer shown. With
                // 20 rows plus the footer, first 15 and 6 visible give 21, equal to the total of
                // 21.
                if(mVisibleItemCount==mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE){
                    getMoreData();
                }

                break;
        }
        
    }
    
    private void getMoreData(){
        // Repeat triggers do nothing until onAfter clears the flag. Meanwhile the footer swaps its
        // text for a spinner.
        if(!mLoadFlags){
            mLoadFlags = true;
            ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
            ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
            mFooterAnimationDrawable.start();
            getData();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        mVisibleItemCount = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }
    
    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch(v.getId())
        {
            case R.id.back_view:
                onBackPressed();
                break;
            // Retries with the current paging state, so before any full page it fetches from row 0
            // again.
            case R.id.reload_btn:
                getData();
                break;
        }
        
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
       
    }
    
    @Override
    public void concernSuccess(int type,int position) {
        // Only type 2 reaches this path, and getMoreData's own flag still blocks a duplicate
        // request.
        if(type==2){
            if(mFooterView.getVisibility()==View.VISIBLE){
                // fewer than one page left: load the next page
                if(mUserList.size()<20){
                    getMoreData();
                }
            }
        }
    }
}
