package com.norrorix.mv.store.display;

/**
 * 旧版播放界面（竖屏：hvflag为1或试听歌词）：播放同DisplayActivity，屏幕方向由清单指定
 */
public class PortraitActivity extends DisplayActivity {
}
