/*
 * Shows the images of one chapter in a three-column grid and lets the user open, add or manage
 * them. The intent carries a serialized ChapterInfo and a delete flag. A chapter whose mGroupId is
 * 0 is loaded by a plain GET of its mS0Path; any other chapter is loaded by a POST to a group
 * endpoint keyed by the chapter id. Both paths share the loading view, its animation and the
 * reload image, append into mImageInfos, and call showUI, which creates the grid adapter once and
 * only notifies it after that. Other screens reach the open instance through getIntance to read
 * the chapter, reload it with reFresh, or replace an image's content with changeImageInfo.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.a.diy.ImageListDetailActivity;
import com.norrorix.mv.store.adapter.diy.ChapterImagesDetailAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterImageDetailsActivity extends Activity implements View.OnClickListener,
        OneIntFilter {

    /**
     * Per instance, unlike the static tag in the widget screen; only the group request is tagged
     * with it.
     */
    private final String mTAG = ChapterImageDetailsActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Set in getIntentData; the network callbacks use it as their context and check it before
     * touching views.
     */
    public static ChapterImageDetailsActivity mIntance;
    private RelativeLayout mBack_View;
    private RelativeLayout mOperate_View;
    private TextView mBottom_Btn;
    private TextView mTitle_Text;
    private TextView mOperate_Text;
    private ImageView mLight_View;
    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;
    private ChapterInfo mChapterInfo = new ChapterInfo();
    private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
    private GridLayoutManager mManager;
    private boolean mCanDel = false;
    /**
     * 1 when mGroupId is 0 and 0 otherwise; it picks the data source and controls whether the add
     * button and light view are shown.
     */
    private int mFromType;//作品来源

    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Checked at the start of getDatasFromGroup and reset to false when either request finishes.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Once true, later failures in the group path only show a toast and no longer reveal the
     * reload image.
     */
    private boolean mIsLoaded = false;//列表是否加载过数据
    /**
     * Result of jsonImageList; a negative value on the first group load is treated as failure.
     */
    private int mFooterLen;
    /**
     * 60000 ms, so 60 seconds, applied to connect, read and write only on the GET path.
     */
    private final int mMaxConnectTime = 60000;

    /**
     * ChapterInfo travels as a Serializable extra, and getIntentData reads it back under the same
     * key "mChapterInfo".
     */
    public static  void startActivity(Context context ,ChapterInfo mChapterInfo ,boolean canDel)
    {
        Intent intent = new Intent(context, ChapterImageDetailsActivity.class);
        intent.putExtra("mChapterInfo", mChapterInfo);
        intent.putExtra("mCanDel", canDel);
        context.startActivity(intent);
        Util.openActivity(context);
    }

    public static ChapterImageDetailsActivity getIntance(){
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
        getDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟数据
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟数据
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen rebinds the grid, so images added elsewhere or changed
        // through changeImageInfo are shown; if no data has loaded yet, this creates the adapter
        // over the current list.
        showUI();
    }

    private void getIntentData() {
        mIntance = this;
        mCanDel = getIntent().getBooleanExtra("mCanDel", false);
        // The intent must carry this extra, because the next line dereferences it.
        mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("mChapterInfo");
        mFromType = mChapterInfo.mGroupId == 0 ? 1 : 0 ;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mLight_View = (ImageView)findViewById(R.id.light_view);
        mTitle_Text.setText(mChapterInfo.mTitle);
        mBottom_Btn.setText(R.string.jm_add_photo_str);
        // The add button and light view are shown only for group chapters, where mFromType is 0.
        if(mFromType != 0){
            mBottom_Btn.setVisibility(View.GONE);
            mLight_View.setVisibility(View.GONE);
        }else{
            mBottom_Btn.setVisibility(View.VISIBLE);
            mLight_View.setVisibility(View.VISIBLE);
        }
        // Visibility is set only when deletion is allowed; otherwise the operate view keeps its
        // layout state.
        if (mCanDel) {
            mOperate_View.setVisibility(View.VISIBLE);
            mOperate_Text.setText(R.string.jm_manager_str);
        }
        //内容
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        //加载失败提示
        mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
        mReload_Img = (ImageView)findViewById(R.id.reload_img);
        //加载动画
        ImageView load_img = (ImageView) findViewById(R.id.load_img);
        // The load image's drawable must be an AnimationDrawable, or this cast throws.
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mBottom_Btn.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
    }

    private void getDatas() {
        if(mFromType == 1){
            getDatasFromUser();
        }else{
            getDatasFromGroup();
        }
    }

    private void getDatasFromUser() {
        // A plain GET of the chapter's own URL with 60-second timeouts; unlike the group path, it
        // has no in-progress check and no tag.
        OkHttpUtils.get().url(mChapterInfo.mS0Path).build().connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {
                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Img.setVisibility(View.GONE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            public void onAfter() {
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Skips view updates when no instance is open or the screen is finishing.
                if(mIntance == null || mIntance.isFinishing()){
                    return;
                }
                mReload_Img.setVisibility(View.VISIBLE);
                if (mAnimationDrawable.isRunning()){
                    mAnimationDrawable.stop();
                }
                Util.toastMessage(mIntance, e.toString());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The parser fills mImageInfos from the response object, using mChapterInfo
                    // for context, and the grid is then bound or refreshed.
                    JsonDataUtil.getIntance().jsonGetImages(mIntance, mImageInfos, mChapterInfo, jsonObject);
                    showUI();
                } catch (JSONException e) {
                    mReload_Img.setVisibility(View.VISIBLE);
                    Util.toastMessage(mIntance, e.toString());
                }
            }
        });
    }

    private void getDatasFromGroup(){
        // A request is skipped while this flag is set.
        if(mIsLoadFlags){
            return;
        }
        HashMap<String,String> map = Util.getMap(this);
        // The group endpoint receives the chapter id as "workid", added to the base parameters
        // from Util.getMap.
        map.put("workid",String.valueOf(mChapterInfo.mChapterId));
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querygroupuserimgsbyworkid").params(map).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {
                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Img.setVisibility(View.GONE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            public void onResponse(String response) {
                if(mIntance == null || mIntance.isFinishing()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    mFooterLen = JsonDataUtil.getIntance().jsonImageList(mIntance,jsonArray,mImageInfos);
                    // Only the first load can fail on a negative count: the reload image appears
                    // and showUI is skipped, and mIsLoaded stays false, so the next attempt is
                    // treated as a first load again.
                    if (mIsLoaded == false) {
                        if (mFooterLen < 0) {
                            mReload_Img.setVisibility(View.VISIBLE);
                            return;
                        }
                        mIsLoaded = true;
                    }
                    showUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After data has been shown once, a parse error leaves the grid as it is and
                    // only shows a toast.
                    if (!mIsLoaded) {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(mIntance, e.toString());
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                if(mIntance == null || mIntance.isFinishing()){
                    return;
                }
                if (!mIsLoaded) {
                    mReload_Img.setVisibility(View.VISIBLE);
                    if (mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                }
                Util.toastMessage(mIntance, e.toString());
            }


            @Override
            public void onAfter() {
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                }
            }
        });
    }

    private void showUI() {
        // The adapter holds mImageInfos itself, so later loads that change the list need only a
        // notify.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new ChapterImagesDetailAdapter(this, this, mRecycler_View ,mImageInfos));
            mManager = new GridLayoutManager(this, 3);
            mRecycler_View.setLayoutManager(mManager);
            mRecycler_View.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as too quick are ignored, so a double tap
        // cannot open a screen twice.
        if(Util.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view://删除操作
                DelateChapterImagesActivity.startActivity(mIntance,mChapterInfo);
                break;
            case R.id.bottom_btn:
                // The cap is 100 images; with 97 images, the picker is told it can add 3 more, out
                // of a maximum of 100.
                if(mImageInfos.size() >= 100){
                    Util.toastMessage(mIntance , "图片数量超出限制！");
                    return;
                }
                // Settings for the picker are placed in DiyInfo before launch; the numeric codes
                // 13 and 3 are passed as they stand.
                DiyInfo.setmSwitchType(this,13);
                Intent intent = new Intent(this, ImageCategoryActivity.class);
                DiyInfo.setmImgCanAddNum(100 - mImageInfos.size());
                DiyInfo.setmImgMaxNum(100);
                DiyInfo.setmAllImageCount(3,mImageInfos.size());
                // The current count is also saved in shared preferences under
                // "GroupChapterImgCount".
                SharedPreferenceUtil.getIntance().insertIntegerData(mIntance,"GroupChapterImgCount",mImageInfos.size());
                startActivity(intent);
                break;
            case R.id.reload_img:
                // Retry runs the source choice again, so it uses the same path as the first load.
                getDatas();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the image loader's memory cache before leaving; super.onBackPressed is not
        // called, and Util.closeActivity ends the screen.
        ImageLoader.getInstance().clearMemoryCache();
        Util.closeActivity(this);
    }

    @Override
    public void oneIntFilter(int i) {
        Intent intent = new Intent(mIntance, ImageListDetailActivity.class);
        // Passes the whole list, which needs ImageInfo to be serializable, together with the
        // tapped position, so the viewer opens on image i.
        intent.putExtra("mImageList", mImageInfos);
        intent.putExtra("mCurrentIndex", i);
        startActivity(intent);
        Util.openActivity(mIntance);
    }

    public ChapterInfo getChapterInfo(){
        return mChapterInfo;
    }

    /**
     * Requires mAdapter to exist, so showUI must have run before this is called. The list is
     * emptied and shown empty before the reload starts.
     */
    public void reFresh(){
        if(mImageInfos != null){
            mImageInfos.clear();
            mAdapter.notifyDataSetChanged();
            getDatas();
        }
    }

    public void changeImageInfo(int index , String url){
        // Only the upper bound is checked, so with 5 images, index 5 does nothing; the grid shows
        // the new content once it is next rebound, for example by showUI in onRestart.
        if(index <= mImageInfos.size() - 1){
            mImageInfos.get(index).mContent = url;
        }
    }
}
