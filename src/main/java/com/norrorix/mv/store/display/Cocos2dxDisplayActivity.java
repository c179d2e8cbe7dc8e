/*
 * Landscape Cocos2d-x player. It reads the ChapterInfo passed as "chapterInfo" and hands it to
 * Cocos2dxDisplayUtil. It then builds the full-screen display on mGLSurfaceView, a field not
 * declared in this class. Resume and pause are reported to Umeng analytics.
 */
package com.norrorix.mv.store.display;

import android.os.Bundle;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 漫影秀播放界面（横屏）：由DisplayThread带着"chapterInfo"启动，全屏播放该章节
 */
public class Cocos2dxDisplayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕如果界面无操作的话不息屏
		setKeepScreenOn(true);
		// Stored in mChapterInfo, a field not declared here; if the extra is missing, null is
		// passed on as is.
		mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
		// 播放参数写入本地DB后再搭建播放界面
		Cocos2dxDisplayUtil.getIntance().setFullScreenDisplayParams(this, mChapterInfo);
		new Cocos2dxFullScreenDisplay().initUI(this, mGLSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so Umeng can time each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
