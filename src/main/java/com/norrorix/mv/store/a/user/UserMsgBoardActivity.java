/*
 * Shows a paged message board for one user: it reads the target user id (defaulting to the
 * logged-in user), sets up the header, bottom button and a list with a load-more footer, then
 * posts a query for the first 20 messages. Each response is parsed into the shared mSpeechInfos
 * list. On first success showUI builds the adapter and attaches the footer; after that it only
 * notifies the adapter. Scrolling to rest with the footer on screen asks for the next page,
 * starting at the current list size. Other screens reach the live instance through the static
 * getIntance to bump read counts and to append or remove messages.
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
import com.norrorix.mv.store.adapter.user.MssageBoardAdapter;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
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
 * 用户个人留言板
 */
public class UserMsgBoardActivity extends Activity implements View.OnClickListener {


    /**
     * Request tag for this screen's calls; the millisecond suffix gives each created instance its
     * own tag.
     */
    private final String mTAG = UserMsgBoardActivity.class.getSimpleName()
            + System.currentTimeMillis();


    /**
     * Set in getIntentData to the most recently created instance; it stays null until the first
     * onCreate runs.
     */
    public static UserMsgBoardActivity mIntance;

    private LayoutInflater mInflater;

    //获得当前activity
    public static UserMsgBoardActivity getIntance() {
        return mIntance;
    }

    /**
     * The logged-in user's id; it serves as the board owner when the intent carries no "mUserId"
     * extra.
     */
    private int mLoginId;
    private int mUserId;

    private ImageView mReload_Img;
    private ImageView mLight_View;

    private RelativeLayout mBack_View;

    private TextView mTitle_Text;
    private TextView mBottom_Btn;
    private TextView mLoadMore_Text;

    private RelativeLayout mLoad_View;
    private RelativeLayout mLoadIng_View;

    private AnimationDrawable mAnimationDrawable;

    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;
    private View mFooter_View;

    private AnimationDrawable mFooterAnimationDrawable;
    /**
     * Value returned by jsonMsgBoardInfo for the latest page; on the first load a negative value
     * counts as failure, and showUI passes it to Util.isShowFooterView to decide the footer's
     * display.
     */
    private int mFooterLen;
    /**
     * Footer height in pixels, converted from 60dp in getIntentData.
     */
    private int mFooterHeight;

    /**
     * Backing list handed by reference to MssageBoardAdapter, so any change here followed by
     * showUI appears on screen.
     */
    private ArrayList<MsgBoardInfo> mSpeechInfos = new ArrayList<MsgBoardInfo>();

