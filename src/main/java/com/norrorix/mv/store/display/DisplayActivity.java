/*
 * Older landscape player. It takes the Comic passed as "comic" plus the play type flag and the
 * orientation hvflag saved in DiyData, and passes the comic and flag to DisplayParamsHelper. For
 * type 4 it also starts LrcHelper. Resume and pause are reported to Umeng analytics.
 */
package com.norrorix.mv.store.display;

import android.os.Bundle;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.display.DisplayParamsHelper;
import com.norrorix.mv.store.utils.display.LrcHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 旧版播放界面（横屏）：utils.display.DisplayThread带着"comic"启动，播放类型和横竖屏取自它存下的flag、hvflag
 */
public class DisplayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕如果界面无操作的话不息屏
		setKeepScreenOn(true);
		Comic comic = (Comic) getIntent().getSerializableExtra("comic");
		// Both saved values default to 0 when nothing was stored; hvflag is a field not declared
		// in this class.
		int flag = DiyData.getIntance().getIntegerData(this, "flag", 0);
		hvflag = DiyData.getIntance().getIntegerData(this, "hvflag", 0);
		DisplayParamsHelper.getIntance().setParams(comic, flag);
		// 类型4为试听调整歌词
		if (flag == 4) {
			new LrcHelper(this).init();
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
