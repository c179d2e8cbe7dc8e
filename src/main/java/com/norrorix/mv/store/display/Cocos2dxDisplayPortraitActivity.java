package com.norrorix.mv.store.display;

/**
 * 漫影秀播放界面（竖屏，mHvFlag大于0的章节）：播放同横屏，屏幕方向由清单指定
 */
public class Cocos2dxDisplayPortraitActivity extends Cocos2dxDisplayActivity {
}
