/*
 * Shows one message-board entry with its paged comment thread and lets the user reply to it or
 * delete it. onCreate reads the entry from the intent and fills the header. It then calls getData,
 * which posts a paged query, appends the parsed comments to mSpeechInfos and lets showUI build or
 * refresh the list. A reply is aimed through mCommentId, mToUserId and mParentCommentId, and
 * onLayoutChange uses the keyboard opening or closing to set up or reset the editor. mIsLoadFlags
 * is shared by loading and sending, so only one request runs at a time.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.MsgBoardDetailAdapter;
import com.norrorix.mv.store.adapter.user.UserCommentAdapter;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.DeleteMsgBoardThread;
import com.norrorix.mv.store.utils.thread.user.UpdateMessageThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-留言板-留言详情
 */
public class UserMsgBoardDetailActivity extends Activity implements View.OnClickListener, UserCommentAdapter.OpenWriteCommentFilter, RecyclerScrollListener.ScrollCustomFilter,
        View.OnLayoutChangeListener, NoValueFilter, OneIntOneStringFilter {

    /**
     * Static handle set in getIntentData and returned by getIntance. The network callbacks check
     * it for null and isFinishing before they touch the UI, and it is passed to the worker threads
     * started here.
     */
    private static UserMsgBoardDetailActivity mIntance;
    /**
     * Tag attached to every request from this screen; the millisecond suffix makes it differ
     * between instances.
     */
    private final String mTAG = UserMsgBoardDetailActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Unsent drafts keyed by comment id. cleanAllMessage stores non-empty text here when the
     * editor resets, openWriteComment restores it, and a successful send deletes it.
     */
    private SparseArray<String> mComments = new SparseArray<>();

    private TextView mTitle_Text, mOperata_Text, mName_Text, mTime_Text, mContent_Text, mRepNum_Text, mPagerView_Text, mLoadMore_Text;
    private EditText mComment_Edit;
    private RelativeLayout mBack_View, mOperate_View, mLoadIng_View, mLoad_View;
    private LinearLayout mRepNum_View;
    private ImageView mUser_Img, mReload_Img;

    /**
     * mFooterHeight is 60dp in pixels and goes to Util.isShowFooterView. mLoginId is compared with
     * the entry's user ids to decide whether delete is offered. mPosition is the entry's index,
     * which is passed back to UserMsgBoardActivity.
     */
    private int mFooterHeight, mLoginId, mPosition;

    private LayoutInflater mInflater;
    private View mComment_View, mHeader_View, mFooter_View;

    private RecyclerView mRecycler_View;

    private RecyclerViewAdapter mAdapter;

    public static UserMsgBoardDetailActivity getIntance() {
        return mIntance;
    }

    private MsgBoardInfo mMBoardInfo = new MsgBoardInfo();

    private ArrayList<MsgBoardInfo> mSpeechInfos = new ArrayList<>();

    private String mCommentHint = "";

    /**
     * Default value for mComments.get, so a comment with no stored draft can be told apart from
     * one that has a draft.
     */
    private final String mNoValueFound = "mNoValueFound";

    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;

    /**
     * mIsLoaded turns true only after the first page parses with a non-negative count. From then
     * on the footer spinner replaces the full-screen loader, and startrow follows the list size.
     * mIsLoadFlags is true while a request is in flight.
     */
    private boolean mIsLoaded = false, mIsLoadFlags = false;

    /**
     * mFooterLen is the count returned by the JSON parser. showUI uses it to decide footer
     * visibility, and a negative value on the first load shows the reload button.
     */
    private int mCommentId, mToUserId, mParentCommentId, mFooterLen;

    /**
     * Keyboard threshold of one third of the screen height. On a 1920px screen it is 640, so the
     * input view's bottom must rise by more than 640px to count as the keyboard opening.
     */
    private int mKeyHeight;

    /**
     * True while the editor is open for writing. It makes the back key hide the keyboard instead
     * of leaving the screen.
     */
    private boolean mIsWriteComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        getIntentData();
        initUI();
        addEventListener();
        // The first page request starts before the view-count update below.
        getData();
        // The update thread starts only on a fresh create, so a recreated activity does not run it
        // a second time.
        if (savedInstanceState == null) {
            mHandler.sendEmptyMessage(1);
        }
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

    private void getIntentData() {
        // Assigned first because the Util calls below and all later callbacks use mIntance.
        mIntance = this;
        mLoginId = Util.getLoginUserId(mIntance);
        mPosition = getIntent().getIntExtra("mPosition", 0);
        // The entry extra is required: the next line reads mUserId from it. By default a reply
        // goes to the entry's author.
        mMBoardInfo = (MsgBoardInfo) getIntent().getSerializableExtra("mMsgBoardInfo");
        mToUserId = mMBoardInfo.mUserId;
        mFooterHeight = Util.dip2px(UserMsgBoardDetailActivity.this, 60f);
        mInflater = LayoutInflater.from(UserMsgBoardDetailActivity.this);
        mKeyHeight = Util.getScreenHeight(this) / 3;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperata_Text = (TextView) findViewById(R.id.operate_text);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mTitle_Text.setText(R.string.jm_details_str);
        mOperata_Text.setText(R.string.jm_delete_str);
        // Header and footer are inflated without a parent. showUI attaches them to the list once
        // the first page arrives.
        mHeader_View = mInflater.inflate(R.layout.head_msg_board_detail, null);
        mUser_Img = (ImageView) mHeader_View.findViewById(R.id.user_img);
        mName_Text = (TextView) mHeader_View.findViewById(R.id.name_text);
        mTime_Text = (TextView) mHeader_View.findViewById(R.id.time_text);
        mContent_Text = (TextView) mHeader_View.findViewById(R.id.content_text);
        mRepNum_Text = (TextView) mHeader_View.findViewById(R.id.repnum_text);
        mRepNum_View = (LinearLayout) mHeader_View.findViewById(R.id.repnum_view);
        mPagerView_Text = (TextView) mHeader_View.findViewById(R.id.pagerview_text);
        mComment_View = findViewById(R.id.input_view);
        mComment_Edit = (EditText) findViewById(R.id.comment_edit);
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        // The header is filled from the intent data alone, so it shows before any network
        // response.
        showHeadUI();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mUser_Img.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mComment_View.addOnLayoutChangeListener(this);
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        // On ACTION_UP the touch's y in the editor's own coordinates is compared with the editor's
        // top offset in its parent. A smaller y resets the editor. Returning false lets the
        // EditText still handle the touch normally.
        mComment_Edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mComment_Edit.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        cleanAllMessage();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Saves non-empty text under the current mCommentId, then aims the next reply at the entry
     * author at top level. The reset id of -1 means top-level drafts are stored under -1.
     */
    private void cleanAllMessage() {
        String content = mComment_Edit.getText().toString();
        if (!Util.isEmptyString(content)) {
            mComments.put(mCommentId, content);
        }
        mComment_Edit.setText("");
        mComment_Edit.setHint(R.string.jm_comment_str);
        mCommentId = -1;
        mToUserId = mMBoardInfo.mUserId;
        mParentCommentId = 0;
        mIsWriteComment = false;
    }

    /**
     * Does nothing while any request is in flight. startrow is 0 on the first load and the current
     * list size afterwards, with 20 rows per page. For example, once 40 comments are loaded the
     * next call sends startrow=40.
     */
    private void getData() {
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(mIntance);
            map.put("messageid", String.valueOf(mMBoardInfo.mSpeechId));
            map.put("startrow", String.valueOf(mIsLoaded ? mSpeechInfos.size() : 0));
            map.put("querynum", String.valueOf(20));
            OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querymessagecomments").params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // Before the first successful load the full-screen animation runs; after it,
                    // the footer's spinner replaces its "load more" text.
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
                    // Runs whatever the result: it clears the in-flight flag and hides both
                    // loaders.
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
                    if (mIntance != null && !mIntance.isFinishing()) {
                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(mIntance, e.toString());
                    }
                }

                @Override
                public void onResponse(String result) {
                    if (mIntance != null && !mIntance.isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code of 0 means failure: the server's msg is shown as a toast. Any
                            // other code is treated as data.
                            if (jsonObject.getInt("code") == 0) {
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(mIntance, jsonObject.getString("msg"));
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The parser appends into mSpeechInfos and returns a count, which
                                // is kept for the footer decision.
                                mFooterLen = JsonDataUtil.getIntance().jsonMsgBoardComentInfo(mIntance, jsonArray, mSpeechInfos);
                                if (!mIsLoaded) {
                                    // A negative count on the first load shows reload and leaves
                                    // mIsLoaded false. The retry then starts again at row 0, and
                                    // the list is never built.
                                    if (mFooterLen < 0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    mIsLoaded = true;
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
            });
        }
    }

    /**
     * Any message starts UpdateMessageThread with the current entry; onCreate sends one only on a
     * fresh create.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new UpdateMessageThread(UserMsgBoardDetailActivity.getIntance(), mMBoardInfo).start();
        }
    };

    private void showHeadUI() {
        ImageLoader.getInstance().displayImage(mMBoardInfo.mUserAvatarImgPath, mUser_Img);
        mName_Text.setText(mMBoardInfo.mUserName);
        mPagerView_Text.setText("浏览量：" + mMBoardInfo.mReadNum);
        mTime_Text.setText(DateUtil.chuliTime2(mMBoardInfo.mAddtime));
        mContent_Text.setText("  " + mMBoardInfo.mContent);
        // A reply count of zero hides the count block entirely.
        if (mMBoardInfo.mReplyNum == 0) {
            mRepNum_View.setVisibility(View.GONE);
        } else {
            mRepNum_View.setVisibility(View.VISIBLE);
            mRepNum_Text.setText("评论（" + mMBoardInfo.mReplyNum + "）");
        }
        // Delete is offered only when the logged-in user is the entry's author or its recipient.
        if (mMBoardInfo.mUserId == mLoginId || mMBoardInfo.mToUserId == mLoginId) {
            mOperate_View.setVisibility(View.VISIBLE);
        } else {
            mOperate_View.setVisibility(View.GONE);
        }
    }

    /**
     * The first call sets up the adapter, layout manager, header and footer; later calls only
     * notify the adapter. The footer's visibility is recomputed from mFooterLen every time.
     */
    private void showUI() {
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new MsgBoardDetailAdapter(this, this, this, mMBoardInfo.mUserId, mSpeechInfos));
            mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Enter key events are consumed on both down and up and never passed to the views. A send
        // happens only on ACTION_UP and only when the editor is not empty.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && !Util.isEmptyString(mComment_Edit.getText().toString())) {
                sendCommentContent();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick flags as rapid repeats are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    // Before leaving, the list screen is told to refresh the item at mPosition if
                    // that screen exists.
                    if (UserMsgBoardActivity.getIntance() != null) {
                        UserMsgBoardActivity.getIntance().reFresh(mPosition, 0, 0);
                    }
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    showDeleteDialog();
                    break;
                case R.id.reload_img:
                    getData();
                    break;
                case R.id.user_img:
                    Intent intent = new Intent(UserMsgBoardDetailActivity.this, UserMineHomepagerActivity.class);
                    intent.putExtra("userId", mMBoardInfo.mUserId);
                    startActivity(intent);
                    Util.openActivity(UserMsgBoardDetailActivity.this);
                    break;
            }
        }
    }

    /**
     * The confirm button starts DeleteMsgBoardThread with the entry's speech id and recipient id,
     * passing this activity as both of its first two arguments.
     */
    private void showDeleteDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.setMessage("确定删除该留言吗？");
        dialog.setNegativeButton(R.string.jm_wrong_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteMsgBoardThread(UserMsgBoardDetailActivity.getIntance(), UserMsgBoardDetailActivity.getIntance(), mMBoardInfo.mSpeechId, mMBoardInfo.mToUserId).start();
            }
        });
    }

    /**
     * Without a login a LoginDialog opens instead. Otherwise the reply is posted to the current
     * target, unless a page load is in flight, because mIsLoadFlags is shared with getData.
     */
    private void sendCommentContent() {
        if (!Util.isAlreadyLogin(this)) {
            new LoginDialog(this);
        } else {
            if (!mIsLoadFlags) {
                HashMap<String, String> map = Util.getMap(this);
                map.put("messageid", String.valueOf(mMBoardInfo.mSpeechId));
                map.put("touserid", String.valueOf(mToUserId));
                map.put("parentcommentid", String.valueOf(mParentCommentId));
                map.put("content", mComment_Edit.getText().toString());
                OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/insertmessagecomment").params(map).tag(mTAG).build().execute(new StringCallback() {
                    // Set by onResponse and read by onAfter, which runs the success steps only
                    // when the server returned a non-zero code.
                    private boolean mSuccess = false;

                    @Override
                    public void onBefore(Request request) {
                        mIsLoadFlags = true;
                    }

                    @Override
                    public void onAfter() {
                        Util.hideSoftInputView2(UserMsgBoardDetailActivity.this);
                        mIsLoadFlags = false;
                        if (!mSuccess) {
                            return;
                        }
                        // On success the draft is dropped, the list is cleared, and the count
                        // rises by one before reloading. Because mIsLoaded stays true, the reload
                        // sends startrow=0, which is the cleared size, and it uses the footer
                        // spinner.
                        mComments.delete(mCommentId);
                        mComment_Edit.setText("");
                        mSpeechInfos.clear();
                        changeRepNum(1);
                        showUI();
                        getData();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mIntance != null && !mIntance.isFinishing()) {
                            Util.toastMessage(mIntance, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                Util.toastMessage(mIntance, jsonObject.getString("msg"));
                            } else {
                                mSuccess = true;
                            }
                        } catch (JSONException e) {
                            Util.toastMessage(mIntance, e.toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void openWriteComment(int commentId, int toUserId, int parentCommentId, String commentHint) {
        mCommentId = commentId;
        mToUserId = toUserId;
        mParentCommentId = parentCommentId;
        mCommentHint = commentHint;
        openSoftInput(UserMsgBoardDetailActivity.this);
    }

    @Override
    public void closeComment() {
        Util.hideSoftInputView2(this);
    }

    /**
     * Restores any draft for mCommentId, or else empties the editor. The hint stays generic for a
     * top-level reply to the author and otherwise names the person being answered.
     */
    private void openWriteComment() {
        if (mComments.get(mCommentId, mNoValueFound).equals(mNoValueFound)) {
            mComment_Edit.setText("");
        } else {
            mComment_Edit.setText(mComments.get(mCommentId, mNoValueFound));
        }
        if (mToUserId == mMBoardInfo.mUserId && mParentCommentId == 0) {
            mComment_Edit.setHint(R.string.jm_comment_str);
        } else {
            mComment_Edit.setHint("回复 " + mCommentHint + ":");
        }
        mComment_Edit.requestFocus();
        mIsWriteComment = true;
    }

    /**
     * Toggles the soft keyboard from a Timer thread after 300 ms. Because it is a toggle, calling
     * it while the keyboard is already shown hides it.
     */
    public static void openSoftInput(final Activity acitivity) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) acitivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * The next page is requested only while the footer is visible, meaning the last parse allowed
     * more rows.
     */
    @Override
    public void onScrolledToBottom() {
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mIsWriteComment) {
        }
    }

    /**
     * With the editor open, back only hides the keyboard, and the layout change that follows
     * resets the editor. The method returns false in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsWriteComment) {
                    Util.hideSoftInputView2(this);
                } else {
                    onBackPressed();
                }
                break;
        }
        return false;
    }

    /**
     * Runs only when both bottoms are non-zero, which skips the first layout. With a threshold of
     * 640, a bottom moving from 1800 to 1000 (a change of 800) opens the editor, while any smaller
     * change, or a growth, resets it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom > 0 && bottom > 0) {
            if (oldBottom - bottom > mKeyHeight) {
                openWriteComment();
            } else {
                cleanAllMessage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 32973 and RESULT_OK is sent on as a local broadcast carrying
        // the request code, the result code and the data.
        if (requestCode == 32973) {
            if (requestCode == 32973 && resultCode == RESULT_OK) {
                Intent mIntent = new Intent("action.weiboCallback");
                mIntent.putExtra("requestCode", requestCode);
                mIntent.putExtra("resultCode", resultCode);
                mIntent.putExtra("data", data);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Callback from the comment list that lowers the reply count by one.
     */
    @Override
    public void noValueFilter() {
        changeRepNum(-1);
    }

    /**
     * Adds the delta to the stored count and redraws the label. For example, 3 plus 1 shows
     * "评论（4）", while reaching 0 hides the block.
     */
    private void changeRepNum(int res) {
        mMBoardInfo.mReplyNum = mMBoardInfo.mReplyNum + res;
        if (mMBoardInfo.mReplyNum == 0) {
            mRepNum_View.setVisibility(View.GONE);
        } else {
            mRepNum_View.setVisibility(View.VISIBLE);
            mRepNum_Text.setText("评论（" + mMBoardInfo.mReplyNum + "）");
        }
    }

    /**
     * Callback after a deletion: it tells the list screen to drop the entry at mPosition, then
     * closes this screen. Both arguments are ignored.
     */
    @Override
    public void oneIntOneString(int argument1, String argument2) {
        if (UserMsgBoardActivity.getIntance() != null) {
            UserMsgBoardActivity.getIntance().deleteMessage(mPosition);
        }
        onBackPressed();
    }
}
