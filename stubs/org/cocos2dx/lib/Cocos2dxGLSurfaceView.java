// Stand-in for the cocos2d-x engine's GL view: a SurfaceView with no GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

	public static Cocos2dxRenderer mCocos2dxRenderer;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mCocos2dxRenderer = renderer;
	}

	/** There is no EGL here, so there is no configuration to choose. */
	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
	}
}
