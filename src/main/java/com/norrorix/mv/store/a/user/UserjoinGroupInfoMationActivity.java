/*
 * Shows the details of one group passed in the intent and checks, with two chained requests,
 * whether the logged-in user belongs to it. The first request (mThreadType 0) sends the user id;
 * its parsed result sets mIsJoin through setIsJoin. setIsJoin then switches to mThreadType 1 and
 * fetches the first nine members into mGroupInfo.mUserList, which a horizontal RecyclerView shows.
 * The bottom button opens the group home page for members or an apply dialog for others. Scrolling
 * fades in the title background, and the cover image is blurred into the page background.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.GroupInfoMationAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.dialog.user.AddGroupDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.user.BitMapToDrawable;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.scrollview.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户加入的群组基本信息界面
 * 
 */
public class UserjoinGroupInfoMationActivity extends Activity implements View.OnClickListener,MyScrollView.ScrollListener{

    /**
     * Title bar background whose alpha scrollOritention sets from the scroll offset; onResume and
     * onPause also reset it.
     */
    private RelativeLayout mTitlebg_View;

    private TextView mGroupId_Text, mSchool_Text, mDistrict_Text, mTime_Text, mTitle_View;

    private MyScrollView mScroll_View;

    private TextView mMember_Text, mBottom_View;

    private RecyclerView mRecycler_View;

    private LinearLayoutManager mManager;

    private GroupInfo mGroupInfo;

    private RecyclerViewAdapter mAdapter;

    private MyImageView mCover_Img;

    private ImageView mBackground_Img,mReload_Img;

    /**
     * Set in getIntentData; the request callbacks check it is non-null and not finishing before
     * touching views.
     */
    public static UserjoinGroupInfoMationActivity mIntance;

    private DisplayImageOptions mOptions;

    /**
     * Blurred page background, replaced each time a cover bitmap is blurred and recycled in
     * onDestroy.
     */
    private Bitmap mBitMap;

    /**
     * The timestamp makes the tag differ per instance, so cancelTag in onDestroy cancels only this
     * screen's requests.
     */
    private final String mTAG=UserjoinGroupInfoMationActivity.class.getSimpleName()+System.currentTimeMillis();

    private RelativeLayout mLoad_View,mBack_View;

    private AnimationDrawable mAnimationDrawable;

    private LinearLayout mSchoolMate_View;

    private View mHead_View;

    /**
     * mFooterLen holds the value returned by jsonQueryMembers; in the membership check a positive
     * value means joined.
     */
    private int mLoginId,mFooterLen;

    /**
     * Put into the greeting text of the apply dialog.
     */
    private String mUserName="";

    //scroll distance over which the title background fades in
    private int mHeadHight=0;

    //true while the member list request is running
    private boolean mIsLoadFlags=false;

    //is load over initial data
    private boolean mIsLoaded=false;

    //current user is join group
    private boolean mIsJoin=false;

