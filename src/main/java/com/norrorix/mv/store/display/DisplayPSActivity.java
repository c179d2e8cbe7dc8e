/*
 * Runs the Cocos2dx engine activity for the photo editor screen. It seeds the engine's
 * sqlite-backed local store with a fixed set of keys, copies four values from the launching
 * intent, and closes the store. It then wraps the engine's GL view in a ResizeLayout and passes
 * that layout to ControlPSActivity.getIntance. Resume and pause are forwarded to MobclickAgent,
 * and destroy clears two static intance fields.
 */
package com.norrorix.mv.store.display;

import android.os.Bundle;

import com.norrorix.mv.store.myui.diy.ControlPSActivity;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

public class DisplayPSActivity extends Cocos2dxActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mGLSurfaceView, added to the layout below, is a field inherited from Cocos2dxActivity,
		// so it is read only after super.onCreate has run.
		super.onCreate(savedInstanceState);		
		// 设置屏幕如果界面无操作的话不息屏
		setKeepScreenOn(true);
		
		// 初始化本地DB
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		
		// These defaults are written on every creation, overwriting whatever an earlier run left
		// under the same keys.
		Cocos2dxLocalStorage.setItem("islocalplay", "0");				// 是不是本地
		Cocos2dxLocalStorage.setItem("replaceimagespath", "");			// 本地图片替换路径
		Cocos2dxLocalStorage.setItem("currecordid", "");				// 当前章节id
		Cocos2dxLocalStorage.setItem("localpreview", "");				// 本地预览图路径
		Cocos2dxLocalStorage.setItem("onlinerecorderpath", "");			// 网络录制音频
		Cocos2dxLocalStorage.setItem("sourcepath", "");					// 作品路径
		Cocos2dxLocalStorage.setItem("downloadurl", "");				// 下载url
		Cocos2dxLocalStorage.setItem("chapterid", "0");					// 本地章节id
		Cocos2dxLocalStorage.setItem("scenepath", "/mnt/sdcard/9man/mcomics/"); // 场景路径
		Cocos2dxLocalStorage.setItem("isscenediy", "0");				// 是否是自定义的场景
		Cocos2dxLocalStorage.setItem("configfile", "9mansedit.o");		// 游戏文件名
		
		// The intent extras are stored under different key names, for example photopath becomes
		// photoPath and filename becomes photoMD5name.
		Cocos2dxLocalStorage.setItem("photoPath", getIntent().getStringExtra("photopath"));
		Cocos2dxLocalStorage.setItem("photoMD5name", getIntent().getStringExtra("filename"));
		Cocos2dxLocalStorage.setItem("oldmessage", getIntent().getStringExtra("message"));
		Cocos2dxLocalStorage.setItem("yphotopath", getIntent().getStringExtra("yphotopath"));
		// The class name is stored in slash-separated form rather than dotted Java form.
		Cocos2dxLocalStorage.setItem("androidMethodPath", "com/norrorix/mv/store/myui/diy/ControlPSActivity");
		
		Cocos2dxLocalStorage.setItem("what", "");
		Cocos2dxLocalStorage.setItem("isRun", "false");
		Cocos2dxLocalStorage.setItem("spriteObj3", "");
		
		
		// 关闭数据库
		Cocos2dxLocalStorage.destory();
		
		// 引擎视图上加编辑栏（文字、文本框、贴纸、动画）
		ResizeLayout mainLayout = new ResizeLayout(this);
		// The store is closed just above, so every setItem call must come before that point.
		mainLayout.addView(mGLSurfaceView);
		setContentView(mainLayout);
		ControlPSActivity.getIntance(mainLayout, this, getResources().getDisplayMetrics());
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The static intance fields outlive this activity; nulling them drops the references they
		// still hold after destroy.
		ControlPSActivity.intance = null;
		CocosAddWidget.intance = null;
	}
}
