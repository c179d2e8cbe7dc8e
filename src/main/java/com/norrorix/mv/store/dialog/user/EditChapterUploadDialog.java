/*
 * Activity on top of Cocos2dxActivity that shows a small centered render view while a background
 * thread polls Cocos2dx local storage. It polls once per second until the item
 * downloadfilesfinished reads 1, then sets a result and finishes. onCreate reads the ChapterInfo
 * extra, starts a CheckVersionThread for it and sizes the GL surface to 180 by 120 dp before
 * starting the poll. The back key and the poller share two volatile flags: back sets mWhichClose
 * to 2 and mExit to true, then waits for the thread. The thread stores ActivityResult 0 with the
 * chapter returned, or 1 when back closed it.
 */
package com.norrorix.mv.store.dialog.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

public class EditChapterUploadDialog extends Cocos2dxActivity {


    /**
     * Written by the UI thread on back and by the poller, read by the poller; volatile so each
     * side sees the other's write.
     */
    private volatile boolean mExit = false;
    private ChapterInfo mChapterInfo;
    private int mWidth;
    private int mHight;
    private ResizeLayout mDisPlay_View;
    private UploadComplete mThread;
    /**
     * 1 means the poll ended by itself, 2 means the back key ended it; the poller picks the result
     * from this value.
     */
    private volatile int mWhichClose = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editchapter_upload);
        getIntentData();
        createDisplayEvent();
    }
    private Cocos2dxVideoHelper mVideoHelper;

    private void getIntentData() {
        mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
        new CheckVersionThread(this, mChapterInfo, 0x01).start();
        // Outside touches do not finish this activity, so it ends only through the poller or the
        // back path.
        setFinishOnTouchOutside(false);
    }

    private void createDisplayEvent() {
        setKeepScreenOn(true);
        Cocos2dxDisplayUtil.getIntance().setEditDisplayParams(this, mChapterInfo);
        // 180 by 120 dp converted to pixels for both the container and the surface.
        mWidth = Util.dip2px(this, 180);
        mHight = Util.dip2px(this, 120);
        mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
        RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
        LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(mWidth, mHight);
        // mGLSurfaceView comes from Cocos2dxActivity and is moved into this layout's container.
        mGLSurfaceView.setLayoutParams(paramsSurface);
        paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mDisPlay_View.setLayoutParams(paramsDisPlay);
        mDisPlay_View.addView(mGLSurfaceView);
        Log.e("666666", mWhichClose + "/");
        // Created once; the helper is bound to the display container.
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the container's parent not to intercept touches on the surface; returning
                // false lets the event continue to the view's own handling.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        isUploadComplete();
    }

    private void isUploadComplete() {
        mThread = new UploadComplete();
        mThread.start();
    }

    class UploadComplete extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Log.e("66666622", mWhichClose + "/");
                // Storage must be opened before getItem is read in the loop.
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                while (!mExit) {
                    Log.e("222", mWhichClose + "/");
                    // After the flag is set the loop still sleeps once more, so finishing comes
                    // about one second after the item reads 1.
                    if (Cocos2dxLocalStorage.getItem("downloadfilesfinished").equals("1")) {
                        mExit = true;
                    }
                    Thread.sleep(1000);
                }
                Intent intent = new Intent();
                Log.e("111", mWhichClose + "/");
                // Only a normal end returns the chapter in the intent; both cases use result code
                // 0, so callers tell them apart by the ActivityResult preference.
                if (mWhichClose == 1) {
                    intent.putExtra("chapterInfo", mChapterInfo);
                    setResult(0, intent);
                    SharedPreferenceUtil.getIntance().insertIntegerData(EditChapterUploadDialog.this, "ActivityResult", 0);
                } else {
                    setResult(0, intent);
                    SharedPreferenceUtil.getIntance().insertIntegerData(EditChapterUploadDialog.this, "ActivityResult", 1);
                }
                // Called from the poller thread once the result and preference are written.
                EditChapterUploadDialog.this.finish();
            } catch (InterruptedException e) {
                // An interrupt ends the thread without a result, a preference write or finish().
                Log.i("EditChapterUploadDialog  exception", e.toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mWhichClose is written before the volatile mExit, so a poller that sees the exit
            // flag also sees the value 2.
            mWhichClose = 2;
            mExit = true;
            if (mThread.isAlive()) {
                try {
                    // Blocks the UI thread until the poller exits, which can take up to one sleep
                    // of 1000 ms; the poller then finishes the activity.
                    mThread.join();
                } catch (InterruptedException e) {
                    Log.i("ZYK", e.toString());
                }
            }
            // Consuming the key stops the base class from handling back itself.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