    //0 query whether the user is a member, 1 query group members
    private int mThreadType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_infomation);
        getIntentData();
        initUI();
        addEventListener();
        if(savedInstanceState==null){
            mThreadType=0;
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in the foreground the head is transparent and the title background fully clear
        // until the next scroll callback recomputes its alpha.
        mHead_View.setBackgroundColor(getResources().getColor(R.color.transparents));
        mTitlebg_View.getBackground().setAlpha(0);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the head gets its solid title colour and the title background is fully
        // opaque.
        mHead_View.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
        mTitlebg_View.getBackground().setAlpha(255);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("mIsJoin",mIsJoin);
        outState.putSerializable("mGroupInfo",mGroupInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // No request is made here; the saved flag and group, including its member list, are
        // redrawn directly.
        mIsJoin = saved.getBoolean("mIsJoin");
        mGroupInfo= (GroupInfo) saved.getSerializable("mGroupInfo");
        showGroupUI();
        showBottomUI();
        showUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitMap != null) {
            mBitMap.recycle();
            mBitMap = null;
        }
        // Drops pending requests so their callbacks do not run for a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    private void getIntentData(){
        mIntance=this;
        mLoginId= Util.getLoginUserId(mIntance);
        mUserName= Util.getLoginUserName(this);
        mOptions= ImageLoadUtil.getIntance()
                .initImgOptinos(R.mipmap.ic_group_before_loading,true,
                        true,false, ImageScaleType.IN_SAMPLE_INT,0);
        // 45dp in pixels, e.g. 90 px at density 2.0; used as the fade distance for the title.
        mHeadHight= Util.dip2px(this,45.0F);
        // Callers must pass a GroupInfo under this key; showGroupUI and getData dereference it
        // without a null check.
        mGroupInfo=(GroupInfo)getIntent().getSerializableExtra("mGroupInfo");
    }

    private void initUI(){
        mTitlebg_View=(RelativeLayout)findViewById(R.id.titlebg_view);
        mTitle_View=(TextView)findViewById(R.id.title_text);
        mBack_View=(RelativeLayout)findViewById(R.id.back_view);
        mHead_View=findViewById(R.id.head_view);
        mScroll_View=(MyScrollView)findViewById(R.id.scroll_view);
        mGroupId_Text=(TextView)findViewById(R.id.groupid_text);
        mDistrict_Text=(TextView)findViewById(R.id.district_text);
        mSchool_Text=(TextView)findViewById(R.id.school_text);
        mTime_Text=(TextView)findViewById(R.id.time_text);
        mBottom_View=(TextView)findViewById(R.id.bottom_view);
        mMember_Text=(TextView)findViewById(R.id.member_text);
        mCover_Img=(MyImageView)findViewById(R.id.cover_img);
        mBackground_Img=(ImageView)findViewById(R.id.background_img);
        mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
        mSchoolMate_View=(LinearLayout)findViewById(R.id.schoolmate_view);
        mLoad_View=(RelativeLayout)findViewById(R.id.load_view);
        mReload_Img=(ImageView)findViewById(R.id.reload_img);
        // The load_img drawable must be an AnimationDrawable, or this cast throws.
        mAnimationDrawable=(AnimationDrawable)((ImageView)findViewById(R.id.load_img)).getDrawable();
        showGroupUI();
    }

    private void addEventListener(){
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mBottom_View.setOnClickListener(this);
        mScroll_View.setScrollListener(this);
    }

    private void getData(){
        // Only the member request (type 1) sets this flag, so it only blocks a second member
        // request while one is running.
        if(!mIsLoadFlags){
            HashMap<String,String> map= Util.getMap(this);
            map.put("groupid",String.valueOf(mGroupInfo.mGroupId));
            if(mThreadType==0){
                map.put("userid",String.valueOf(mLoginId));
            }else{
                // Asks for the first page: start row 0, at most nine members.
                map.put("startow",String.valueOf(0));
                map.put("querynum",String.valueOf(9));
                mIsLoadFlags=true;
            }
            OkHttpUtils.post()
                    .params(map)
                    .tag(mTAG)
                    .url(mThreadType==0?"http://service.example:8080/travel/json/querygroupmemberbyuserid"
                            :"http://service.example:8080/travel/json/querygroupmembers")
                    .build()
                    .execute(new StringCallback(){

                        @Override
                        public void onBefore(Request request) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if(!mAnimationDrawable.isRunning()){
                                mAnimationDrawable.start();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            // The static instance is checked because the response can arrive after
                            // the screen is finishing.
                            if(UserjoinGroupInfoMationActivity.mIntance!=null&&!UserjoinGroupInfoMationActivity.mIntance.isFinishing()){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    int code=jsonObject.getInt("code");
                                    // On the member request, code 0 shows the server message and
                                    // parses no list; for the membership check, code 0 still goes
                                    // on to parse "data".
                                    if(code==0&&mThreadType==1){
                                        Util.toastMessage(mIntance,jsonObject.getString("msg"));
                                    }else{
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // jsonQueryMembers writes into mGroupInfo.mUserList and
                                        // returns a count used below.
                                        mFooterLen= JsonDataUtil.getIntance().jsonQueryMembers(mIntance,jsonArray,mGroupInfo.mUserList);
                                        if(mThreadType==0){
                                            // Chains straight into the member request from inside
                                            // this callback.
                                            setIsJoin(mFooterLen > 0);
                                        }else{
                                            mIsLoaded=true;
                                            if(!mIsLoaded){
                                                if(mFooterLen < 0){
                                                    mReload_Img.setVisibility(View.VISIBLE);
                                                    return;
                                                }else{
                                                    mIsLoaded=true;
                                                }
                                            }
                                            // Builds or refreshes the member list from
                                            // mGroupInfo.mUserList.
                                            showUI();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Bad JSON in the membership check counts as not joined and
                                    // still loads members; on the member request the exception
                                    // text is toasted.
                                    if(mThreadType==0){
                                        setIsJoin(false);
                                    }else{
                                        Util.toastMessage(mIntance,e.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if(UserjoinGroupInfoMationActivity.this!=null&&!UserjoinGroupInfoMationActivity.this.isFinishing()){
                                // The reload button is offered only while no member list has been
                                // shown yet.
                                if(!mIsLoaded){
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(UserjoinGroupInfoMationActivity.this,e.toString());
                                // A failed membership check counts as not joined and still goes
                                // on to load the members.
                                if(mThreadType==0){
                                    setIsJoin(false);
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Reads mThreadType when it runs; only in type 1 does it clear the
                            // busy flag and hide and stop the loading animation.
                            if(mThreadType==1){
                                mIsLoadFlags = false;
                                mLoad_View.setVisibility(View.GONE);
                                if(mAnimationDrawable.isRunning()){
                                    mAnimationDrawable.stop();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * mThreadType must be 1 before getData so the next request is the member list.
     */
    private void setIsJoin(boolean result){
        mIsJoin=result;
        mThreadType=1;
        // The membership check also parsed into this list, so it is emptied before the member list
        // is fetched.
        mGroupInfo.mUserList.clear();
        showBottomUI();
        getData();
    }

    private void showGroupUI(){
        // Loads the cover asynchronously; the listener blurs the loaded bitmap into the
        // background.
        ImageLoader.getInstance()
                .displayImage(mGroupInfo.mCoverImgPath, mCover_Img,mOptions,
                        new SimpleImageLoadingListenerImpl());
        // With no usable cover URL the placeholder image is blurred at once so the background is
        // not left empty.
        if(!Util.isAvailableImgUrl(mGroupInfo.mCoverImgPath)){
            mBitMap= BitMapToDrawable.BoxBlurFilter(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_group_before_loading));
            mBackground_Img.setImageBitmap(mBitMap);
        }
        mTitle_View.setText(mGroupInfo.mGroupName);
        mGroupId_Text.setText("群号码："+ mGroupInfo.mGroupId);
        mSchool_Text.setText(mGroupInfo.mSchoolName);
        mDistrict_Text.setText(mGroupInfo.mZone);
        mTime_Text.setText(mGroupInfo.mStartDate+" -- "+mGroupInfo.mEndDate);
        mMember_Text.setText(String.valueOf(mGroupInfo.mActivePerson)+"人");
        // Shows the schoolmate marker only when mIsAlumnaGroup is 1.
        mSchoolMate_View.setVisibility(mGroupInfo.mIsAlumnaGroup==1?View.VISIBLE:View.GONE);
    }

    private void showBottomUI(){
        mBottom_View.setText(mIsJoin?R.string.jm_into_the_group_str:R.string.jm_apply_group_str);
    }

    private void showUI(){
        // The adapter holds mGroupInfo.mUserList, so later calls only need to notify it of
        // changes.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter = new RecyclerViewAdapter(new GroupInfoMationAdapter(mIntance,mRecycler_View,
                    mGroupInfo.mUserList));
            mRecycler_View.setAdapter(mAdapter);
            mManager=new LinearLayoutManager(mIntance);
            // Members scroll horizontally.
            mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler_View.setLayoutManager(mManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick rejects are ignored, so one tap cannot open two screens
        // or dialogs.
        if (!Util.isFastDoubleClick()){
            switch(v.getId()){
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_img:
                    // Retries from the current mThreadType, so a failed check reruns the check and
                    // a failed list reruns the list.
                    getData();
                    break;
                case R.id.bottom_view:
                    if(mIsJoin){
                        goToGroupHomePager();
                    }else{
                        // Non-members get the apply dialog for this group, prefilled with a
                        // greeting that holds the user name.
                        new AddGroupDialog(this,mGroupInfo.mGroupId,"我是  "+mUserName);
                    }
                    break;
            }
        }
    }

    private void goToGroupHomePager(){
        Intent intent=new Intent(this,UserGroupHomepagerActivity.class);
        // The home page reads the group under the key "groupInfo".
        intent.putExtra("groupInfo",mGroupInfo);
        startActivity(intent);
        Util.openActivity(mIntance);
    }

    @Override
    public void onBackPressed() {
        // Back, hardware or title bar, closes through Util.closeActivity instead of the default.
        Util.closeActivity(this);
    }

    @Override
    public void scrollOritention(int l, int t, int oldl, int oldt) {
        // Alpha grows linearly with the scroll offset t: with mHeadHight 90, t = 45 gives
        // 45*255/90 = 127; t of 90 or more gives 255, t of 0 or less gives 0.
        if(t>0&&t< mHeadHight){
            int alpha= (t*255)/ mHeadHight;
            mTitlebg_View.getBackground().setAlpha(alpha);
        }else if(t>= mHeadHight){
            mTitlebg_View.getBackground().setAlpha(255);
        }else{
            mTitlebg_View.getBackground().setAlpha(0);
        }
    }

    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap bitmap) {
            // Each loaded cover becomes the blurred page background and replaces mBitMap.
            mBitMap=BitMapToDrawable.BoxBlurFilter(bitmap);
            mBackground_Img.setImageBitmap(mBitMap);
        }
    }
}
