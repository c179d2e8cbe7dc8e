/*
 * Lists users fetched page by page from a server for the type code and title given in the intent.
 * getData builds the query; for type 2 it first asks LocationProvider for a position, and
 * getLocationInfo stores city and coordinates and calls getData again. Each response is parsed
 * into list; the first page creates the adapter and later pages only notify it. A footer spinner
 * is shown when a page came back full, and scrolling to the bottom while idle requests the next
 * page, with loadFlags blocking overlapping requests. The list and scroll state go into the saved
 * bundle and are reused on restore if a load had succeeded.
 */
package com.norrorix.mv.store.a.group;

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

import com.baidu.location.BDLocation;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.group.SocialMainShowAdapter;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.location.LocationCustomFilter;
import com.norrorix.mv.store.utils.location.LocationProvider;
import com.norrorix.mv.store.utils.user.FriendInfoJson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMainShowActivity extends Activity implements LocationCustomFilter,View.OnClickListener,
            AbsListView.OnScrollListener{
	/**
	 * Static, so computed once when the class is initialised and shared by every instance;
	 * requests carry it so onDestroy can cancel them.
	 */
	public static final String TAG = SocialMainShowActivity.class.getSimpleName()+System.currentTimeMillis();
	 private RelativeLayout back_view;
	 private TextView title_text;
	 private RelativeLayout load_view;
	 private AnimationDrawable animationDrawable;
	 private ImageView reload_btn;
	 private ListView listView;
	 private View footerView;
	 private AnimationDrawable footerAnimationDrawable;
	 private int footerViewHeight;
	 
	 /**
	  * One past the last visible row index, compared with totalItemCounts to detect that the
	  * bottom is on screen.
	  */
	 private int visibleItemCounts;
	 private int totalItemCounts;
	 /**
	  * First visible position and its pixel offset, saved and passed to setSelectionFromTop on
	  * restore.
	  */
	 private int scrollPos;
	 private int scrollTop;
	 /** 0 表示加载一次,1表示加载多次**/
	 private int LOAD_MORE;
	 /**
	  * Set when a next-page load starts from scrolling and cleared in onAfter, so only one page
	  * request runs at a time.
	  */
	 private boolean loadFlags;
	 private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
	 private SocialMainShowAdapter adapter;
	 
	 private int type;//1代表交友,2代表附近的人,3代表同城,4代表达人,5代表单身,6代表搜索
	 private int loginuid;
	 private String curActivityName = "";
	 
	 /**
	  * Empty until a location arrives; empty coordinates for type 2 make getData request a
	  * location first.
	  */
	 private String latitude = "";
	 private String longitude = "";
	 private String city = "";
	 
	 /**
	  * Row count of the last received page, saved so a restore can rebuild the same footer state.
	  */
	 private int footerLen;
	 /**
	  * Becomes true after the first successful response; restore reuses saved data only when it is
	  * set.
	  */
	 private boolean mIsLoad;
	   
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_listview_normal);
			getIntentData();
			initUI();
			addEventListener();
			// A recreated instance is filled by onRestoreInstanceState instead.
			if(savedInstanceState == null){
			getData();
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			 //采用activity页面统计
	        MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			 //采用activity页面统计
	        MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops location lookup and cancels requests still running under TAG.
			LocationProvider.getIntance().stop();
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saving the list needs every FriendInfo element to be Serializable.
			outState.putSerializable("list", list);
			outState.putInt("scrollPos", scrollPos);
			outState.putInt("scrollTop", scrollTop);
			outState.putString("city", city);
			outState.putString("latitude", latitude);
			outState.putString("longitude", longitude);
			outState.putInt("LOAD_MORE", LOAD_MORE);
			outState.putInt("footerLen", footerLen);
			outState.putBoolean("mIsLoad", mIsLoad);
		}
		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			mIsLoad = savedInstanceState.getBoolean("mIsLoad");
			// No successful load before the save means there is no data worth restoring, so fetch
			// again.
			if(mIsLoad){
			list = (ArrayList<FriendInfo>)savedInstanceState.getSerializable("list");
			scrollPos = savedInstanceState.getInt("scrollPos");
			scrollTop = savedInstanceState.getInt("scrollTop");
			city = savedInstanceState.getString("city");
		    latitude = savedInstanceState.getString("latitude");
		    longitude = savedInstanceState.getString("longitude");
		    LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
		    footerLen = savedInstanceState.getInt("footerLen");
		    // The adapter must be set before the scroll position is applied, and the footer is
		    // rebuilt from the saved page size.
		    showUI();
			listView.setSelectionFromTop(scrollPos,scrollTop);
			showorhideFooterLoad(footerLen);
			}else{
				getData();
			}
		}
		
		private void getIntentData(){
			loginuid = Util.getLoginUserId(SocialMainShowActivity.this);
			curActivityName = getIntent().getStringExtra("curActivityName");
			type = getIntent().getIntExtra("type", 0);
		}
		
		private void initUI(){
			back_view = (RelativeLayout) findViewById(R.id.back_view);
			title_text = (TextView) findViewById(R.id.title_text);
			// An empty name falls back to a fixed title.
			title_text.setText(curActivityName.length()==0?"搜人":curActivityName);
			load_view = (RelativeLayout) findViewById(R.id.load_view);
			animationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loadImage)).getDrawable();
			reload_btn = (ImageView) findViewById(R.id.reload_btn);
			listView = (ListView) findViewById(R.id.listView);
			listView.setDividerHeight(0);
			// Footer is added only once and before any adapter is set; footerViewHeight is 60dp in
			// pixels, used as negative padding to collapse it.
			if(listView.getFooterViewsCount()==0){
				footerViewHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,getResources().getDisplayMetrics()));
				footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
				footerAnimationDrawable = (AnimationDrawable)((ImageView)footerView.findViewById(R.id.load_progressBar)).getDrawable();
				listView.addFooterView(footerView);
				showorhideFooterLoad(0);
			}
		}
		
		private void addEventListener(){
			back_view.setOnClickListener(this);
			// Pauses image loading while scrolling and flinging, and forwards scroll events to
			// this activity's onScroll and onScrollStateChanged.
			listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,this));
			reload_btn.setOnClickListener(this);
		}
		
		private void getData(){
			// Only the first load uses the full-screen overlay; later pages use the footer spinner
			// started in onScrollStateChanged.
			if(LOAD_MORE == 0){
				load_view.setVisibility(View.VISIBLE);
				animationDrawable.start();
				reload_btn.setVisibility(View.GONE);
			}
			
			//要先获取地址
			if(type == 2 && (latitude.length()==0 || longitude.length()==0)){
				new LocationProvider().initLocation(this, this);
			}else{
				HashMap<String,String> map = new HashMap<String, String>();
				// Offset is 0 on the first load, else the rows already held; after two full pages
				// of 20 the next start_row is 40.
				map.put("start_row",LOAD_MORE==0?"0":String.valueOf(list.size()));
				map.put("show_num",String.valueOf(20));
				String url = "";
				if(type==2){
					map.put("loginuid",String.valueOf(loginuid));
					// Coordinates are sent as one "latitude,longitude" string.
					map.put("address",String.valueOf(latitude)+","+longitude);
					map.put("adderssname",city);
					map.put("domethod", "usernearby");
					map.put("range","100000");
					url = "http://api.server.example:8080/jmcomicv2/v20/appclient/goperate.json";
				}else if(type==6){//搜索
					map.put("loginuid",String.valueOf(loginuid));
					map.put("male",getIntent().getStringExtra("male"));
					map.put("emstatus",getIntent().getStringExtra("emstatus"));
					map.put("keyword",curActivityName);
					map.put("domethod", "usersearch");
					url = "http://api.server.example:8080/jmcomicv2/v20/appclient/goperate.json";
				}else{
					// Types 1, 3 and 4 each map to their own aid; 5 and any other type use the
					// last value.
					map.put("aid",type==1?"600643":type==3?"600641":type==4?"600644":"600642");
					map.put("login_uid",String.valueOf(loginuid));
					url = "http://api.server.example:8080/jmcomicv2/v20/appclient/data_infos.json";
				}
				OkHttpUtils.get().url(url).params(map).tag(TAG).build().execute(new StringCallback(){

					@Override
					public void onAfter() {
						loadFlags = false;
						load_view.setVisibility(View.GONE);
						animationDrawable.stop();
						((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
						((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
						footerAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if(SocialMainShowActivity.this == null || SocialMainShowActivity.this.isFinishing())return;
						if(LOAD_MORE == 0){
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(SocialMainShowActivity.this, R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String result) {
						try {
						  if(SocialMainShowActivity.this == null || SocialMainShowActivity.this.isFinishing())return;
						  JSONObject resobj = new JSONObject(result);
						  // A code of 0 is handled as a busy server; any other code is read as
						  // data.
						  if(resobj.getInt("code")==0){
							  if(LOAD_MORE == 0){
									reload_btn.setVisibility(View.VISIBLE);
								}
							  Util.toastMessage(SocialMainShowActivity.this, R.string.jm_server_busy_str);
						  }else{
							  mIsLoad = true;
							  JSONArray jsonArray = resobj.getJSONArray("datas");
							  footerLen = jsonArray.length();
							  // A first load replaces the rows; later pages append to the same
							  // list.
							  if(LOAD_MORE == 0){
									list.clear();
								}
								// The list is passed in so parsed entries land in the list the
								// adapter already holds.
								FriendInfoJson.getIntance().showJSON(jsonArray, list);
								if(LOAD_MORE == 0){
									showUI();
								}else{
									adapter.notifyDataSetChanged();
							    }
								// Footer visibility is decided from this page's size alone.
								showorhideFooterLoad(jsonArray.length());
						  }
						} catch (JSONException e) {
							// On a parse failure only the first load offers the reload button.
							e.printStackTrace();
							if(LOAD_MORE == 0){
								reload_btn.setVisibility(View.VISIBLE);
							}
						}
					}});
			}
		}
	
		
		private void showorhideFooterLoad(int len){
			// Shows the footer only for a non-zero multiple of 20: 20 shows it and sets LOAD_MORE
			// to 1, while 13 or 0 hides it as the last page.
			if(len == 0 || len%20!=0){
				footerView.setVisibility(View.GONE);
				// GONE plus a negative top padding of the footer's own height keeps it from
				// leaving empty space.
				footerView.setPadding(0,-footerViewHeight, 0, 0);
			}else{
				footerView.setVisibility(View.VISIBLE);
				footerView.setPadding(0, 0, 0, 0);
				LOAD_MORE = 1;
			}
		}
		
		private void showUI(){
			// The adapter shares list, so rows appended later appear after notifyDataSetChanged.
			adapter = new SocialMainShowAdapter(SocialMainShowActivity.this, list, type);
			listView.setAdapter(adapter);
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Records the first child's pixel offset; with no rows the old value is kept.
			if(list.size()!=0){
				View v = listView.getChildAt(0);
				scrollTop = v == null ? 0 : v.getTop();
			}
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollPos = listView.getFirstVisiblePosition();
				  // Bottom reached when first plus visible equals total, which includes the
				  // footer: 20 rows plus footer give 21, so first 12 with 9 visible triggers a
				  // load.
				  if(visibleItemCounts==totalItemCounts && footerView.getVisibility()==View.VISIBLE
						  && !loadFlags){
					loadFlags = true; 
					((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
					((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
					footerAnimationDrawable.start();
					getData();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleItemCounts = firstVisibleItem+visibleItemCount;
			totalItemCounts = totalItemCount;
		}

		@Override
		public void getLocationInfo(BDLocation location) {
			// No location: drop the overlay and offer reload, which retries the location lookup
			// because the coordinates are still empty.
			if(location == null){
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				reload_btn.setVisibility(View.VISIBLE);
				return;
			}
			// A missing address string is stored as empty.
			city = location.getAddrStr()==null?"":location.getAddrStr();
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			getData();
		}
		
		@Override
		public void onClick(View v) {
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
		@Override
		public void onBackPressed() {
			// Slides out to the right, the reverse of the left push used when the screen opens.
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
}
