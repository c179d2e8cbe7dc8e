/*
 * Shows a paged list of members for the theme id passed in the intent, fetching 20 rows per
 * request and appending each further page when the user scrolls to the footer. getData sends the
 * request; its callbacks fill mMemberList, then build the adapter (first page) or refresh it
 * (later pages), and let showorhieFooterView decide whether another page may exist. Scroll
 * callbacks track the list's end and the scroll offset, which onSaveInstanceState stores so a
 * recreated activity can rebuild the list without another request.
 */
package com.norrorix.mv.store.a.community;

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
import com.norrorix.mv.store.adapter.community.MemberAdapter;
import com.norrorix.mv.store.bean.community.MemberInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Computed once when the class is initialized and attached to every request, so onDestroy can
	 * cancel the ones still pending.
	 */
	public static final String TAG = MemberActivity.class.getSimpleName()+System.currentTimeMillis();

	private ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();

	private MemberAdapter mAdapter;

	//加載條
	private AnimationDrawable mAnimationDrawable;
	
	/**
	 * Spinner inside the footer, run while a further page loads.
	 */
	private AnimationDrawable mFooterAnimationDrawable;

	/**
	 * Adapter item count, footer included, from the last onScroll.
	 */
	private int mTotalItemCounts;

	/**
	 * Position just past the last visible row; it equals mTotalItemCounts once the list's end is
	 * on screen.
	 */
	private int mVisibleItemCounts;

	/**
	 * True while a further page is loading, so idle scroll events do not start a second request;
	 * onAfter clears it.
	 */
	private boolean mLoadFlags;
	
	/**
	 * Footer height in pixels, used as negative top padding to collapse the hidden footer.
	 */
	private int mFooterViewHeight;

	//查詢參數
	private int mThemeId;

	/**
	 * First visible position, saved with mScrollTop so setSelectionFromTop can restore the scroll
	 * point.
	 */
	private int mScrollPos;
	
	/**
	 * Top offset in pixels of the first visible child.
	 */
	private int mScrollTop;

	/**
	 * 0 while on the first page; set to 1 by showorhieFooterView after a full page, and never
	 * reset to 0 here.
	 */
	private int mLOAD_MORE;
	
	/**
	 * Row count of the last response, replayed into showorhieFooterView after a restore.
	 */
	private int mFooterLen;

	/**
	 * Set after the first successful response; tells onRestoreInstanceState whether saved rows
	 * exist.
	 */
	private boolean mIsLoad;

	//登錄用戶
	private int mLoginUid;

	private ListView mListView;

	private ImageView mReload_Btn;

	private RelativeLayout mLoad_View, mBack_View;

	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview_normal);
		super.onCreate(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		// On recreation onRestoreInstanceState either restores the rows or fetches them, so
		// fetching here too would duplicate the request.
		if (savedInstanceState == null) {
			getData();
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
		ImageLoader.getInstance().clearMemoryCache();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {    	
		super.onSaveInstanceState(outState);
		outState.putSerializable("mMemberList", mMemberList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// With no successful load before recreation there is nothing to restore, so the first page
		// is requested again.
		if(mIsLoad){
			mMemberList = (ArrayList<MemberInfo>) savedInstanceState.getSerializable("mMemberList");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop= savedInstanceState.getInt("mScrollTop");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			showUI();	
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			// Restores footer visibility and mLOAD_MORE from the last page size; without it the
			// footer would stay collapsed from initUI.
			showorhieFooterView(mFooterLen);
		}else{
			getData();
		}
	}	

	private void getIntentData() {
		mThemeId = getIntent().getIntExtra("themeid", 0);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
	}

	private void initUI() {
		ImageLoader.getInstance().clearMemoryCache();
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.loadImage)).getDrawable();

		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView)findViewById(R.id.title_text)).setText(R.string.jm_communitymember_str);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		// Adds the footer only once, so the list never holds two footers.
		if(mListView.getFooterViewsCount()==0){
			mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			mFooterView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			// Starts collapsed until a response shows a full page.
			showorhieFooterView(0);
		}			

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		// The library listener pauses image loading during scrolls and flings and forwards scroll
		// events to this activity's onScroll methods.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,this));
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600741");
		// When loading more, the offset is the rows already held, e.g. 40 after two full pages.
		map.put("start_row", mLOAD_MORE==0?"0":mMemberList.size()+"");
		map.put("query_id", mThemeId+"");
		map.put("login_uid", mLoginUid+"");
        map.put("show_num",String.valueOf(20));
		
		OkHttpUtils.get().url("http://www.mvstore.example:8080/jmcomicv2/v20/appclient/data_infos.json").params(map).tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				// Only the first page uses the full-screen loader; later pages show the footer
				// spinner.
				if(mLOAD_MORE==0){
					mReload_Btn.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mAnimationDrawable.start();
				}
			}
			
			@Override
			public void onAfter() {
				// Runs after success and failure alike, so the loader and footer always return to
				// their idle state.
				mLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();
				
				//footer
				((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
				((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);		
				mFooterAnimationDrawable.stop();
				
			}
			
			@Override
			public void onError(Call call, Exception e) {
				if(MemberActivity.this != null && !MemberActivity.this.isFinishing()){
					if(mLOAD_MORE==0){
						mReload_Btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(MemberActivity.this, R.string.jm_net_is_not_connect_str);
				}
			}
			
			@Override
			public void onResponse(String result) {
				try {
					if(MemberActivity.this != null && !MemberActivity.this.isFinishing()){
						JSONObject resobj = new JSONObject(result);
						int code = resobj.getInt("code");
						// A code of 0 is treated as a server error and no rows are touched.
						if(code == 0){
							if(mLOAD_MORE==0){
								mReload_Btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(MemberActivity.this, R.string.jm_server_busy_str);
						}else{
							mIsLoad=true;
							
							JSONArray jsonArray = resobj.getJSONArray("datas"); 
							mFooterLen = jsonArray.length();

							// The first page replaces earlier rows, as after a reload; later pages
							// append.
							if(mLOAD_MORE==0){
								mMemberList.clear();
							}
							CommunityJSONHelper.getIntance().showMemberJsonArray(mMemberList,resobj, jsonArray);

							if(mLOAD_MORE==0){
								showUI();
							}else{
								mAdapter.notifyDataSetChanged();
							}                                
							// A page of exactly 20 rows keeps the footer, e.g. 20 rows show it, 7
							// hide it.
							showorhieFooterView(jsonArray.length());
						}
					}
				} catch (Exception e) {
					if(!MemberActivity.this.isFinishing()){
						if(mLOAD_MORE==0){
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(MemberActivity.this, R.string.jm_server_busy_str);
					}
					
				}
			
			}			
		});
	}

	// A full page of 20 items means more may follow, so the footer is shown
	private void showorhieFooterView(int len) {
		// For example, len 40 gives 40 % 20 == 0 and shows the footer, while 0 or 13 hide it.
		if(len==0 || len % 20!=0){
			mFooterView.setVisibility(View.GONE);
			// Hiding alone keeps the footer's space; the negative padding also collapses its
			// height.
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}else{			
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			// From here on every request continues from the end of the list.
			mLOAD_MORE = 1;
		}

	}

	private void showUI() {
		mAdapter = new MemberAdapter(this,mMemberList);
		mListView.setAdapter(mAdapter);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mMemberList.size()!=0){
			View v = mListView.getChildAt(0);
			// A null first child means no rows are laid out yet, so the offset is taken as 0.
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollPos = mListView.getFirstVisiblePosition();
			// Loads only when the last row is on screen and the footer is visible, i.e. the
			// previous page was full.
			if(mVisibleItemCounts==mTotalItemCounts && mFooterView.getVisibility()==View.VISIBLE){
				if (!mLoadFlags) {
					mLoadFlags = true;
					
					//footer
					((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
					((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);		
					mFooterAnimationDrawable.start();
					
					getData();
				}
			}
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, rows 15 to 21 visible of 22 gives 15 + 7 = 22, matching the total.
		mVisibleItemCounts = visibleItemCount+firstVisibleItem;
		mTotalItemCounts = totalItemCount;
	}

	public void onClick(View v) {
		// Rapid repeated taps are ignored, so a reload is not sent twice.
		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_btn:
				getData();
				break;
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
