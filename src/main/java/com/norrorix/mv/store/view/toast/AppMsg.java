/*
 * Shows at most one message at a time through the static sShowing. show builds a TextView on first
 * use, adds it to the bottom of the activity's content frame and schedules mRemove after the
 * duration; cancel removes the view and the pending callback, and clears sShowing only if it
 * refers to this message. An instance can be shown again and reuses its view.
 */
package com.norrorix.mv.store.view.toast;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面内提示条：显示在当前Activity的内容区底部，到时自动移除。同一时刻只显示一条，新的提示会替换旧的。
 */
public class AppMsg {

	/**
	 * Bound to the main looper so that removal runs on the UI thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/** 正在显示的提示 */
	private static AppMsg sShowing;

	private final Activity mActivity;
	private CharSequence mText = "";
	private int mDuration;
	private TextView mView;

	private final Runnable mRemove = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	public AppMsg(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param duration 显示时长，毫秒
	 */
	public static AppMsg makeText(Activity activity, CharSequence text, int duration) {
		AppMsg msg = new AppMsg(activity);
		msg.mText = text;
		msg.mDuration = duration;
		return msg;
	}

	public void show() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// A different message still on screen is removed before this one appears.
		if (sShowing != null && sShowing != this) {
			sShowing.cancel();
		}
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		if (mView == null) {
			mView = new TextView(mActivity);
			mView.setTextColor(Color.WHITE);
			mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mView.setGravity(Gravity.CENTER);
			int pad = dp(10);
			mView.setPadding(pad * 2, pad, pad * 2, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xCC000000);
			bg.setCornerRadius(dp(6));
			mView.setBackgroundDrawable(bg);
		}
		mView.setText(mText);
		// Showing an already visible message only updates its text and restarts its timer; it is
		// not added twice.
		if (mView.getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			lp.bottomMargin = dp(80);
			content.addView(mView, lp);
		}
		sShowing = this;
		// Removing the pending callback first makes a repeated show restart the full duration.
		HANDLER.removeCallbacks(mRemove);
		HANDLER.postDelayed(mRemove, mDuration);
	}

	public void cancel() {
		HANDLER.removeCallbacks(mRemove);
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		// Only clears the slot if this message owns it, so cancelling an older message does not
		// forget a newer one.
		if (sShowing == this) {
			sShowing = null;
		}
	}

	private int dp(float value) {
		// Adds 0.5 to round to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5, or 17.
		return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
