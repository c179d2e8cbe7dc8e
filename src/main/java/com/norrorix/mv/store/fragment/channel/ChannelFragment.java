/*
 * Shows a looping ad carousel above a grid of channel topics, both filled from two HTTP endpoints
 * that are called one after the other. The root view is built once, then either redrawn from saved
 * lists or loaded through lazyLoad, getData and getAdThread. The ad response fills adList and
 * calls showAdView, which starts the channel request when channelList is empty. The channel
 * response fills channelList and calls showUI. A background AdChangeThread posts message 5 to the
 * handler every five seconds to advance the pager, and pull-to-refresh clears every list and
 * restarts the chain with the ad request.
 */
package com.norrorix.mv.store.fragment.channel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.adapter.ChannelAdapter;
import com.norrorix.mv.store.bean.AdInfo;
import com.norrorix.mv.store.bean.ChannelInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.JMGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明	：频道页
 */
public class ChannelFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
	/**
	 * Used as the tag on every request so onDestroy can cancel pending calls; the timestamp is
	 * fixed when the class is initialised, so all instances in a process share one value.
	 */
	public static final String TAG=ChannelFragment.class.getSimpleName()+System.currentTimeMillis();
	/** 广告栏 */
	private ViewPager adPaper;
	/** 广告层 */
	private ArrayList<View> mViewList=new ArrayList<View>();
	/** 广告数据集合 */
	private ArrayList<AdInfo> adList=new ArrayList<AdInfo>();
	/**
	 * Truncated to an int, so a density of 2.75 becomes 2 and the 6-unit indicator dots come out
	 * as 12 pixels.
	 */
	private int density;
	private LinearLayout promptLayout;
	/** 引导图标 */
	private ArrayList<View> mImageList=new ArrayList<View>();
	/**
	 * Position in mViewList, not in adList; it starts at 1 because page 0 holds a copy of the last
	 * ad.
	 */
	private int index=1;
	/**
	 * Loop flag for AdChangeThread; showAdView sets it true when it starts a thread, and onDestroy
	 * sets it false.
	 */
	private boolean isActive;
	/** 广告切换线程 */
	private AdChangeThread changeAdThread;
	/** 频道主题 */
	private JMGridView gridView;
	/** 频道主题集合 */
	private ArrayList<ChannelInfo> channelList=new ArrayList<ChannelInfo>();
	/** 滑动值 */
	private int scrollTop;
	/** 加载视图 */
	private RelativeLayout load_view;
	/**加载动画 */
	private AnimationDrawable animationDrawable;
	/** 刷新视图 */
	private PullToRefreshScrollView refreshScrollView;
	/** 频道适配器 */
	private ChannelAdapter adapter;
	/** 下拉刷新布局 */
	private ScrollView scrollView;
	/** 重新加载界面 */
	private ImageView reload_btn;
	/**
	 * Cached root view; a non-null value makes onCreateView reuse it instead of inflating again.
	 */
	private View view;
	private DisplayImageOptions options;
	/** 判断是否初始化视图 */
	private boolean isPrepared;
	/** 刷新广告 */
	private boolean isrefresh;
	/** 判断是否是第一次加载 */
	private boolean mIsLoad;

	/**
	 * Lets AdChangeThread move the pager by message, so it never touches views from its own
	 * thread; messages that arrive after the activity is finishing are dropped.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(getActivity()==null || getActivity().isFinishing()){
				return;
			}
			switch (msg.what) {
			case 5:
				// May land on the duplicate page at the end; onPageSelected then jumps back to the
				// first real page.
				adPaper.setCurrentItem(index+1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initUI() {
		// Uses a default placeholder image for every ad banner.
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true,true,false,ImageScaleType.IN_SAMPLE_INT,0);

		DisplayMetrics display=getActivity().getResources().getDisplayMetrics();
		density=(int)display.density;
		// Inflated with no parent, so it can be reattached to a new container in later
		// onCreateView calls.
		view=getActivity().getLayoutInflater().inflate(R.layout.activity_channel_fragment, null);
		adPaper=(ViewPager)view.findViewById(R.id.viewPager);
		promptLayout=(LinearLayout)view.findViewById(R.id.prompt_layout);
		gridView=(JMGridView)view.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setFocusable(false);
		load_view=(RelativeLayout)view.findViewById(R.id.load_view);
		ImageView loadImage=(ImageView)view.findViewById(R.id.loadImage);
		// Assumes the loading image's drawable is an AnimationDrawable; getData starts it and the
		// callbacks stop it.
		animationDrawable=(AnimationDrawable)loadImage.getDrawable();
		reload_btn=(ImageView)view.findViewById(R.id.reload_btn);
		refreshScrollView=(PullToRefreshScrollView)view.findViewById(R.id.scrollView);
		// Kept hidden until showUI has data to show.
		refreshScrollView.setVisibility(View.INVISIBLE);
		scrollView=refreshScrollView.getRefreshableView();
		addEventListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// AdChangeThread exits after its current sleep and one last message, which the handler
		// drops if the activity is finishing.
		isActive=false;
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both lists are written as Serializable, so AdInfo and ChannelInfo must be serializable
		// for the save to succeed.
		outState.putSerializable("adList", adList);
		outState.putSerializable("channelList", channelList);
		outState.putInt("scrollTop", scrollTop);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("index", index);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	/** 加载频道界面 */
	private void showUI(){
		refreshScrollView.setVisibility(View.VISIBLE);
		// Builds a new adapter over the shared channelList each time channels are shown.
		adapter=new ChannelAdapter(getActivity(), channelList,gridView);
		gridView.setAdapter(adapter);
	}

	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		//刷新界面
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Tells the response callbacks to end the pull-to-refresh animation.
				isrefresh=true;
				// All four lists are emptied so showAdView and lazyLoad treat the page as
				// unloaded.
				adList.clear();
				channelList.clear();
				mViewList.clear();
				mImageList.clear();
				getAdThread();
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Records the offset only on move events; onSaveInstanceState stores it.
					scrollTop=v.getScrollY();
					break;

				default:
					break;
				}
				// Returns false so the scroll view still handles the touch itself.
				return false;
			}
		});
		//重新加载数据
		reload_btn.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Only the first call builds the UI; later calls just detach and return the cached view.
		if(view==null){
			initUI();
			if(savedInstanceState==null){
				isPrepared=true;
				lazyLoad();
			}else {
				// mIsLoad is set only by a successful channel response, so without it the fragment
				// fetches again instead of restoring.
				mIsLoad=savedInstanceState.getBoolean("mIsLoad");
				if(mIsLoad){
					index=savedInstanceState.getInt("index");
					isPrepared=savedInstanceState.getBoolean("isPrepared");
					adList=(ArrayList<AdInfo>)savedInstanceState.getSerializable("adList");
					channelList=(ArrayList<ChannelInfo>)savedInstanceState.getSerializable("channelList");
					scrollTop=savedInstanceState.getInt("scrollTop");
					if(channelList.size()!=0){
						showAdView();
						showUI();
						// The scroll offset is applied after 200 ms so the grid has been laid out
						// and is tall enough to scroll to it.
						scrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, savedInstanceState.getInt("scrollTop"));
							}
						},200);
					}
				}else {
					isPrepared=true;
					lazyLoad();
				}
			}
		}else {
			// A view can have only one parent, so the cached view is removed from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ignores fast repeated taps so only one reload starts.
		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.reload_btn:
				getData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 广告切换
	 */
	public class AdChangeThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Checked once per cycle, so the loop stops within about five seconds of isActive
			// turning false; an interrupt only cuts one sleep short.
			while(isActive){
				try {
					sleep(5*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg=new Message();
				msg.what=5;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 显示广告
	 */
	void showAdView() {
		// Starts the channel request here, which chains the second load after the ads.
		if(channelList.size()==0){
			getSquareThread();
		}
		mViewList.clear();
		mImageList.clear();
		promptLayout.removeAllViews();
		if(adList.size()>0){
			// A copy of the last ad goes in front for wrap-around; ads A, B, C give pages [C, A,
			// B, C, A], five in all.
			RelativeLayout flayout =(RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.pager_item, null);
			ImageView fiv=(ImageView)flayout.findViewById(R.id.myImage);
			ImageLoader.getInstance().displayImage(adList.get(adList.size()-1).adImage, fiv,options);
			fiv.setOnClickListener(new PagerClickListener(adList.get(adList.size()-1).adUrl));
			mViewList.add(flayout);
			for(int i=0;i<adList.size();i++){
				RelativeLayout layout=(RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.pager_item, null);
				ImageView iv=(ImageView)layout.findViewById(R.id.myImage);
				ImageLoader.getInstance().displayImage(adList.get(i).adImage, iv, options);
				mViewList.add(layout);
				iv.setOnClickListener(new PagerClickListener(adList.get(i).adUrl));
			}
			// A copy of the first ad goes at the end, so swiping past the last real ad shows A
			// before the jump back.
			RelativeLayout llayout =(RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.pager_item, null);
			ImageView liv=(ImageView)llayout.findViewById(R.id.myImage);
			ImageLoader.getInstance().displayImage(adList.get(0).adImage, liv,options);
			liv.setOnClickListener(new PagerClickListener(adList.get(0).adUrl));
			mViewList.add(llayout);
			adPaper.setAdapter(new MyPagerAdapter());
			// Restores the saved page, or page 1 (the first real ad) on a fresh load.
			adPaper.setCurrentItem(index);
			// Adds one indicator dot per real ad, with the first one selected.
			for(int i=0;i<adList.size();i++){
				View iv=new View(getActivity());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(6*density), (int)(6*density));
				lp.leftMargin=(int)(5*density);
				lp.rightMargin=(int)(5*density);
				iv.setBackgroundResource(i==0?R.drawable.activity_hascolor:R.drawable.activity_nocolor);
				mImageList.add(iv);
				promptLayout.addView(iv,lp);
			}
			adPaper.setOnPageChangeListener(this);
			// A Thread can be started only once, so a new one is made if none exists or the old
			// one has ended.
			if(changeAdThread==null){
				isActive=true;
				changeAdThread=new AdChangeThread();
				changeAdThread.start();
			}else if(!changeAdThread.isAlive()){
				//线程只能启动一次，已结束时重新创建
				isActive=true;
				changeAdThread=new AdChangeThread();
				changeAdThread.start();
			}
		}
	}

	/**
	 * 设置选中的Point
	 * @param index
	 */
	void setSelectedPrompt(int index){
		// Highlights the dot at the given adList position and clears all the others.
		for(int i=0;i<mImageList.size();i++){
			View iv=mImageList.get(i);
			if(i==index){
				iv.setBackgroundResource(R.drawable.activity_hascolor);
			}else{
				iv.setBackgroundResource(R.drawable.activity_nocolor);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int pos) {
		// Maps duplicate pages to real ones. With 3 ads, pos 0 gives index 3 and dot 2, pos 4
		// gives index 1 and dot 0, and pos 2 keeps index 2 and shows dot 1.
		index=pos;
		if(pos==0){
			index= adList.size();
			setSelectedPrompt(index-1);
		}else if(pos==1+ adList.size()){
			index=1;
			setSelectedPrompt(0);
		}else {
			setSelectedPrompt(pos-1);
		}
		// Jumps off a duplicate page without animation, so the loop looks seamless.
		if(pos!=index){
			adPaper.setCurrentItem(index, false);
		}
	}

	private class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// Includes the two duplicate pages, so it is adList.size() plus 2 when ads exist.
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view==obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built ahead of time in showAdView; this only adds the stored view to the
			// container.
			View view=mViewList.get(position);
			container.addView(view);
			return view;
		}
	}

	/**
	 * 跳转页面
	 */
	private class PagerClickListener implements View.OnClickListener{
		private String adurl;
		public PagerClickListener(String adurl){
			this.adurl=adurl;
		}
		@Override
		public void onClick(View v) {
			// Opens the ad's link in WebUrlActivity, passing a title string and the URL.
			Intent intent=new Intent(getActivity(),WebUrlActivity.class);
			intent.putExtra("curActivityName", getResources().getString(R.string.jm_setting_pointdetail_str));
			intent.putExtra("url", adurl);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the view is prepared, the fragment is visible and the activity is alive.
		if(!isPrepared||!isVisible||getActivity()==null||getActivity().isFinishing()){
			return;
		}
		// Fetches only when one of the lists is still empty.
		if(adList.size()==0||channelList.size()==0){
			getData();
		}
	}
	/**
	 * 获取网络数据
	 */
	private void getData(){
		// Shows the loading state and hides the content and the reload button until a callback
		// finishes.
		load_view.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		refreshScrollView.setVisibility(View.INVISIBLE);
		animationDrawable.start();
		// Requests ads first when they are missing; otherwise it goes straight to channels.
		if(adList.size()==0){
			getAdThread();
		}else {
			getSquareThread();
		}
	}
	/** 获取广告数据 */
	private void getAdThread() {
		HashMap<String, String> map=new HashMap<String, String>();
		// Fixed query parameters sent with every ad request.
		map.put("aid", "600890");
		map.put("start_row", "0");
		map.put("query_word", "v41");
		OkHttpUtils
		.get()
		.url("http://api.example:8080/jmcomicv2/v20/appclient/data_infos.json")
		.params(map)
		.tag(TAG)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// Drops the callback once the activity is gone, so views are not touched
				// afterwards.
				if(getActivity()==null || getActivity().isFinishing()){
					return;
				}
				if(isrefresh){
					refreshScrollView.onRefreshComplete();
					isrefresh=false;
				}
				refreshScrollView.setVisibility(View.INVISIBLE);
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				reload_btn.setVisibility(View.VISIBLE);
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
			}
			@Override
			public void onResponse(String response) {
				if(getActivity()==null || getActivity().isFinishing()){
					return;
				}
				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					// A code of 0 is treated as failure: the loading UI is cleared, the reload
					// button shown and a busy message displayed.
					if(code==0){
						if(isrefresh){
							refreshScrollView.onRefreshComplete();
							isrefresh=false;
						}
						refreshScrollView.setVisibility(View.INVISIBLE);
						load_view.setVisibility(View.GONE);
						animationDrawable.stop();
						reload_btn.setVisibility(View.VISIBLE);
						Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
						return;
					}
					// Cleared again so a late response cannot leave duplicates.
					adList.clear();
					JSONArray jsonArray=jsonObject.getJSONArray("datas");
					for(int i=0;i<jsonArray.length();i++){
						AdInfo adInfo=new AdInfo();
						JSONObject obj=jsonArray.getJSONObject(i);
						String ad_url=obj.getString("ad_url");
						adInfo.adImage=obj.getString("ad_image");
						adInfo.adUrl=ad_url;
						adList.add(adInfo);
					}
					// Builds the carousel, and through showAdView starts the channel request when
					// channels are missing.
					showAdView();
				} catch (Exception e) {
					e.printStackTrace();
					if(isrefresh){
						refreshScrollView.onRefreshComplete();
						isrefresh=false;
					}
					refreshScrollView.setVisibility(View.INVISIBLE);
					load_view.setVisibility(View.GONE);
					animationDrawable.stop();
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/** 获取频道主题 */
	private void getSquareThread() {
		OkHttpUtils
		.get()
		.url("http://api.example:8080/app_Server/JMApi/ChannelQueryAction_getChannels")
		.tag(TAG)
		.build().execute(new StringCallback() {
			@Override
			public void onAfter() {
				if(isrefresh){
					refreshScrollView.onRefreshComplete();
					isrefresh=false;
				}
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
			}
			@Override
			public void onError(Call call, Exception e) {
				if(getActivity()==null || getActivity().isFinishing()){
					return;
				}
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
				reload_btn.setVisibility(View.VISIBLE);
				refreshScrollView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onResponse(String response) {
				try {
					if(getActivity()==null || getActivity().isFinishing()){
						return;
					}
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					// A code of 0 shows the server's own msg text and offers reload.
					if(code==0){
						Util.toastMessage(getActivity(), jsonObject.getString("msg"));
						reload_btn.setVisibility(View.VISIBLE);
						refreshScrollView.setVisibility(View.INVISIBLE);
						return;
					}
					// Lets a restored instance redraw from saved lists instead of fetching again.
					mIsLoad=true;
					JSONArray jsonArray=jsonObject.getJSONArray("data");
					channelList.clear();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object=jsonArray.getJSONObject(i);
						// Flattens the groups: each top-level entry's childchannel items are
						// appended in order and the grouping is dropped.
						JSONArray resultArray=object.getJSONArray("childchannel");
						for(int j=0; j<resultArray.length(); j++){
							JSONObject resObject=resultArray.getJSONObject(j);
							ChannelInfo info=new ChannelInfo();
							info.chtitle=resObject.getString("chtitle");
							info.keyword=resObject.getString("keyword");
							String fileprefix=resObject.getString("fileprefix");
							// Builds the image URL by joining fileprefix and chimgurl directly,
							// with no separator added.
							info.chimgurl=fileprefix+resObject.getString("chimgurl");
							info.url=resObject.getString("queryapi");
							channelList.add(info);
						}
					}
					showUI();
				} catch (Exception e) {
					e.printStackTrace();
					reload_btn.setVisibility(View.VISIBLE);
					refreshScrollView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
