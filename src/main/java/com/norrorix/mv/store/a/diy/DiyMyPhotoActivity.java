/*
 * Shows the user's photo groups as a vertical list, loaded page by page from a server. onCreate
 * sets up views and listeners, then getData posts a page request. The callback appends the parsed
 * groups to mPhotoInfos, and showUI either builds the adapter once or refreshes it. mIsLoaded
 * decides the starting row and whether the full-screen loader or the footer loader shows.
 * mIsLoadFlags blocks a second request while one is running. Reaching the bottom while the footer
 * is visible fetches the next page, and oneGroupPhotoFilter appends a single group from outside.
 */
package com.norrorix.mv.store.a.diy;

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
import com.norrorix.mv.store.adapter.diy.MyPhotoAdapter;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.dialog.user.CreateGroupPhotoDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupPhotoFilter;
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

public class DiyMyPhotoActivity extends Activity implements View.OnClickListener,OneGroupPhotoFilter, RecyclerScrollListener.ScrollCustomFilter{
	/**
	 * Adding the creation time makes each instance's tag distinct, so onDestroy cancels only the
	 * requests this screen started.
	 */
	private final String mTAG = DiyMyPhotoActivity.class.getSimpleName()+System.currentTimeMillis();
	private RelativeLayout mBack_View, mOperate_View, mLoadIng_View, mLoad_View;
	private TextView mTitle_Text, mOperate_Text, mLoadMore_Text;
	private RecyclerViewAdapter mAdapter;
	private RecyclerView mRecycler_View;
	private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<>();
	private ImageView mReload_Img;
    /**
     * mIsLoaded turns true only after the first page parses with a non-negative result.
     * mIsLoadFlags is true from the moment getData starts a request until onAfter clears it.
     */
    private boolean mIsLoaded = false, mIsLoadFlags = false;
    private View mFooter_View;
    /**
     * Static and set in getIntentData, so it holds the most recently created instance; the
     * callbacks check it for null or finishing before touching views.
     */
    private static DiyMyPhotoActivity mIntance;
	private LayoutInflater mInflater;
    /**
     * mFooterLen keeps the value returned by the parser for the latest page; together with
     * mFooterHeight it is passed to Util.isShowFooterView on every showUI.
     */
    private int mFooterLen, mFooterHeight;
    private AnimationDrawable mFooterAnimationDrawable, mAnimationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // A screen rebuilt from saved state sends its request here too.
        getData();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Util.hideSoftInputView(mIntance);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

    /**
     * No intent is read here. It must run before initUI, which uses mInflater; the footer height
     * is 60dp converted to pixels for this screen's density.
     */
    private void getIntentData() {
        mIntance = this;
        mInflater = LayoutInflater.from(this);
        mFooterHeight = Util.dip2px(mIntance, 60);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);

        mOperate_View.setVisibility(View.VISIBLE);
        mTitle_Text.setText(R.string.jm_my_chapter_str);
        mOperate_Text.setText(R.string.jm_create_new_str);

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

        //底部加载布局
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView mFooter_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // The footer image's drawable must be an AnimationDrawable, or this cast throws.
        mFooterAnimationDrawable = (AnimationDrawable) mFooter_Img.getDrawable();

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        ImageView mLoad_Img = (ImageView) findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // RecyclerScrollListener calls this activity's onScrolledToBottom, which drives paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * Only one request runs at a time, because a call made while mIsLoadFlags is true does
     * nothing. The flag is reset only in onAfter.
     */
    private void getData() {
        if(!mIsLoadFlags){
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(mIntance);
            // The first page starts at row 0; after that the current count is used. For example,
            // with 20 groups loaded, startrow is 20 and querynum 20.
            map.put("startrow", String.valueOf(mIsLoaded ? mPhotoInfos.size() : 0));
            map.put("querynum", String.valueOf(20));
            OkHttpUtils.post().url("http://it.example:8080/jmtravel/json/queryuserimgtypes").params(map).tag(mTAG).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // Before the first load the full-screen loader shows and the reload
                            // button hides. On later pages the footer text is swapped for its
                            // spinner.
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
                        public void onError(Call call, Exception e) {
                            // The activity may have finished while the request was in flight, so
                            // UI work is skipped then.
                            if(mIntance == null || mIntance.isFinishing())
                                return;
                            Util.toastDialogMessage(mIntance, e.toString());
                            System.out.println("OkHttpInterUtil.start() "+e.toString());
                            // Only a first-page failure shows the reload button; later pages keep
                            // the list and get their footer text back in onAfter.
                            if(!mIsLoaded){
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResponse(String json) {
                            if(mIntance == null || mIntance.isFinishing())
                                return;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                int code = jsonObject.getInt("code");
                                // Code 0 only shows the server's msg; any other code is treated as
                                // success and must carry a data array.
                                if (code == 0) {
                                    Util.toastMessage(mIntance, jsonObject.getString("msg"));
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    mFooterLen = JsonDataUtil.getIntance().jsonQueryGroupPhotos(mIntance, jsonArray, mPhotoInfos);
                                    if(!mIsLoaded){
                                        // A negative result on the first page shows the reload
                                        // button and skips showUI; mIsLoaded stays false, so a
                                        // retry asks from row 0 again.
                                        if(mFooterLen < 0){
                                            mReload_Img.setVisibility(View.VISIBLE);
                                            return;
                                        }else{
                                            mIsLoaded = true;
                                        }
                                    }
                                    showUI();
                                }
                            } catch (JSONException e) {
                                System.out.println("UserGroupListActivity.getData()"+e.toString());
                            }
                        }

                        @Override
                        public void onAfter() {
                            // The flag and both loaders are reset here, whatever the request's
                            // outcome.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.GONE);
                            if(mAnimationDrawable.isRunning()){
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
     * The first call sets the layout manager, wraps MyPhotoAdapter in RecyclerViewAdapter and
     * attaches the footer. Later calls only notify, because the adapter reads mPhotoInfos, which
     * the parser filled in place.
     */
    private void showUI() {
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            mRecycler_View.setLayoutManager(new LinearLayoutManager(mIntance));
            mAdapter = new RecyclerViewAdapter(new MyPhotoAdapter(mIntance, mRecycler_View, mPhotoInfos,0));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View,mFooter_View);
        }
    }

    @Override
	public void onClick(View v) {
		// Clicks for which Util.isFastDoubleClick returns true are ignored.
		if(!Util.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    // This activity is passed as the OneGroupPhotoFilter, along with the arguments
                    // 0 and 2.
                    new CreateGroupPhotoDialog(mIntance, this, 0, 2);
                    break;
                case R.id.reload_img:
                    // mIsLoaded is still false here, so the retry reloads the first page with the
                    // full-screen loader.
                    getData();
                    break;
            }
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(mIntance);
	}
	
	@Override
	public void oneGroupPhotoFilter(GroupPhotoInfo photoInfo){
		// The group goes to the end of the list. Before the adapter exists it only waits in
		// mPhotoInfos until showUI builds the adapter.
		mPhotoInfos.add(photoInfo);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
	}

    @Override
    public void onScrolledToBottom() {
        // Footer visibility, set by Util.isShowFooterView, acts as the signal that more pages may
        // exist.
        if(mFooter_View.getVisibility() == View.VISIBLE){
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {

    }
}
