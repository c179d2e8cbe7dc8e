/*
 * Lists members of a group in a vertical list, fetched in pages of 100 from one of two endpoints
 * chosen by the "type" argument. onActivityCreated marks the fragment prepared and visible, then
 * either calls getData at once or restores the list and goes through lazyLoad. getData posts the
 * request, and its callback appends to mUserInfos and calls showUI. Scrolling to the bottom while
 * the footer is visible asks for the next page.
 */
package com.norrorix.mv.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.MateListAdapter;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MateListFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter {

    private RecyclerView mRecycler_View;
    private ImageView mReload_Img;
    private RelativeLayout mLoadIng_View, mLoad_View;
    private RecyclerViewAdapter mAdapter;

    private View mView;
    private LayoutInflater mInflater;
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private AnimationDrawable mFooterAnimationDrawable,mAnimationDrawable;

    private int mType, mFooterRowLen, mFooterHeight;
    private String mTAG = MateListFragment.class.getSimpleName()+System.currentTimeMillis();
    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
    private String mUrl = "";

    @Override
    protected void lazyLoad() {
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared){
            return;
        }
        // A non-null saved state means a restored list exists; it is shown once without a request
        // and then cleared.
        if(mSavedInstanceState != null){
            mSavedInstanceState = null;
            showUI();
        }else{
            getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(mView == null){
            mView = LayoutInflater.from(getContext()).inflate(R.layout.activity_normal_recyclerview_bg, container, false);
            ViewGroup group = (ViewGroup) mView.getParent();
            if (group != null) {
                group.removeView(mView);
            }
        }

        return mView;
    }

    private boolean mIsPrepared;
    private Bundle mSavedInstanceState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
        // This is set here so that the inherited visibility gate in lazyLoad passes during
        // restore.
        mIsVisible = true;
        mSavedInstanceState = savedInstanceState;
        // A fresh start requests at once. On restore the list is read under "mGroupInfos", and
        // lazyLoad redisplays it without a request, or requests it if none was kept.
        if(savedInstanceState == null){
            getData();
        }else{
            mUserInfos = (ArrayList<UserInfo>)  mSavedInstanceState.getSerializable("mGroupInfos");
            if(mUserInfos == null){
                mUserInfos = new ArrayList<>();
                mSavedInstanceState = null;
            }
            lazyLoad();
        }

    }

    private void getIntentData(){
        mInflater = LayoutInflater.from(getContext());
        mFooterHeight = Util.dip2px(getContext(), 60);
        // Requires arguments with "type"; 1 selects the desk-mates endpoint and any other value
        // selects the room-mates one.
        mType = getArguments().getInt("type");
        // Adding the type keeps request tags distinct between the desk and room instances.
        mTAG = mTAG+mType;
        mUrl = mType == mDeskFragment ?
                "http://server.example:8080/jmtravel/json/querygroupdeskmates" :
                "http://server.example:8080/jmtravel/json/querygrouproommates";
    }

    private void initUI(){
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
        ImageView img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable)img.getDrawable();

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) img.getDrawable();
    }

    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private boolean mIsLoadFlags, mIsLoaded;
    private final int mDeskFragment = 1, mRoomFragment = 2;
    private void getData(){

        // Prevents overlapping requests; onAfter clears the flag after each request.
        if(mIsLoadFlags){
            return;
        }
        mIsLoadFlags = true;

        //查询成员列表时:startow,querynum,userid
        HashMap<String,String> map = Util.getMap(getContext());
        // Before the first successful load the offset is 0; after that it is the current count, so
        // with 100 members held the next page starts at 100.
        map.put("startow",String.valueOf(mIsLoaded ? mUserInfos.size():0));
        map.put("querynum",String.valueOf(100));
        map.put("userid",String.valueOf(Util.getLoginUserId(getContext())));
        String url = mUrl;
        OkHttpUtils.post().url(url)
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // A first load uses the full-screen animation, and a load-more uses the
                        // footer animation instead.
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
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }
                        Util.toastDialogMessage(getActivity(), e.toString());
                        System.out.println("OkHttpInterUtil.start() " + e.toString());
                        // The reload image is shown only when nothing has been loaded yet;
                        // failures during load-more only show the message.
                        if(!mIsLoaded){
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // When the code is 0 only the message is shown, and the data array is
                            // not read.
                            if (code == 0) {
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The parser appends into mUserInfos and returns the value that
                                // showUI uses for the footer. A negative value on the first load
                                // shows the reload image and leaves mIsLoaded false.
                                mFooterRowLen = JsonDataUtil.getIntance().jsonQueryMembers(getActivity(), jsonArray, mUserInfos);
                                if (!mIsLoaded) {
                                    if(mFooterRowLen < 0){
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    mIsLoaded = true;
                                }
                                showUI();
                            }
                        } catch (JSONException e) {
                            System.out.println("UserGroupListActivity.getData()" + e.toString());
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs after every request, whatever its outcome, so that both animations
                        // stop and the next getData call can proceed.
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
                });
    }

    private void showUI(){
        Util.isShowFooterView(mFooter_View, mFooterRowLen, mFooterHeight);
        // The layout manager, wrapped adapter and footer are set up only on the first call; later
        // calls refresh the same list in place.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mRecycler_View.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new RecyclerViewAdapter(new MateListAdapter(getContext(), mRecycler_View, mUserInfos));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onScrolledToBottom() {
        // Load-more is tied to the footer being visible, which showUI controls through
        // mFooterRowLen.
        if(mFooter_View.getVisibility() == View.VISIBLE){
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

}
