/*
 * Runs a one-to-one chat screen between the logged-in user and the user passed in the intent.
 * History comes from InfoDao on a background MyThread, which loads into a copy of the list and
 * passes it to the handler; the handler prepends only the newly read messages to mMessageList on
 * the UI thread. A header row at the top of the ListView acts as a load-more trigger: it is shown
 * only when the last loaded count is a positive multiple of 15, and stopping a scroll on it starts
 * another load. Sent messages are appended locally first and then delivered by SendDataThread.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.msg.MessageHelper;
import com.norrorix.mv.store.msg.thread.SendDataThread;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MsgActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    public ArrayList<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
    public ChatMsgViewAdapter mAdapter;
    public EditText mMsg_Edit;
    public ListView mListView;

    public int mFuid, mLoginUid;
    public String mFuserName = "", mFavatarImgUrl = "", mMsgText = "";

    /**
     * True while a header-triggered load is running; set in onScrollStateChanged and cleared in
     * the handler, so further scroll stops start no second load until the first one has been
     * handled.
     */
    private boolean mLoadFlags;
    private View mHeadView;
    private Button mSend_Btn;

    private RelativeLayout mBack_View;

    private AnimationDrawable mAnimationDrawable;

    //头部刷新的Ui
    public int mHeadViewHeight, mLOAD_MORE, mScrollPos, mYCount, mScrollTop;

    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null once this screen has been
     * destroyed.
     */
    public static MsgActivity mIntance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qq);
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // A fresh start loads history from the database; after recreation the list comes back from
        // the bundle in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            new MyThread().start();
        }
    }

    public static MsgActivity getIntance() {
        return mIntance;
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
        ImageLoader.getInstance().clearMemoryCache();
        mIntance = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list, scroll position and offset, pre-load count and unsent draft are kept so a
        // recreated screen shows the same state without querying again.
        outState.putSerializable("mMessageList", mMessageList);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putInt("mYCount", mYCount);
        outState.putString("mMsgText", mMsg_Edit.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mMessageList = (ArrayList<MessageInfo>) savedInstanceState.getSerializable("mMessageList");
        mScrollPos = savedInstanceState.getInt("mScrollPos");
        mScrollTop = savedInstanceState.getInt("mScrollTop");
        mYCount = savedInstanceState.getInt("mYCount");
        mMsg_Edit.setText(savedInstanceState.getString("mMsgText"));
        // The adapter is created here because onCreate skipped the initial load thread, and it
        // must wrap the restored list object.
        showUI();
        showorhideheadLoadView(mMessageList.size());
        mListView.setSelectionFromTop(mScrollPos, mScrollTop);
    }

    private void getIntentData() {
        mLoginUid = Util.getLoginUserId(this);
        // A missing fuid becomes 0.
        mFuid = getIntent().getIntExtra("fuid", 0);
        mFuserName = Util.bigToName(getIntent().getStringExtra("fusername"), "用户");
        mFavatarImgUrl = getIntent().getStringExtra("favatarimgurl");
    }

    private void initUI() {
        mIntance = this;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(mFuserName);

        mMsg_Edit = (EditText) findViewById(R.id.comment_edittext);
        mSend_Btn = (Button) findViewById(R.id.comment_button);

        mListView = (ListView) findViewById(R.id.listView);

        // 大于0表示已经添加过头部，不能再添加
        if (mListView.getHeaderViewsCount() == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mHeadView = LayoutInflater.from(this).inflate(R.layout.jm_listview_headload_more_item, null);

            mAnimationDrawable = (AnimationDrawable) ((ImageView) mHeadView.findViewById(R.id.load_progressBar)).getDrawable();

            // 50 dp in pixels, e.g. 100 px at density 2.0; used both to collapse the header with
            // negative top padding and as the top offset after a load-more.
            mHeadViewHeight = (int) (50 * dm.density);
            mListView.addHeaderView(mHeadView);
            // Starts hidden until the first load reports how many messages it read.
            showorhideheadLoadView(0);
        }
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mSend_Btn.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int cont, int all) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Keeps the pixel offset of the first visible child so a rebuilt screen can return to the
        // same spot; with an empty list the previous offset is left as is.
        if (mMessageList.size() != 0) {
            View v = mListView.getChildAt(0);
            mScrollTop = (v == null) ? 0 : v.getTop();
        }

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // 停止滚动时，判断当前第一条要显示的view的索引，如果等于0 ，那么就是要显示最前面一条。
                mScrollPos = mListView.getFirstVisiblePosition();
                // Position 0 is the header row, so this fires only when scrolling stops with the
                // header in view and the header is currently shown.
                if (mScrollPos == 0 && mHeadView.getVisibility() == View.VISIBLE) {
                    // 然后在判断是否已经在加载了。
                    if (!mLoadFlags) {
                        // 然后再去加载数据
                        mLoadFlags = true;
                        mAnimationDrawable.start();
                        new MyThread().start();
                    }
                }
                break;
        }

    }

    private void showUI() {
        mAdapter = new ChatMsgViewAdapter(this, mListView, mMessageList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Example: 30 shows the header and switches later loads to the load-more path; 20 or 0 hides
     * it. Negative top padding equal to its height collapses the header so it takes no space.
     */
    private void showorhideheadLoadView(int len) {
        // 显示或者隐藏
        if (len == 0 || len % 15 != 0) {
            mHeadView.setVisibility(View.GONE);
            mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
        } else {
            mHeadView.setVisibility(View.VISIBLE);
            mHeadView.setPadding(0, 0, 0, 0);
            // Never set back to 0 in this class, so once the header has been shown every later
            // load waits 500 ms and takes the keep-position branch in the handler.
            mLOAD_MORE = 1;
        }
    }

    @Override
    public void onClick(View view) {
        // Drops a click that follows another too quickly.
        if (Util.isFastDoubleClick()) {
            return;
        }

        CommonHelper.getIntance().hideSoftInputView(MsgActivity.this);
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.comment_button:
                // 发送消息
                if (!UpdateUserInfoDialog.getIntance().checkInfo(this)) {
                    UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                    return;
                }

                mMsgText = mMsg_Edit.getText().toString();
                if (mMsgText.length() == 0) {
                    Util.toastMessage(this, "请先填写消息内容");
                    return;
                }

                MessageInfo mMessageInfo = MessageHelper.getIntance().getSendMessageInfo(this, mFuid, mFuserName, mFavatarImgUrl, mMsgText, 0, 0);

                mMsg_Edit.setText("");
                mMsgText = "";
                // The message is shown right away, before SendDataThread has delivered it.
                mMessageList.add(mMessageInfo);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mMessageList.size() - 1);

                // 开启线程
                new SendDataThread(this, 2, mMessageInfo, null).start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the slide-out animation replaces the default one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Listview 头部的 线程加载数据。
     */
    private class MyThread extends Thread {
        // 建线程时（界面线程里）复制一份列表，后台只往这份里加载，列表本身只在界面线程里改
        private final ArrayList<MessageInfo> mLoadList = new ArrayList<MessageInfo>(mMessageList);

        @Override
        public void run() {
            // Only loads on the load-more path wait 500 ms before querying, letting the loading
            // animation run.
            if (mLOAD_MORE == 1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Recorded before the query so the handler can tell how many messages the DAO added.
            mYCount = mLoadList.size();

            // 加载数据
            InfoDao.getInstan(MsgActivity.this).getMsgList(MsgActivity.this, mLoginUid, mFuid, mLoadList);

            handler.obtainMessage(1, mLoadList).sendToTarget();
            super.run();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoadFlags = false;
            // 读出的几条在副本的最前面，加到列表前头
            ArrayList<MessageInfo> mLoadList = (ArrayList<MessageInfo>) msg.obj;
            // Example: the copy held 15, the DAO put 15 older ones in front, size is 30, so
            // subList(0, 15) is exactly the new batch to prepend.
            mMessageList.addAll(0, mLoadList.subList(0, mLoadList.size() - mYCount));
            // mLOAD_MORE 0 means no adapter exists yet: the first load creates it and jumps toward
            // the newest message.
            if (mLOAD_MORE == 0) {
                showUI();
                showorhideheadLoadView(mMessageList.size());
                mListView.setSelection(mMessageList.size() - 1);
            } else {
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }

                mAdapter.notifyDataSetChanged();
                // Only this batch's count decides whether more can be loaded, e.g. 15 new keeps
                // the header, 7 new hides it.
                showorhideheadLoadView(mMessageList.size() - mYCount);
                // The header is position 0, so position k is the last of the k prepended messages;
                // placing it one header height down keeps the earlier view roughly in place with
                // the new messages above it.
                mListView.setSelectionFromTop(mMessageList.size() - mYCount, mHeadViewHeight);
            }
        }
    };
}