    /**
     * Becomes true only after the first page parses successfully; it picks the startrow (0 or the
     * list size) and whether progress shows full-screen or in the footer.
     */
    private boolean mIsLoaded = false;
    /**
     * In-flight guard: set when a request starts and cleared in onAfter, so only one query runs at
     * a time.
     */
    private boolean mIsLoadFlags = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);

        // Must run before initUI, which inflates the footer with the mInflater set here.
        getIntentData();
        initUI();//初始化UI
        addEventListener();//添加事件监听
        // Data is fetched on every creation, including when the activity is recreated from saved
        // state.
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
        Util.hideSoftInputView2(this);
    }

    //获取intent传递的数据
    private void getIntentData() {
        mIntance = this;
        mInflater = LayoutInflater.from(mIntance);
        mLoginId = Util.getLoginUserId(mIntance);
        // For example, on a screen with density 2.0 this gives 120 pixels.
        mFooterHeight = Util.dip2px(this, 60);
        mUserId = getIntent().getIntExtra("mUserId", mLoginId);//获取用户id
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_message_board_str);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent; showUI attaches it to the list through
        // RecyclerViewUtils.addFooterView when the adapter is first built.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        // The footer and the page each have their own load_img view, so there are two separate
        // animations, one per loading indicator.
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
        mBottom_Btn.setText(R.string.jm_send_speech_str);

        mLight_View = (ImageView) findViewById(R.id.light_view);

        // The send button and the light view start hidden in the shared layout, so this screen
        // turns them on.
        mBottom_Btn.setVisibility(View.VISIBLE);
        mLight_View.setVisibility(View.VISIBLE);
    }

    //添加事件监听
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mBottom_Btn.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mRecycler_View.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging fires only after the first page has loaded and while the footer is
                // visible; repeated triggers during a request are dropped by the guard in getData.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mIsLoaded && mFooter_View.isShown()) {
                    getData();
                }
            }
        });
    }

    //获取网络数据
    private void getData() {
        // If a request is already running the call does nothing, so taps and scrolls cannot stack
        // duplicate page requests.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;

            HashMap<String, String> map = Util.getMap(mIntance);
            map.put("userid", String.valueOf(mUserId));
            // Example: with 20 messages loaded, startrow is 20 and querynum 20, so the next page
            // asks for rows 20 to 39; before the first success it always asks from row 0.
            map.put("startrow", String.valueOf(mIsLoaded ? mSpeechInfos.size() : 0));
            map.put("querynum", String.valueOf(20));
            OkHttpUtils
                    .post()
                    .url("http://api.example:8080/jmtravel/json/querymessages")
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {
                                 @Override
                                 public void onBefore(Request request) {
                                     // Before the first page, the full-screen loader replaces the
                                     // reload button; later pages show the spinner in the footer
                                     // instead.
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
                                 public void onAfter() {
                                     // Clears the guard and resets both indicators at once,
                                     // whichever one was shown.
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

                                 @Override
                                 public void onError(Call call, Exception e) {
                                     // UI work and toasts are skipped once the activity is
                                     // finishing; the reload button appears only if nothing has
                                     // loaded yet.
                                     if ((mIntance != null) && (!mIntance.isFinishing())) {
                                         if (!mIsLoaded) {
                                             mReload_Img.setVisibility(View.VISIBLE);
                                         }
                                         Util.toastMessage(mIntance, e.toString());
                                     }
                                 }

                                 @Override
                                 public void onResponse(String result) {
                                     if ((mIntance != null) && (!mIntance.isFinishing())) {
                                         try {
                                             JSONObject jsonObject = new JSONObject(result);
                                             int code = jsonObject.getInt("code");
                                             // A code of 0 is treated as a server-side failure and
                                             // its "msg" text is shown; any other code is read as
                                             // success with a "data" array.
                                             if (code == 0) {
                                                 if (!mIsLoaded) {
                                                     mReload_Img.setVisibility(View.VISIBLE);
                                                 }
                                                 Util.toastMessage(mIntance, jsonObject.getString("msg"));
                                             } else {

                                                 JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                 // Parsed messages are appended to mSpeechInfos, so
                                                 // later pages extend the same list.
                                                 mFooterLen = JsonDataUtil.getIntance().jsonMsgBoardInfo(mIntance, jsonArray, mSpeechInfos);

                                                 if (!mIsLoaded) {
                                                     // On the first page a negative result shows the
                                                     // reload button and returns before any adapter is
                                                     // built; later pages reach showUI whatever the
                                                     // result.
                                                     if (mFooterLen < 0) {
                                                         mReload_Img.setVisibility(View.VISIBLE);
                                                         return;
                                                     } else {
                                                         mIsLoaded = true;
                                                     }
                                                 }
                                                 showUI();
                                             }
                                         } catch (JSONException e) {
                                             if (!mIsLoaded) {
                                                 mReload_Img.setVisibility(View.VISIBLE);
                                             }
                                             Util.toastMessage(mIntance, e.toString());
                                         }
                                     }
                                 }
                             }
                    );
        }
    }

    private void showUI() {

        // Updates the footer's display before the list refreshes, based on the latest page result.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        // The first call wraps MssageBoardAdapter in RecyclerViewAdapter, sets a vertical linear
        // layout and adds the footer; later calls only notify the existing adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new MssageBoardAdapter(this, mRecycler_View, mSpeechInfos));
            mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_img:
                    // Retries the first page; mIsLoaded is still false here, so startrow is 0.
                    getData();
                    break;
                case R.id.bottom_btn:
                    Intent intent = new Intent(mIntance, UserMsgBoardEditActivity.class);
                    // Passes the same board owner so the edit screen posts to this user's board.
                    intent.putExtra("mUserId", mUserId);
                    startActivity(intent);
                    Util.openActivity(this);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through Util.closeActivity rather than the default back handling.
        Util.closeActivity(this);
    }

    /**
     * Raises the read count of the message at position by one and refreshes; positions outside 0
     * to size minus 1 are ignored.
     */
    public void reFresh(int position, int replay, int pageView) {
        if ((position >= 0) && (position <= mSpeechInfos.size() - 1)) {
            mSpeechInfos.get(position).mReadNum = mSpeechInfos.get(position).mReadNum + 1;
            showUI();
        }
    }

    /**
     * Appends the new message at the end of the list and refreshes the adapter.
     */
    public void addMessage(MsgBoardInfo msg) {
        mSpeechInfos.add(msg);
        showUI();
    }

    public void deleteMessage(int position) {
        // Out-of-range positions are ignored; otherwise the item is removed and the list is
        // refreshed.
        if ((position >= 0) && (position <= mSpeechInfos.size() - 1)) {
            mSpeechInfos.remove(position);
            showUI();
        }
    }
}
