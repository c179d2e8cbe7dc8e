/*
 * Lists group messages in a RecyclerView, or only the current user's own messages when mFromType
 * is 1, loading them from the server 20 rows at a time. getData posts groupid, userid, a start row
 * and a page size. JsonDataUtil parses the reply into mMsgInfos, and its result, kept in
 * mFooterLen, goes to Util.isShowFooterView with the load-more footer. mIsLoaded separates the
 * first load (full-screen animation, reload button on failure) from later pages (footer
 * animation), and mIsLoadFlags blocks a second request while one is running. A "PublishMessage"
 * preference value of 1 makes onResume reload the list, and the detail screen calls
 * reFreshPosition through getmIntance.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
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
import com.norrorix.mv.store.adapter.user.PublishMessageAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.PublishMsgInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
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

public class UserPublishMsgsActivity extends Activity implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter{

	private static UserPublishMsgsActivity mIntance;
	/**
	 * Static, so the timestamp is taken once, when the class is first loaded; every request made
	 * by this screen carries this tag.
	 */
	private static final String mTAG = UserPublishMsgsActivity.class.getSimpleName() + System.currentTimeMillis();
	
	private RelativeLayout mBack_View, mLoad_View;
	private TextView mTitle_Text,mBottom_Btn,mLoadMore_Text;
	private ImageView mLight_View;
	
	private View mFooter_View;
	private LayoutInflater mInflater;
	/**
	 * mIsLoaded becomes true after the first page parses without a negative result; mIsLoadFlags
	 * is true while a request is running and is cleared in onAfter.
	 */
	private boolean mIsLoaded = false,mIsLoadFlags = false;
	/**
	 * mFromType 0 selects the group-wide query and any other value selects the per-user query;
	 * mFooterLen holds the last parse result.
	 */
	private int mFromType,mLoginId,mFooterHeight,mFooterLen,mGroupId;
	private RelativeLayout mLoadIng_View;
	
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private RecyclerView.LayoutManager mManager;
	
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private ImageView mReload_Img;// 重新加载
	
	/**
	 * The same list instance is handed to PublishMessageAdapter, so clearing or filling it here is
	 * what the adapter shows after a notify.
	 */
	private ArrayList<PublishMsgInfo> mMsgInfos = new ArrayList<>();
	
	public static UserPublishMsgsActivity getmIntance() {
		return mIntance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
		getIntentData();
		initUI();
		addEventListener();
		// Data is fetched on every creation, including recreation from saved state.
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A value of 1 requests one reload; writing 0 afterwards makes sure it fires only once. If
		// a request is already running, the getData inside reFreshData returns at once, but the
		// flag is still cleared.
		if(SharedPreferenceUtil.getIntance().getIntegerData(this, "PublishMessage", 0) == 1){
			//需要刷新数据
			reFreshData();
			SharedPreferenceUtil.getIntance().insertIntegerData(mIntance, "PublishMessage",0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * @Description 获取到intent传递过得值
	 */
	private void getIntentData() {
		mIntance = this;
		mFromType = getIntent().getIntExtra("mFromType", 0);
		mGroupId = DiyInfo.getmGroupId(mIntance);
		mInflater = LayoutInflater.from(this);
		mLoginId = Util.getLoginUserId(mIntance);
		// Footer height of 60dp, passed to Util.isShowFooterView in showUI.
		mFooterHeight = Util.dip2px(this, 60);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * @Description 初始化UI控件
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		
		mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
		
		mLight_View = (ImageView) findViewById(R.id.light_view);
		
		mTitle_Text.setText(R.string.jm_send_group_message_str);
		mBottom_Btn.setText(R.string.jm_publish_message_str);
		
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);// 加载更多
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();// 加载动画
		
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);// 加载动画背景
		mReload_Img = (ImageView) findViewById(R.id.reload_img);// 重新加载
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		
		// mFromType 1 hides the publish button and the light view; any other value shows them.
		if(mFromType == 1) {// 我的上传
			mBottom_Btn.setVisibility(View.GONE);
			mLight_View.setVisibility(View.GONE);
		} else {
			mBottom_Btn.setVisibility(View.VISIBLE);
			mLight_View.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBottom_Btn.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
	}
	private void getData() {
		// Returns without doing anything while a request is already running.
		if(!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			map.put("groupid", String.valueOf(mGroupId));
			map.put("userid", String.valueOf(mLoginId));
			// The first load starts at row 0; after that the start row is the count already held.
			// For example, after 20 rows the next request starts at row 20, and after reFreshData
			// empties the list it starts at 0 again.
			map.put("startrow", !mIsLoaded?String.valueOf(0):String.valueOf(mMsgInfos.size()));
			map.put("querynum", String.valueOf(20));
			OkHttpUtils.post().tag(mTAG).params(map).url(mFromType == 0?"http://api.example:8080/jmtravel/json/querygroupmessages":"http://api.example:8080/jmtravel/json/querygroupmessagesbyuserid").build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					// Before the first load succeeds, the full-screen loader is shown; after that,
					// the footer shows its own spinner.
					if(!mIsLoaded) {
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if(!mAnimationDrawable.isRunning()){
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
				public void onResponse(String response) {
					// Replies that arrive after the activity starts finishing are dropped.
					if(mIntance != null && !mIntance.isFinishing()) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// Only code 0 counts as failure and shows the server's msg; any other
							// code is treated as success.
							if(code == 0) {// 失败
								Util.toastMessage(mIntance, jsonObject.getString("msg"));// 提示
							} else {// 成功
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// The parser fills mMsgInfos, which is passed to it, and returns
								// the count that is stored in mFooterLen.
								mFooterLen = JsonDataUtil.getIntance().jsonPublishMessage(mIntance,jsonArray, mMsgInfos);
								if(!mIsLoaded) {// 第一次进入
									// A negative result on the first load shows the reload button
									// and skips showUI; mIsLoaded stays false, so a retry again
									// asks from row 0 with the full-screen loader.
									if(mFooterLen < 0) {// 首次加载失败
										mReload_Img.setVisibility(View.VISIBLE);// 显示重新加载
										return;
									} else {
										mIsLoaded = true;
									}
								}
								showUI();// 显示UI
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onError(Call call, Exception e) {
					if(mIntance != null && !mIntance.isFinishing()) {
						Util.toastMessage(mIntance, e.toString());
					}
				}
				@Override
				public void onAfter() {
					// Clearing the flag allows the next getData. Both loaders are reset whichever
					// one was started.
					mIsLoadFlags = false;// 可以再次请求
					mLoad_View.setVisibility(View.GONE);
					
					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoadIng_View.setVisibility(View.GONE);
					
					if(mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
					}
					if(mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.stop();
					}
				}
			});
		}
	}
	/**
	 * @Description 显示UI
	 */
	private void showUI() {
		// 根据获取到得数据决定是否显示加载更多
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new PublishMessageAdapter(this,mRecycler_View, mMsgInfos));
			mRecycler_View.setAdapter(mAdapter);
			
			mManager = new LinearLayoutManager(this);
			mRecycler_View.setLayoutManager(mManager);
			
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}
	@Override
	public void onClick(View v) {//事件
		if(!Util.isFastDoubleClick()) {// 防止重复点击
			switch (v.getId()) {// 点击事件
				case R.id.back_view:// 返回
					onBackPressed();
					break;
				case R.id.bottom_btn:// 跳转到发送消息界面
					Intent intentPublish = new Intent(this, UserPublishMessageActivity.class);
					intentPublish.putExtra("groupId", mGroupId);// 当前群组的id
					startActivity(intentPublish);
					Util.openActivity(this);
					break;
				case R.id.reload_img:// 重新加载
					// While mIsLoaded is still false, a reload asks from row 0 and uses the
					// full-screen loader.
					getData();
					break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	@Override
	public void onScrolledToBottom() {
		// A visible footer is the sign that more rows may exist; showUI sets that visibility
		// through Util.isShowFooterView.
		if(mFooter_View.getVisibility() == View.VISIBLE) {// 加载更多控件显示
			getData();
		}
	}
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		
	}
	
	/**
	 * Empties the list so the next getData asks from row 0; because mIsLoaded stays true, that
	 * reload shows the footer spinner instead of the full-screen loader.
	 */
	private void reFreshData() {
		if(mMsgInfos != null && mMsgInfos.size() > 0) {
			mMsgInfos.clear();
			mAdapter.notifyDataSetChanged();
		}
		getData();
	}
	public void reFreshPosition(int position) {
		// Only indexes from 0 to size - 1 are accepted; for example, with 5 messages, 0 through 4
		// are updated and anything else is ignored. showUI then notifies the adapter and passes
		// the footer the unchanged mFooterLen.
		if(position >= 0 && position <= mMsgInfos.size()-1) {
			mMsgInfos.get(position).mReadNum = mMsgInfos.get(position).mReadNum + 1;
			showUI();
		}
	}
	
}
