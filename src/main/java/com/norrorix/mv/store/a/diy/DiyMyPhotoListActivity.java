/*
 * Shows the photos of one group in a 4-column staggered grid, split into sections by each photo's
 * mPhotoTime. Pages come from one of two endpoints, chosen by the mFromType extra. getDatas posts
 * a page request for the group passed in the intent. Its callback appends to mImageList, then
 * sortList renumbers sections across the whole list and calls showUI, which builds or refreshes
 * MyPhotoListAdapter. mIsLoaded picks the start row and the loader, and mIsLoadFlags keeps
 * requests from overlapping. The buttons open the edit screen or the image picker, and
 * refreshList, reachable through the static getIntance, clears the list and reloads from row 0.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MyPhotoListAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyMyPhotoListActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter{
    /**
     * The creation time makes the tag unique per instance, so onDestroy cancels only this screen's
     * requests.
     */
    private final String mTAG = DiyMyPhotoListActivity.class.getSimpleName()+System.currentTimeMillis();
    private RelativeLayout mBack_View, mOperate_View, mLoadIng_View, mLoad_View;
    private TextView mTitle_Text, mOperate_Text, mBottom_Btn, mLoadMore_Text;
    /**
     * Maps each distinct mPhotoTime to its section number, starting at 1. sortList rebuilds it,
     * and its size goes to the adapter.
     */
    private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private boolean mIsLoaded = false, mIsLoadFlags = false;
    private RecyclerView mRecycler_View;
    private RecyclerView.LayoutManager mHorManager;
    private ImageView mReload_Img;
    /**
     * Replaced in getIntentData by the intent's groupPhotoInfo. Its mName, mGroupTypeId and
     * mGroupId are read by initUI, getDatas and the click handlers.
     */
    private GroupPhotoInfo mPhotoInfos = new GroupPhotoInfo();
    private MyPhotoListAdapter mAdapter;
    private View mFooter_View;
    /**
     * mSection is the next section number to hand out. mFromType 0 selects the user endpoint and
     * any other value the group endpoint; it is also forwarded to the edit screen.
     */
    private int mFooterLen, mSection = 1, mFooterHeight, mFromType;
    private static DiyMyPhotoListActivity mIntance;
    private String mUrl = "";
    private LayoutInflater mInflater;
    private AnimationDrawable mFooterAnimationDrawable, mAnimationDrawable;

    /**
     * Returns the instance most recently set in getIntentData, or null before one has been
     * created.
     */
    public static DiyMyPhotoListActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
        getIntentData();
        initUI();
        addEventListener();
        getDatas();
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

    private void getIntentData() {
        mIntance = this;
        mFromType = getIntent().getIntExtra("mFromType",0);
        mPhotoInfos = (GroupPhotoInfo) getIntent().getSerializableExtra("groupPhotoInfo");
        mInflater = LayoutInflater.from(this);
        mFooterHeight = Util.dip2px(mIntance, 60);
        // Only mFromType == 0 picks queryuserimgsbytype; every other value picks
        // querygroupuserimgsbytype.
        mUrl = mFromType == 0 ? "http://it.example:8080/jmtravel/json/queryuserimgsbytype" : "http://it.example:8080/jmtravel/json/querygroupuserimgsbytype";
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_View.setVisibility(View.VISIBLE);
        mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);

        mTitle_Text.setText(mPhotoInfos.mName);
        mOperate_Text.setText(R.string.jm_manager_str);
        mBottom_Btn.setText(R.string.jm_upload_photo_str);

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

        mFooter_View = mInflater.inflate(R.layout.layout_load_more,null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView mFooter_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) mFooter_Img.getDrawable();

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        ImageView mLoad_Img = (ImageView) findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mBottom_Btn.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private void getDatas() {
        if(!mIsLoadFlags){
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(mIntance);
            // The first page starts at row 0; later pages start at the current image count. For
            // example, with 40 images loaded, startrow is 40 and querynum 20.
            map.put("startrow", String.valueOf(mIsLoaded ? mImageList.size() : 0));
            map.put("querynum", String.valueOf(20));
            // Both type and groupid are sent whichever endpoint mUrl points at.
            map.put("type",String.valueOf(mPhotoInfos.mGroupTypeId));
            map.put("groupid",String.valueOf(mPhotoInfos.mGroupId));
            OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // Before the first load the full-screen loader shows; later pages show the
                    // footer spinner instead.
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
                    // UI work is skipped if the activity has finished while the request ran.
                    if(mIntance == null || mIntance.isFinishing())
                        return;
                    Util.toastDialogMessage(mIntance,e.toString());
                    // Only a first-page failure offers the reload button.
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
                        // Code 0 shows the server's msg; any other code must carry a data array.
                        if (code == 0) {
                            Util.toastMessage(mIntance, jsonObject.getString("msg"));
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The parser appends into mImageList, and its return value is kept for
                            // the footer decision and the first-page check.
                            mFooterLen = JsonDataUtil.getIntance().jsonImageList(mIntance, jsonArray, mImageList);
                            if(!mIsLoaded){
                                // A negative first-page result shows the reload button and skips
                                // sortList; mIsLoaded stays false, so a retry starts at row 0.
                                if(mFooterLen < 0){
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    return;
                                }else{
                                    mIsLoaded = true;
                                }
                            }
                            // The whole list is renumbered rather than just the new page, because
                            // new rows may share an mPhotoTime with earlier ones. showUI is
                            // reached through sortList.
                            sortList();
                        }
                    } catch (JSONException e) {
                        System.out.println("UserGroupListActivity.getData()"+e.toString());
                    }
                }

                @Override
                public void onAfter() {
                    // The flag and both loaders are reset here on every outcome.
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
     * Numbers are assigned in list order at first sight of each time. For example, times A, A, B,
     * A get sections 1, 1, 2, 1, the map ends with size 2, and mSection ends at 3. An empty list
     * never calls showUI, so the adapter and footer stay as they were.
     */
    private void sortList() {
        if(mSectionMap != null){
            mSectionMap.clear();
        }
        mSection = 1;
        ListIterator<ImageInfo> it = mImageList.listIterator();
        while (it.hasNext()) {
            ImageInfo imageInfo = it.next();
            String ym = imageInfo.mPhotoTime;
            if (!mSectionMap.containsKey(ym)) {
                imageInfo.mSection = mSection;
                mSectionMap.put(ym, mSection);
                mSection++;
            } else {
                imageInfo.mSection = mSectionMap.get(ym);
            }
            // showUI runs once, on the last element, after every section number is set.
            if (!it.hasNext()) {
                showUI();
            }
        }
    }

    private void showUI() {
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        if(mAdapter!=null){
            // An existing adapter gets the new section count before it is notified, since
            // renumbering may have added sections.
            mAdapter.remHeadCount(mSectionMap.size());
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter = new MyPhotoListAdapter(mIntance, mRecycler_View, mImageList, mSectionMap.size());
            // Four spans in a vertical layout; SpanSizeLookup2 receives the adapter and that same
            // count of 4.
            mHorManager = new ExStaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) mHorManager).setSpanSizeLookup(new SpanSizeLookup2(mAdapter,4));
            mRecycler_View.setAdapter(mAdapter);
            mRecycler_View.setLayoutManager(mHorManager);
            // The footer is attached only when the adapter is first built; later pages just change
            // its visibility.
            RecyclerViewUtils.addFooterView2(mRecycler_View,mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {
        if(!Util.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_img:
                    getDatas();
                    break;
                case R.id.operate_view:
                    // Passes the same group and mFromType on to the edit screen.
                    Intent intentE = new Intent(mIntance, DiyPhotoEditActivity.class);
                    intentE.putExtra("groupPhotoInfo", mPhotoInfos);
                    intentE.putExtra("mFromType",mFromType);
                    startActivity(intentE);
                    Util.openActivity(mIntance);
                    break;
                case R.id.bottom_btn:
                    // Stores the group's type id under UploadImageTypeId and sets DiyInfo's switch
                    // type to 8 before opening ImageCategoryActivity.
                    SharedPreferenceUtil.getIntance().insertIntegerData(mIntance, "UploadImageTypeId", mPhotoInfos.mGroupTypeId);
                    Intent intentIC = new Intent(mIntance, ImageCategoryActivity.class);
                    DiyInfo.setmSwitchType(mIntance,8);
                    startActivity(intentIC);
                    Util.openActivity(mIntance);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(mIntance);
    }

    @Override
    public void onScrolledToBottom() {
        // Footer visibility, set from mFooterLen, gates paging; mIsLoadFlags inside getDatas drops
        // calls made while a request is running.
        if(mFooter_View.getVisibility() == View.VISIBLE){
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {

    }

    /**
     * Clears the list and drops the adapter, also from the list view, which would otherwise lay out
     * the emptied list; the next showUI builds a new one. mIsLoaded stays true, so the reload asks
     * from row 0 without the full-screen loader. If a request is running, getDatas does nothing.
     */
    public void refreshList(){
        if(mImageList != null && mImageList.size() > 0){
            mImageList.clear();
        }
        if(mAdapter != null){
            mAdapter.reSetIndex();
            mAdapter = null;
            mRecycler_View.setAdapter(null);
        }
        getDatas();
    }
}
