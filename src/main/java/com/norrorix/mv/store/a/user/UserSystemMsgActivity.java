/*
 * Shows the logged-in user's system messages as a paged list. onCreate reads the group id, finds
 * the views and calls getData, which posts a paged request whose callbacks switch the loading
 * indicators, parse the reply into mMsgInfos and call showUI to build or refresh the RecyclerView.
 * Scrolling to the bottom while the footer is visible loads the next page, and the reload image
 * retries when the first load fails.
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
import com.norrorix.mv.store.adapter.user.SystemMsgAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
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
 * 个人中心--系统消息列表类
 */
public class UserSystemMsgActivity extends Activity implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter {
	
	private LayoutInflater mInflater;
	
	private View mFooter_View;
	private RelativeLayout mLoadIng_View,mLoad_View;
	private TextView mLoadMore_Text,mTitle_Text;
	private ImageView mReload_Img;
	
	private RecyclerView mRecycler_View;
	private RelativeLayout mBack_View;
	
	private RecyclerViewAdapter mAdapter;

	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private int mFooterHeight,mGroupId;
	private int mFooterLen;
	/**
	 * Holds every page received so far; its size is the offset of the next page.
	 */
	private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<>();
	private final String mTAG = UserSystemMsgActivity.class.getSimpleName()+System.currentTimeMillis();
	
	/**
	 * mIsLoaded becomes true after the first page parses with a non-negative count; mIsLoadFlags
	 * is true while a request is running and is cleared in onAfter.
	 */
	private boolean mIsLoaded = false;
	private boolean mIsLoadFlags = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bg);
		
		getIntentData();
		initUI();
		addEventListener();
		
		// Data is requested on every create, including when restoring from saved state.
		getData();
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
	}

	private void getIntentData(){
        // The login user id is not kept here; getData reads it again for each request.
        mGroupId = DiyInfo.getmGroupId(this);
		mInflater = LayoutInflater.from(this);
		mFooterHeight = Util.dip2px(this, 60);
    }
	
	private void initUI(){

        mBack_View = (RelativeLayout)findViewById(R.id.back_view);
        
        mTitle_Text = (TextView)findViewById(R.id.title_text);
        mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
		
        mTitle_Text.setText(R.string.jm_system_messages_str);

		mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
    	// Inflated without a parent; it is attached to the list in showUI.
    	mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
    	mLoadMore_Text = (TextView)mFooter_View.findViewById(R.id.loadmore_text);
    	mLoadIng_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
    	ImageView loadImg = (ImageView)mFooter_View.findViewById(R.id.load_img);
		mFooterAnimationDrawable = (AnimationDrawable)loadImg.getDrawable();
		
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		mReload_Img = (ImageView)findViewById(R.id.reload_img);
		// Same id as the footer's image, but looked up in the activity layout, so this is the
		// full-screen animation.
		loadImg = (ImageView)findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable)loadImg.getDrawable();
	}
	
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}
	
	private void getData(){

        // Calls made while a request is running are ignored.
        if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			// First load asks from row 0; later ones from the item count, e.g. with 20 messages
			// held the next page starts at row 20, asking for up to 20 more.
			map.put("startrow",String.valueOf(mIsLoaded?mMsgInfos.size():0));
			map.put("querynum",String.valueOf(20));
			map.put("groupid",String.valueOf(mGroupId));
			map.put("userid",String.valueOf(Util.getLoginUserId(this)));
			OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryhandledrequestaddgroupbyuserid").params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {

					// Before the first success the full-screen load view animates; later loads
					// only swap the footer text for a spinner.
					if (!mIsLoaded){
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()){
							mAnimationDrawable.start();
						}
					} else {
						mLoadMore_Text.setVisibility(View.GONE);
						mLoadIng_View.setVisibility(View.VISIBLE);
						if (!mFooterAnimationDrawable.isRunning()){
							mFooterAnimationDrawable.start();
						}
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					if (UserSystemMsgActivity.this != null && !isFinishing()) {
						Util.toastDialogMessage(UserSystemMsgActivity.this, e.toString());

						// With nothing loaded yet the reload image is shown so the user can retry;
						// later failures leave the list as it is.
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onResponse(String response) {

					if (UserSystemMsgActivity.this != null && !isFinishing()) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// Code 0 carries a message to toast; any other code is parsed as data.
							if (code == 0) {
								Util.toastMessage(UserSystemMsgActivity.this, jsonObject.getString("msg"));
							} else {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// jsonMessageList is given mMsgInfos to fill and returns the count
								// that showUI uses to decide the footer's visibility.
								mFooterLen = JsonDataUtil.getIntance().jsonMessageList(UserSystemMsgActivity.this,jsonArray,mMsgInfos);

								if (!mIsLoaded) {
									// A negative count on the first load keeps mIsLoaded false,
									// shows the reload image and skips showUI.
									if (mFooterLen < 0) {
										mReload_Img.setVisibility(View.VISIBLE);
										return;
									}
									mIsLoaded = true;
								}
								showUI();
							}
						} catch (JSONException e) {
							// Parse errors are only printed; onAfter still resets the guard and
							// indicators.
							System.out.println("UserMessageActivity.getData()" + e.toString());
						}
					}
				}

				@Override
				public void onAfter() {
					// Runs after success or failure, freeing the request guard and stopping both
					// animations.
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
	
	private void showUI(){

		// Footer visibility is recomputed from the latest count on every call.
		Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);

		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		} else {

				// The adapter chain is built and the footer attached only on the first call; later
				// calls just notify mAdapter.
				mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
				SystemMsgAdapter messageAdapter = new SystemMsgAdapter(this, mMsgInfos);
				mAdapter = new RecyclerViewAdapter(messageAdapter);
				mRecycler_View.setAdapter(mAdapter);
				RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}
	
	@Override
	public void onClick(View v) {
        // Clicks for which Util.isFastDoubleClick returns true are dropped.
        if ( !Util.isFastDoubleClick() ){
        switch (v.getId()) {
        case R.id.back_view:
            onBackPressed();
            break;
        case R.id.reload_img:
            getData();
            break;
        }
        }
	}
	
	@Override
    public void onBackPressed() {
	    	// Replaces the default back handling; super is not called.
	    	Util.closeActivity(UserSystemMsgActivity.this);
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

	}

	@Override
	public void onScrolledToBottom() {

		// Only loads more while the footer is visible, which marks that further pages may exist.
		if (mFooter_View.getVisibility() == View.VISIBLE)
			getData();
	}
}
