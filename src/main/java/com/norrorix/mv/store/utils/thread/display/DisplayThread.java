/*
 * Opens the chapter's player screen on the calling thread. It picks the default or the portrait
 * Cocos2dx display Activity from the chapter's mHvFlag and passes the ChapterInfo as the
 * "chapterInfo" extra.
 */
package com.norrorix.mv.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.display.Cocos2dxDisplayActivity;
import com.norrorix.mv.store.display.Cocos2dxDisplayPortraitActivity;

/***
 * 跳转至漫影秀播放界面的线程
 *
 */
public class DisplayThread {

    private Context mContext;
    private ChapterInfo mChapterInfo;

    public DisplayThread(Context context, ChapterInfo vChapterInfo) {
        super();
        this.mContext = context;
        this.mChapterInfo = vChapterInfo;
    }

    public void start() {
        // Does nothing if the context is null or finishing; the context must be an Activity.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        Intent intent;
        // An mHvFlag of 0 or less picks Cocos2dxDisplayActivity; 1 or more picks the portrait
        // Activity.
        if (mChapterInfo.mHvFlag < 1) {
            intent = new Intent(mContext, Cocos2dxDisplayActivity.class);
        } else {
            intent = new Intent(mContext, Cocos2dxDisplayPortraitActivity.class);
        }
        intent.putExtra("chapterInfo", mChapterInfo);
        mContext.startActivity(intent);
    }

}
