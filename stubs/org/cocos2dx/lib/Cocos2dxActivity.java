// Stand-in for the cocos2d-x engine activity: a plain Activity with no GL and no native code.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

public class Cocos2dxActivity extends Activity {

	/** Screen orientation the recorder reads and the screens set. */
	public static int mOrientation;

	private static Cocos2dxActivity sCurrent;

	protected Context mContext;
	/** Created in onCreate and left without a parent: the subclass puts it into its own layout. */
	public Cocos2dxGLSurfaceView mGLSurfaceView;
	public int hvflag;
	/** The chapter the engine screen plays or edits (the project keeps it on the engine activity). */
	public com.norrorix.mv.store.bean.ChapterInfo mChapterInfo;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCurrent = this;
		mContext = this;
		mGLSurfaceView = onCreateView();
	}

	/**
	 * Once the scene is up the engine lays out the button layer of a screen that takes it (one that
	 * overrides setAllButoms, the high editor) and hands its root view over.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			if (getClass().getMethod("setAllButoms", View.class).getDeclaringClass() != Cocos2dxActivity.class) {
				View view = getLayoutInflater().inflate(com.norrorix.mv.store.R.layout.layout_diy_high, null);
				setContentView(view);
				setAllButoms(view);
			}
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** The engine redraws the scene on each resume and then calls setBgImagess, as after a background change. */
	@Override
	protected void onResume() {
		super.onResume();
		sCurrent = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					setBgImagess();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (sCurrent == this) {
			sCurrent = null;
		}
		super.onDestroy();
	}

	/** Finishes the engine activity that was last created or resumed. */
	public static void closeDisplay() {
		final Cocos2dxActivity activity = sCurrent;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	public void setBgImagess() {
	}

	public void setAllButoms(View view) {
	}

	public void GetCocosMessage() {
	}

	public void setKeepScreenOn(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public boolean isAndroidEmulator() {
		return Build.PRODUCT != null && Build.PRODUCT.contains("sdk")
				|| Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic");
	}
}
