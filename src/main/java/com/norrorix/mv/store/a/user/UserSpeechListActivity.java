/*
 * Shows a paged list of speech posts, either the whole group's (GROUPSPEECH) or only the logged-in
 * user's (USERSPEECH), chosen by the "fromType" extra. onCreate reads ids and views, then getData
 * posts a paged request whose callbacks switch the loading indicators, parse the reply into
 * mSpeechInfos and call showUI to build or refresh the RecyclerView. Scrolling to the bottom while
 * the footer is visible asks for the next page. A stored "SpeechMessage" flag seen in onResume
 * clears the list and reloads it. Other screens reach the live instance through getmIntance to
 * update or remove single items.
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
import com.norrorix.mv.store.adapter.user.GroupSpeechAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.SpeechInfo;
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

/**
 * 圈子列表类
 */
public class UserSpeechListActivity extends Activity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter {

    /**
     * Set in getIntentData to the activity being created, so it points at the latest instance;
     * response callbacks check isFinishing on it before touching views.
     */
    private static UserSpeechListActivity mIntance;

    private LayoutInflater mInflater;

    private int mLoginId;
    private int mGroupId;

    private View mFooter_View;
    private RelativeLayout mLoadIng_View, mLoad_View;
    private TextView mLoadMore_Text, mBottom_Btn, mTitle_Text;
    private ImageView mReload_Img, mLight_View;

    private RecyclerView mRecycler_View;
    private RelativeLayout mBack_View;

    private RecyclerViewAdapter mAdapter;

    /**
     * Values of the "fromType" extra; they pick the title, whether the bottom button and light
     * view show, which endpoint is queried, and are passed on to the adapter.
     */
    private final int GROUPSPEECH = 0;
    private final int USERSPEECH = 1;

    private int mFromType;

    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
    private int mFooterHeight;
    private int mFooterLen;
    private ArrayList<SpeechInfo> mSpeechInfos = new ArrayList<>();
    /**
     * Request tag made distinct per instance by appending the creation time in milliseconds.
     */
    private final String mTAG = UserSpeechListActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * mIsLoaded becomes true once the first page parses with a non-negative count; from then on
     * paging offsets follow the list size and the footer spinner is used. mIsLoadFlags is true
     * while a request is running and is cleared in onAfter.
     */
    private boolean mIsLoaded = false;
    private boolean mIsLoadFlags = false;

    /**
     * Returns the last instance that ran onCreate, or null before any has.
     */
    public static UserSpeechListActivity getmIntance(){
        return UserSpeechListActivity.mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);

        getIntentData();
        initUI();
        addEventListener();

