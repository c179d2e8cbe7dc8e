/*
 * Shows a toast-like Dialog at the bottom of the screen, stretched to the screen width, that
 * closes itself after mMaxTime milliseconds. Each showDialog call shows the dialog and posts
 * mRunnable to mHandler. When it fires, or when a caller invokes doCancelDialog directly, any
 * pending post is removed and the dialog is dismissed.
 */
package com.norrorix.mv.store.myui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

/**
 * 显示toast提示窗
 */
public class ToastDialog extends Dialog {
	
	private int mBottom;//dialog距离底部的高度
	private int mScreenWidth;//屏幕的宽度
	/**
	 * Auto-close delay in milliseconds; 1200 keeps the message up about 1.2 seconds.
	 */
	private int mMaxTime = 1200;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
	 * built on a thread that has one, normally the main thread.
	 */
	private Handler mHandler = new Handler();
	public Runnable mRunnable = new Runnable() {
        public void run() {
        	doCancelDialog();
        }
    };
	
	public ToastDialog(Context context) {
		super(context,R.style.jmDialog);
		setContentView(R.layout.layout_toast);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mBottom = Util.getStatusHeight(context);
	}

	/**
	 * 显示dialog
	 */
	public void showDialog (String msg) {
		Window window = this.getWindow();

		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = window.getAttributes();
		// With bottom gravity, y is measured up from the bottom edge; it uses the height
		// Util.getStatusHeight returns.
		lp.y = mBottom;
		lp.width = mScreenWidth;
		TextView mTv = (TextView) this.findViewById(R.id.tv);
		mTv.setText(msg);
		show();
		// Each call posts another close; if several are pending, the first to run removes the rest
		// through removeCallbacks.
		mHandler.postDelayed(mRunnable, mMaxTime);
	}

	public void doCancelDialog () {
		// Does nothing once the dialog is hidden, so a timer that fires after a manual cancel has
		// no effect.
		if (isShowing()) {
			mHandler.removeCallbacks(mRunnable);
			dismiss();
		}
	}


}
