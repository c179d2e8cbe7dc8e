/*
 * Lists the device's local videos for import, using a loading animation while LocalVideoHelper
 * scans on a background thread. The scan result comes back through mHandler on the UI thread,
 * which hides the loader, marks the data loaded and binds it to the list through
 * ImportVideoCategoryAdapter. The list, the loaded flag and the scroll position reported by
 * getScroll are saved with the instance state. On recreation they are restored without rescanning,
 * unless the scan had not finished.
 */
package com.norrorix.mv.store.a.video.show;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.video.ImportVideoCategoryAdapter;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.utils.video.LocalVideoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ImportVideoCategoryActivity extends Activity implements View.OnClickListener, ScrollCustomFilter {
    private RelativeLayout mBack_View;
    private RelativeLayout mLoad_View;
    private ListView mListView;
    private AnimationDrawable mAnimationDrawable;
    private ArrayList<VideoInfo> mVideoList = new ArrayList<>(); // 全部视频
    private boolean mIsLoad;

    // 滚动的位置
    private int mScrollPos, mScrollTop;

    /**
     * Static reference set in initUI and cleared in onDestroy, so getIntance returns null before
     * creation and after destruction.
     */
    public static ImportVideoCategoryActivity mIntance;

    public static ImportVideoCategoryActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_normal);
        // 初始化
        initUI();
        // 事件监听
        addEventListener();

        // On recreation the fetch is left to onRestoreInstanceState, which runs after onCreate and
        // either reuses the saved list or scans again.
        if (savedInstanceState == null) {
            // 获取本地全部视频
            getVideos();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIntance = null;
        NativeImageLoader.getInstance().trimMemCache();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mVideoList", mVideoList);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A false flag means state was saved before the background scan delivered its result, so
        // the saved list is incomplete and the scan is repeated.
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        if (mIsLoad) {
            mVideoList = (ArrayList<VideoInfo>) savedInstanceState.getSerializable("mVideoList");
            mScrollPos = savedInstanceState.getInt("mScrollPos");
            mScrollTop = savedInstanceState.getInt("mScrollTop");
            showUI();
            // Restores the row index and the pixel offset of that row's top, as last reported
            // through getScroll.
            mListView.setSelectionFromTop(mScrollPos, mScrollTop);
        } else {
            // 获取本地全部视频
            getVideos();
        }
    }

    /**
     * 初始化
     */
    private void initUI() {
        mIntance = this;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_local_video_str);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
    }

    /**
     * 事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
    }

    /**
     * 获取本地全部视频
     */
    private void getVideos() {
        mListView.setVisibility(View.GONE);
        mLoad_View.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        // The scan runs off the main thread; its result reaches the UI only as message.obj on
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = LocalVideoHelper.getIntance().listAlldir(ImportVideoCategoryActivity.this);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mLoad_View.setVisibility(View.GONE);
            // The animation is stopped only if it was started, which getVideos always does before
            // posting.
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
            // Setting the flag here lets a later onSaveInstanceState keep the list instead of
            // forcing a rescan.
            mIsLoad = true;
            mVideoList = (ArrayList<VideoInfo>) msg.obj;
            showUI();
        }
    };

    /**
     * 加载到界面上
     */
    private void showUI() {
        mListView.setVisibility(View.VISIBLE);
        // A fresh adapter is built on each call, and the videotype extra defaults to 0 when the
        // launching intent lacks it.
        mListView.setAdapter(new ImportVideoCategoryAdapter(this, this, mListView, mVideoList, getIntent().getIntExtra("videotype", 0)));
    }

    @Override
    public void getScroll(int scrollPos, int scrollTop) {
        // Only the latest position is kept; it is written out in onSaveInstanceState.
        mScrollPos = scrollPos;
        mScrollTop = scrollTop;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while Util.isFastDoubleClick reports a rapid repeat.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that closing uses the right-slide animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