        // The list is not kept in saved state, so it is requested on every create.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // A stored value of 1 triggers a reload; writing 0 back afterwards makes each setting of
        // the flag cause only one refresh.
        if (SharedPreferenceUtil.getIntance().getIntegerData(this,"SpeechMessage",0)==1){
            reFreshData();
            SharedPreferenceUtil.getIntance().insertIntegerData(mIntance,"SpeechMessage",0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void getIntentData() {
        mIntance = this;
        // Without the extra the screen falls back to the group list.
        mFromType = getIntent().getIntExtra("fromType", GROUPSPEECH);
        mLoginId = Util.getLoginUserId(this);
        mGroupId = DiyInfo.getmGroupId(mIntance);
        mInflater = LayoutInflater.from(this);
        // 60dp in pixels, handed to Util.isShowFooterView together with mFooterLen.
        mFooterHeight = Util.dip2px(this,60);
    }

    private void initUI(){

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
        mLight_View = (ImageView) findViewById(R.id.light_view);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

        switch (mFromType) {
            case GROUPSPEECH:
                mTitle_Text.setText(R.string.jm_speaking_area_str);

                mBottom_Btn.setText(R.string.jm_speech_str);
                mBottom_Btn.setVisibility(View.VISIBLE);
                mLight_View.setVisibility(View.VISIBLE);
                break;
            case USERSPEECH:
                mTitle_Text.setText(R.string.jm_my_speech_str);

                mBottom_Btn.setVisibility(View.GONE);
                mLight_View.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // The footer and the activity layout both contain a view with id load_img, so the first
        // lookup runs on the inflated footer and the second on the activity, giving two separate
        // animations.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView loadImg = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable)loadImg.getDrawable();

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        loadImg = (ImageView) findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable)loadImg.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mBottom_Btn.setOnClickListener(this);
        // Scroll events come back to onScrolledToBottom, which drives paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mReload_Img.setOnClickListener(this);
    }

    private void getData() {
        // Calls made while a request is still running are ignored, so one page cannot be requested
        // twice.
        if (!mIsLoadFlags){
            mIsLoadFlags = true;
            String url = mFromType == GROUPSPEECH
                    ? "http://api.example:8080/jmtravel/json/querygrouptalks"
                    : "http://api.example:8080/jmtravel/json/querygrouptalksbyuserid";

            HashMap<String, String> map = Util.getMap(this);
            map.put("groupid", String.valueOf(mGroupId));
            map.put("userid", String.valueOf(mLoginId));
            // First load starts at row 0; later loads start at the number of items already held,
            // e.g. after two full pages of 20 the next request asks from row 40.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mSpeechInfos.size()));
            map.put("querynum", String.valueOf(20));
            OkHttpUtils.post().tag(mTAG).params(map).url(url).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {

                    // Until the first load succeeds, the full-screen load view and its animation
                    // show and the reload image is hidden; afterwards only the footer swaps its
                    // text for a spinner.
                    if (!mIsLoaded) {
                        mLoad_View.setVisibility(View.VISIBLE);
                        mReload_Img.setVisibility(View.GONE);
                        if (!mAnimationDrawable.isRunning()) {
                            mAnimationDrawable.start();
                        }
                    } else {
                        mLoadMore_Text.setVisibility(View.GONE);
                        mLoadIng_View.setVisibility(View.VISIBLE);
                        if (!mFooterAnimationDrawable.isRunning()) {
                            mFooterAnimationDrawable.start();
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (mIntance != null && !mIntance.isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Code 0 is treated as a failure whose message is toasted; any other
                            // code is parsed as data.
                            if (code == 0) {
                                Util.toastMessage(mIntance, jsonObject.getString("msg"));
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // jsonGroupTalks is given mSpeechInfos to fill and returns a count
                                // kept in mFooterLen, which showUI uses to decide the footer's
                                // visibility.
                                mFooterLen = JsonDataUtil.getIntance().jsonGroupTalks(mIntance, jsonArray, mSpeechInfos);

                                if (!mIsLoaded) {
                                    // A negative count on the first load leaves mIsLoaded false,
                                    // shows the reload image and skips showUI, so a retry starts
                                    // again from row 0.
                                    if (mFooterLen<0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    mIsLoaded = true;
                                }
                                showUI();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (mIntance != null && !mIntance.isFinishing()) {
                        Util.toastMessage(mIntance, e.toString());
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after success or failure: frees the request guard and returns both
                    // loading indicators to idle.
                    mIsLoadFlags = false;
                    mLoad_View.setVisibility(View.GONE);
                    mLoadMore_Text.setVisibility(View.VISIBLE);
                    mLoadIng_View.setVisibility(View.GONE);

                    if (mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                    if (mFooterAnimationDrawable.isRunning()) {
                        mFooterAnimationDrawable.stop();
                    }
                }
            });
        }
    }

    /**
     * The first call builds the adapter chain and attaches the footer; later calls only notify the
     * existing adapter, so the footer is added once. Footer visibility is updated on every call.
     */
    private void showUI(){
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // GroupSpeechAdapter is wrapped in RecyclerViewAdapter, the type
            // RecyclerViewUtils.addFooterView works with.
            GroupSpeechAdapter Adapter = new GroupSpeechAdapter(this, mRecycler_View, mSpeechInfos, mFromType);
            mAdapter = new RecyclerViewAdapter(Adapter);
            mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks for which Util.isFastDoubleClick returns true are dropped.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.bottom_btn:
                    Intent intent = new Intent(this, UserSpeechActivity.class);
                    // The mode is passed on under the key "mFromType".
                    intent.putExtra("mFromType", mFromType);
                    startActivity(intent);
                    Util.openActivity(this);
                    break;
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
        Util.closeActivity(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolledToBottom() {
        // The footer's visibility acts as the "more pages" marker: reaching the bottom loads the
        // next page only while it is shown.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    private void reFreshData() {
        // Clearing the list while mIsLoaded stays true makes the next offset 0 but shows the
        // footer spinner, not the full-screen one. Skipped for an empty list, where mAdapter may
        // still be null.
        if (mSpeechInfos != null && mSpeechInfos.size() > 0) {
            mSpeechInfos.clear();
            mAdapter.notifyDataSetChanged();
        }
        getData();
    }

    /**
     * Positions outside 0..size-1 are ignored, e.g. with 5 items position 5 does nothing;
     * otherwise the comment count is changed in place and showUI refreshes the list.
     */
    public void reFreshPosition(int position,int commentNum){
        if (position < 0 || position > (mSpeechInfos.size()-1))
            return;
        mSpeechInfos.get(position).mCommentNum = commentNum;
        showUI();
    }

    public void deleteRefresh(int position){
        if (position < 0 || position > (mSpeechInfos.size()-1))
            return;
        // The range check above keeps remove from throwing; the list then redraws through showUI.
        mSpeechInfos.remove(position);
        showUI();
    }
}
