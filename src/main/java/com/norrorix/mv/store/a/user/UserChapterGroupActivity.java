/*
 * Shows the chapters of one group, whose id comes from the launching Intent, in a two-column
 * staggered grid filled 20 items at a time by a POST request. getDatas sends the request, and its
 * callback parses the reply into mChapterList, sets mFooterLen and calls showUI. showUI builds the
 * adapter and layout manager on its first call and only notifies on later ones. Reaching the
 * bottom while the footer is visible fetches the next page, with mIsLoadFlags blocking overlapping
 * requests. An index stored under isDeleteChapter is removed from the list on each resume and
 * after a restore, and the list, scroll position and load state survive recreation through the
 * saved Bundle.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChapterGroupActivity extends Activity implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter{
	/** TAG */
	private final String mTAG = UserChapterGroupActivity.class.getSimpleName()+System.currentTimeMillis();
	/** 返回键 */
	private RelativeLayout mBack_View;
	/** 标题 */
	private TextView mTitle_Text;
	/** 操作按钮 */
	private RelativeLayout mOperate_View;
	/** 页面点击刷新按钮 */
	private ImageView mReload_Img;
	/** 列表展示 */
	private RecyclerView mRecycler_View;
	/** 设置适配器 */
	private RecyclerViewAdapter mAdapter;
	/** 布局管理器 */
	private ExStaggeredGridLayoutManager mManager;
	/** 底部View视图 */
	private View mFooter_View;
	/** 底部更多view */
	private TextView mLoadMore_Text;
	/** 底部加载更多view */
	private RelativeLayout mLoadIng_View;
	/** 底部刷新动画 */
	private AnimationDrawable mFooterAnimationDrawable;
	/** 底部View控制的高度 */
	private int mFooterHeight;
	/** 底部长度 */
	private int mFooterLen;
	/** 页面加载view */
	private RelativeLayout mLoad_View;
	/** 加载动画 */
	private AnimationDrawable mAnimationDrawable;
	/** 加载更多 */
	private boolean mIsLoadFlags = false;
	/** 数据加载是否已完成 */
	private boolean mIsLoaded = false;
	/** 滑动的位置 */
	private int mCurrentIdex;
	/** 创建布局填充器 */
	private LayoutInflater mInflater;
	/** 要显示的章节信息 */
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	/** 章节信息 */
	private ChapterInfo mChapterInfo;
	/** 群组id */
	private int mGroupId;
	/** 移除已删除的章节并刷新列表 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Reads the index stored under isDeleteChapter and resets it to -1 at once, so each
			// stored index is applied one time only; -1 means nothing to remove. The size check
			// skips indexes past the end, e.g. index 5 with 5 items loaded does nothing.
			int position = SharedPreferenceUtil.getIntance()
					.getIntegerData(UserChapterGroupActivity.this, "isDeleteChapter", -1);
			SharedPreferenceUtil.getIntance().insertIntegerData(UserChapterGroupActivity.this, "isDeleteChapter", -1);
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
	/** 暂时登陆用户的id */
	private int mLoginUid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		getIntentData();
		initUI();
		addEventListener();
		// A fresh start fetches the first page; with saved state, onRestoreInstanceState decides
		// between reusing the saved list and fetching again.
		if (savedInstanceState == null){
			getDatas();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Posts to mHandler instead of calling it directly, so any pending removal runs after
		// onResume has returned.
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mChapterList", mChapterList);
        outState.putSerializable("mChapterInfo", mChapterInfo);
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putInt("mFooterLen", mFooterLen);
        // Clamps the saved scroll position to the list size, e.g. 30 with 20 items saves 20, so
        // the restored grid does not start beyond its data.
        outState.putInt("mCurrentIdex",mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex);
    }
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("mIsLoaded");
		// Only a completed first load restores the saved list; otherwise mIsLoaded stays false and
		// the fetch starts again from row 0.
		if(mIsLoaded){
			mChapterList = (ArrayList<ChapterInfo>)savedInstanceState.getSerializable("mChapterList");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
			mChapterInfo = (ChapterInfo)savedInstanceState.getSerializable("mChapterInfo");
			// mAdapter is still null in the new instance, so showUI builds the grid and scrolls to
			// the restored mCurrentIdex; the message then applies any pending removal.
			showUI();
			mHandler.sendEmptyMessage(1);
		}else{
			getDatas();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * 得到上个页面传递的数据
	 */
	private void getIntentData(){
		mLoginUid = Util.getLoginUserId(this);
		Intent mIntent = getIntent();
		mGroupId = mIntent.getIntExtra("mGroupId",0);
		// 60dp converted to pixels, passed with mFooterLen to Util.isShowFooterView in showUI.
		mFooterHeight = Util.dip2px(this, 60);
		mInflater = LayoutInflater.from(this);
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		/** 返回键 */
		mBack_View = (RelativeLayout)findViewById(R.id.back_view);
		/** 标题 */
		mTitle_Text = (TextView)findViewById(R.id.title_text);
		mOperate_View = (RelativeLayout)findViewById(R.id.operate_view);
		mTitle_Text.setText(R.string.jm_group_chapter_str); 
		mOperate_View.setVisibility(View.GONE);
		/** 列表展示 */
		mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
		/**  底部view */
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView)mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable();
		/** 页面加载 */
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		/** 刷新加载按钮 */
		mReload_Img = (ImageView)findViewById(R.id.reload_img);
		/** 动画加载 */
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
	}
	
	/**
	 * 监听事件
	 */
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
	}
	
	 /**
     * 显示页面
     */
	private void showUI(){
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		// Later pages only notify the existing adapter, which holds the same mChapterList that the
		// parser fills.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new RecyclerViewAdapter(new HomePageAdapter(this, mRecycler_View,mChapterList,mLoginUid));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
			// Span count 2 here matches the two columns of the layout manager.
			mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
			// A fresh instance holds the default 0 here; -1 skips the initial scroll.
			if(mCurrentIdex != -1){
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}
	
	/**
	 * 获取网络信息
	 */
	private void getDatas(){
		// mIsLoadFlags stays true while a request is in flight and is cleared in onAfter, so
		// scroll and reload cannot start a second one.
		if(!mIsLoadFlags){
			HashMap<String,String>mParams = Util.getMap(this);
			mIsLoadFlags = true;
			// The first load starts at row 0; later pages start at the current list size, e.g. 40
			// items loaded asks for rows from 40, 20 at a time.
			mParams.put("startrow", !mIsLoaded ?  String.valueOf(0) : String.valueOf(mChapterList.size()));
			mParams.put("querynum", String.valueOf(20));
			mParams.put("groupid", String.valueOf(mGroupId));
			OkHttpUtils.post().url("http://api.example:8080/app/json/querynewestgroupworks").params(mParams).tag(mTAG).build().execute(new StringCallback() {
				@Override
                public void onBefore(Request request) {
					// Until the first load succeeds, the full-page loading view and its animation
					// show; afterwards only the footer spinner replaces the load-more text.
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
                	// Clears the in-flight flag and hides both loading indicators and their
                	// animations, so the next scroll or reload tap can request again.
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
                	// isFinishing skips UI updates once the screen is closing.
                	if (UserChapterGroupActivity.this !=null && !UserChapterGroupActivity.this.isFinishing()) {
						if(!mIsLoaded){
							mReload_Img.setVisibility(View.VISIBLE); 
						}
						Util.toastMessage(UserChapterGroupActivity.this, e.toString());
					}
                }

                @Override
                public void onResponse(String result) {
                	if (UserChapterGroupActivity.this !=null && !UserChapterGroupActivity.this.isFinishing()) {
						try {
							JSONObject mJsonTeacher = new JSONObject(result);
							// A code of 0 marks a failed reply whose msg is shown as a toast; any
							// other code is read as data.
							if (mJsonTeacher.getInt("code") == 0) {
								if(!mIsLoaded){
									mReload_Img.setVisibility(View.VISIBLE); 
								}
								Util.toastMessage(UserChapterGroupActivity.this, mJsonTeacher.getString("msg"));
							} else {
								JSONArray mData = mJsonTeacher.getJSONArray("data");
								// The parser fills mChapterList from the data array and its return
								// becomes mFooterLen. On the first load a negative value shows the
								// reload button and leaves mIsLoaded false, so the next try starts
								// at row 0 again.
								mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(UserChapterGroupActivity.this,mData, mChapterList);
								if(!mIsLoaded){
									if(mFooterLen < 0){
										mReload_Img.setVisibility(View.VISIBLE); 
										return;
									}
									mIsLoaded = true;	
								}
								showUI();
							}
						} catch (JSONException e) {
							if(!mIsLoaded){
								mReload_Img.setVisibility(View.VISIBLE); 
							}
							Util.toastMessage(UserChapterGroupActivity.this, e.toString());
						}
					}
                }
            });
		}
	}

	@Override
	public void onClick(View v) {
		if(!Util.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.back_view:{
					onBackPressed();
				}break;
				case R.id.reload_img:{
					// Retries the fetch; mIsLoaded still decides whether it starts at row 0 or
					// continues from the list size.
					getDatas();
				}break;
			}
		}
	}

	
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	
	@Override
	public void onScrolledToBottom() {
		// The footer's visibility, set through Util.isShowFooterView in showUI, decides whether
		// another page is requested.
		if(mFooter_View.getVisibility() == View.VISIBLE){
			getDatas();
		}
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] positions = null;
            // The first visible position of each of the two columns is read and the smaller kept,
            // so a restore scrolls to the topmost visible item; e.g. columns at 6 and 7 store 6.
            int firstVisibleItemPosition = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(positions)[0];
            int secondVisibleItemPosition = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(positions)[1];
            mCurrentIdex = Math.min(firstVisibleItemPosition, secondVisibleItemPosition);
        }
	}
}
