/*
 * Sets up full-screen Cocos2d-x playback inside a given Cocos2dxActivity. initUI records the
 * screen size and inflates the layout, then sizes the GL surface to the largest box that keeps the
 * design aspect ratio: 480×320 when the chapter's mHvFlag is 0, otherwise 768×922. The surface is
 * centred in a screen-sized ResizeLayout, and the inflated view becomes the activity's content.
 * Tapping the close view calls closeDisplay, with rapid repeat taps ignored.
 */
package com.norrorix.mv.store.display;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/***
 * 全屏播放
 */

public class Cocos2dxFullScreenDisplay implements View.OnClickListener {
	
	private Cocos2dxActivity mContext;
	private LayoutInflater mInflater;
	private View mView;
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private RelativeLayout mClose_View;
	private ResizeLayout mDisplay_View;
	private Cocos2dxVideoHelper mVideoHelper;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	
	/***
	 * 初始化参数
	 * @param context
	 * @param glSurfaceView
	 */
	private void initParams(Cocos2dxActivity context, Cocos2dxGLSurfaceView glSurfaceView){
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		mScreenWidth = Util.getScreenWidth(mContext);
		mScreenHeight = Util.getScreenHeight(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

	/***
	 * 初始化UI
	 * 
	 * @param context
	 * @param glSurfaceView
	 */
	public void initUI(Cocos2dxActivity context, Cocos2dxGLSurfaceView glSurfaceView) {
		// initParams must run first, because the inflater and screen size it sets are used below.
		initParams(context, glSurfaceView);
		mView = mInflater.inflate(R.layout.layout_cocos2dx_fullscreen_display, null);
		mDisplay_View = (ResizeLayout) mView.findViewById(R.id.display_view);
		mClose_View = (RelativeLayout) mView.findViewById(R.id.close_view);
		addEventListener();
		calculateGlSurfaceView();
	}
	
	private void addEventListener(){
		mClose_View.setOnClickListener(this);
	}
	
	/***
	 * 计算GlSurfaceView的高宽
	 */
	private void calculateGlSurfaceView(){
		// 设置显示播放的大小
		if (mContext.mChapterInfo.mHvFlag == 0) {
			float scale_X = (float) mScreenWidth / 480.0F;
			float scale_Y = (float) mScreenHeight / 320.0F;
			// The smaller scale wins, so the surface fits both dimensions. For example, a
			// 1920×1080 screen gives scale_X 4.0 and scale_Y 3.375, so the surface is 1620×1080.
			if (scale_X < scale_Y) {
				mSurfaceWidth = (int) (scale_X * 480.0F);
				mSurfaceHeight = (int) (scale_X * 320.0F);
			} else {
				mSurfaceWidth = (int) (scale_Y * 480.0F);
				mSurfaceHeight = (int) (scale_Y * 320.0F);
			}
		} else {
			float scale_x = mScreenWidth / 768.0F;
			float scale_y = mScreenHeight / 922.0F;
			// For example, a 1080×1920 screen gives scale_x 1.40625 and scale_y about 2.08, so the
			// surface is 1080 wide and (int)1296.56 = 1296 high.
			if (scale_x < scale_y) {
				mSurfaceWidth = (int) (scale_x * 768.0F);
				mSurfaceHeight = (int) (scale_x * 922.0F);
			} else {
				mSurfaceWidth = (int) (scale_y * 768.0F);
				mSurfaceHeight = (int) (scale_y * 922.0F);
			}
		}
		
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mDisplay_View.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenHeight;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDisplay_View.setLayoutParams(params);
		
		android.widget.RelativeLayout.LayoutParams paramsSurfaceView = new android.widget.RelativeLayout.LayoutParams(mSurfaceWidth, 
				mSurfaceHeight);
		paramsSurfaceView.addRule(RelativeLayout.CENTER_IN_PARENT);
		mGLSurfaceView.setLayoutParams(paramsSurfaceView);
		// addView requires that the surface has no parent yet.
		mDisplay_View.addView(mGLSurfaceView);
		
		if (mVideoHelper == null) {
			mVideoHelper = new Cocos2dxVideoHelper(mContext, mDisplay_View);
		}
		if (mContext.isAndroidEmulator()) mGLSurfaceView.setEGLConfigChooser(8, 8, 8,
				8, 16, 0);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		
		// The content view is set only after the surface, video helper and renderer are all
		// attached.
		mContext.setContentView(mView);
	}
	
	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick()){
			return ;
		}
		switch (v.getId()) {
		case R.id.close_view:
			Cocos2dxActivity.closeDisplay();
			break;

		default:
			break;
		}
	}
}
