/*
 * Lets the user pick a cover from the album photos in a draggable grid, then either goes back or
 * moves on to music selection. The photo list is loaded from PhotoDao, in onCreate on a fresh
 * start or in onRestoreInstanceState after recreation, and showUI binds it to a CoverAdapter. The
 * chosen cover is read from the DiyData key diy_covername. When the isadjust flag is set,
 * handlePhoto copies scaled images into the images1 temp folder, rewrites diy.so and rebuilds
 * mPhotoList on a worker thread before mHandler runs. mHandler passes the list to
 * PhotoMainFragment if one exists, then goes back when mType is 0 or opens MagicMusicActivity
 * otherwise.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.CoverAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.DiyPictureDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.CoverEditDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.dragGridView.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 *         封面选择
 *
 */
public class CoverPhotoChooseActivity extends Activity implements
        OnClickListener {
    private RelativeLayout mBack_View;// 返回按钮
    private TextView mTitle_Text;// 标题
    private DragGridView mGridView;// 照片列表
    private LinearLayout mBottom_View;// 制作
    /**
     * mType, from the "type" extra, decides where mHandler goes. mVideoType, from "videotype", is
     * passed to the adapter and, when it is 2, suppresses the cover hint dialog. Both default to
     * 0.
     */
    private int mType, mVideoType;
    private WaitDialog mWaitDialog;
    /**
     * Starts empty and is replaced by the DAO list in onCreate or onRestoreInstanceState;
     * handlePhoto rebuilds it in place.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();// 封面列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverphotochoose);
        // 获取传过来的值
        getIntentData();
        // 初始化控件
        initUI();
        // 添加监听
        addEventListener();
        // On recreation the list and adapter are set up in onRestoreInstanceState instead, so the
        // photos are not loaded twice.
        if (savedInstanceState == null) {
            mPhotoList = PhotoDao.getInstan(this).getPhotoList();
            // 显示控件
            showUI(savedInstanceState);
        }
    }

    /**
     * 获取传过来的值
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        mVideoType = intent.getIntExtra("videotype", 0);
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
        // 清除内存缓存
        DiyHelper.getIntance().clearMemoryCache();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_cover_choose_str);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mGridView = (DragGridView) findViewById(R.id.gridView);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both values are dp converted to pixels by density: 45dp, and screen height minus 235dp.
        // For example, density 2 and height 1920 give 90 and 1920 - 470 = 1450.
        mGridView.setContentHeight(45 * dm.density,
                dm.heightPixels - (170 + 45 + 20) * dm.density);
        mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
    }

    /**
     * 添加监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mBottom_View.setOnClickListener(this);
    }

    /**
     * 显示控件
     *
     * @param savedInstanceState
     */
    private void showUI(Bundle savedInstanceState) {
        mGridView.setAdapter(new CoverAdapter(this, mPhotoList, mGridView,
                mVideoType));
        // "covercheck" defaults to false; the hint dialog is shown only while it is false, the
        // screen is not finishing and this is a fresh start.
        boolean flag = DiyData.getIntance().getBoolean(this, "covercheck",
                false);
        if (!flag && this != null && !this.isFinishing()
                && savedInstanceState == null) {
            // Video type 2 never shows the cover edit dialog.
            if (mVideoType != 2) {
                new CoverEditDialog(this).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with isVedioNeedDownload in onRestoreInstanceState, so DownloadHelper state is
        // kept across recreation.
        DownloadHelper.getIntance().setVedioData(this);
        if (mGridView != null) {
            // Grid state, including scroll position, is stored under "mKeepPos" and read back in
            // onRestoreInstanceState.
            Parcelable mParcelable = mGridView.onSaveInstanceState();// 保存滚动位置
            outState.putParcelable("mKeepPos", mParcelable);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DownloadHelper.getIntance().isVedioNeedDownload(this);
        // onCreate skips loading when a saved state exists, so the list is loaded and bound here.
        mPhotoList = PhotoDao.getInstan(this).getPhotoList();
        // 显示控件
        showUI(savedInstanceState);
        // Grid state is restored after showUI has set the adapter, so the saved position applies
        // to the reloaded data.
        Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
        if (mParcelable != null) {
            mGridView.onRestoreInstanceState(mParcelable);
        }
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {// 防止连点操作
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.bottom_view:
                String coverpath = DiyData.getIntance().getStringData(this,
                        "diy_covername", "");
                // The empty default means no cover has been picked yet; the user only gets a toast
                // and nothing else happens.
                if (coverpath.length() == 0) {
                    Util.toastMessage(this, R.string.jm_choose_cover_str);
                } else {
                    // 判断是否调整图片
                    boolean isadjust = DiyData.getIntance().getBoolean(this,
                            "isadjust", false);
                    if (isadjust) {
                        handlePhoto();
                    } else {
                        // With no adjustment pending, the handler runs straight away; no wait
                        // dialog exists here, which the handler's null check allows for.
                        mHandler.sendEmptyMessage(1);
                    }
                }
                break;
        }
    }

    /**
     * 处理调整图片
     */
    private void handlePhoto() {
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_handle_cover_dialog_str);
        mWaitDialog.setCancelable(false);
        new Thread() {
            public void run() {
                // The scale folder is copied before it is deleted, so the adjusted images survive
                // in images1.
                FileHelper.getIntance().copy("/mnt/sdcard/9man/mcomics/recorder/temp/scale/",
                        "/mnt/sdcard/9man/mcomics/recorder/temp/images1/");
                FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/scale/");
                // 初始化数据并写数据
                DiyHelper.getIntance().writePicMessageSo(
                        DiyPictureDao.getInstan(CoverPhotoChooseActivity.this).getDiypictures(),
                        "/mnt/sdcard/9man/mcomics/recorder/temp/diy.so");
                // 重新生成图片列表数据
                PhotoDiyHelper.getIntance().initData(CoverPhotoChooseActivity.this, mPhotoList);
                // Posted only after the list is rebuilt, so the handler passes the new list to the
                // fragment.
                mHandler.sendEmptyMessage(1);
            };
        }.start();
    }

    /**
     * Every message is handled the same way regardless of what, since both senders post 1.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The fragment's static instance may be absent, in which case only navigation happens.
            if (PhotoMainFragment.getIntance() != null) {
                PhotoMainFragment.getIntance().mPhotoList = mPhotoList;
                PhotoMainFragment.getIntance().showUI();
            }
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // Type 0, which is also the default, returns through onBackPressed; that method checks
            // isadjust again before finishing.
            if (mType == 0) {
                onBackPressed();
            } else {
                startActivity(new Intent(CoverPhotoChooseActivity.this,
                        MagicMusicActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        };
    };

    @Override
    public void onBackPressed() {
        // Pressing back with adjustments pending processes them first; mHandler then decides
        // between going back and opening the music screen.
        boolean isadjust = DiyData.getIntance().getBoolean(this, "isadjust",
                false);
        if (isadjust) {
            handlePhoto();
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }
}
