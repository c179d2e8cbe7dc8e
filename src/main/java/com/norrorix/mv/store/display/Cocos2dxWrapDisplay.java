/*
 * Builds a preview screen for a Cocos2d-x activity: it inflates a layout, sizes the GL surface to
 * the usable screen and centers it in a display container, then makes that layout the activity's
 * content view. initUI is the entry point. It stores the activity, surface and screen size through
 * initParams before calculateGlSurfaceView reads them. The same container also hosts the video
 * helper, and the renderer is set on the surface last.
 */
package com.norrorix.mv.store.display;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

public class Cocos2dxWrapDisplay {

	private Cocos2dxActivity mContext;

	private LayoutInflater mInflater;

	private View mView;

	private ResizeLayout mDisplay_View;

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	private int mScreenWidth;

	private int mScreenHeight;

	private int mSurfaceWidth;

	private int mSurfaceHeight;

	private Cocos2dxVideoHelper mVideoHelper;

	private RelativeLayout mHelp_View;

	private RelativeLayout mBack_View;

	private TextView mSave_Text;

	private TextView mTitle_Text;

	private TextView mCancel_Text;

	private void initParams(Cocos2dxActivity context,
			Cocos2dxGLSurfaceView gLSurfaceView) {
		this.mContext = context;
		this.mGLSurfaceView = gLSurfaceView;
		this.mScreenWidth = Util.getScreenWidth(this.mContext);
		// The status bar height is subtracted, so sizing works on the area below the status bar
		// rather than the full display.
		this.mScreenHeight = Util.getScreenHeight(this.mContext)
				- Util.getStatusHeight(this.mContext);
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public void initUI(Cocos2dxActivity context,
			Cocos2dxGLSurfaceView gLSurfaceView) {
		this.initParams(context, gLSurfaceView);
		this.mView = this.mInflater.inflate(
				R.layout.layout_cocos2dx_wrap_display, null);
		this.mBack_View = (RelativeLayout) this.mView
				.findViewById(R.id.back_view);

		this.mTitle_Text = (TextView) this.mView.findViewById(R.id.title_text);
		this.mTitle_Text.setText(R.string.jm_preview_str);
		this.mHelp_View = (RelativeLayout) this.mView.findViewById(R.id.help_view);
		this.mHelp_View.setVisibility(View.VISIBLE);

		this.mDisplay_View = (ResizeLayout) this.mView
				.findViewById(R.id.display_view);

		this.mCancel_Text = (TextView) this.mView.findViewById(R.id.cancel_text);
		// This needs mDisplay_View and the screen dimensions already set, because it reads the
		// container's layout params and adds the surface to it.
		this.calculateGlSurfaceView();
		this.mContext.setContentView(this.mView);
	}

	// Scales the GL surface to fit the screen: 480x320 when mHvFlag is -1, otherwise 400x480
	private void calculateGlSurfaceView() {
		if ((this.mContext.mChapterInfo.mHvFlag + 1) == 0) {
			float width_ratio = (float) this.mScreenWidth / 480.0F;
			float height_ratio = (float) this.mScreenHeight / 320.0F;
			// The smaller ratio wins, so the whole design area fits while keeping its aspect.
			// Example: a 1080x1800 area gives 2.25 against 5.625, so the surface is 1080x720.
			if (width_ratio < height_ratio) {
				this.mSurfaceWidth = (int) (width_ratio * 480.0F);
				this.mSurfaceHeight = (int) (width_ratio * 320.0F);
			} else {
				this.mSurfaceWidth = (int) (height_ratio * 480.0F);
				this.mSurfaceHeight = (int) (height_ratio * 320.0F);
			}
		} else {
			float width_ratio = (float) this.mScreenWidth / 400.0F;
			float height_ratio = (float) this.mScreenHeight / 480.0F;
			if (width_ratio < height_ratio) {
				this.mSurfaceWidth = (int) (width_ratio * 400.0F);
				this.mSurfaceHeight = (int) (width_ratio * 480.0F);
			} else {
				this.mSurfaceWidth = (int) (height_ratio * 400.0F);
				this.mSurfaceHeight = (int) (height_ratio * 480.0F);
			}
		}

		// This cast requires the display view's parent to be a LinearLayout. The container spans
		// the full screen width but only the surface height.
		LinearLayout.LayoutParams mDisplayMarginParams = (LinearLayout.LayoutParams) this.mDisplay_View
				.getLayoutParams();
		mDisplayMarginParams.width = this.mScreenWidth;
		mDisplayMarginParams.height = this.mSurfaceHeight;
		this.mDisplay_View.setLayoutParams(mDisplayMarginParams);

		RelativeLayout.LayoutParams mGLSurfaceViewParams = new RelativeLayout.LayoutParams(
				mSurfaceWidth, mSurfaceHeight);
		// The surface can be narrower than the full-width container, so it is centered
		// horizontally inside it.
		mGLSurfaceViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mGLSurfaceView.setLayoutParams(mGLSurfaceViewParams);
		this.mDisplay_View.addView(this.mGLSurfaceView);

		// The helper is created at most once per instance, even if sizing runs again.
		if (this.mVideoHelper == null) {
			this.mVideoHelper = new Cocos2dxVideoHelper(this.mContext,this.mDisplay_View);
		}

		if (this.mContext.isAndroidEmulator()){
            // On an emulator the surface asks for 8 bits per RGBA channel, a 16-bit depth buffer
            // and no stencil buffer.
            this.mGLSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
		}

		this.mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
	}

}
