/*
 * A red, rounded text badge. Its constructor moves the target view into a new FrameLayout at the
 * target's old index and with its old layout params, then stacks itself on top. applyPosition
 * turns mPosition into the gravity and margins of the badge's FrameLayout params, so
 * setBadgePosition works at any time after construction. show and hide only toggle visibility.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标：把目标控件放进一个FrameLayout，角标叠在目标的某个位置上，默认隐藏。
 */
public class BadgeView extends TextView {

	/** 位置：1左上 2右上 3左下 4右下 5居中 6右侧居中 */
	private int mPosition = 2;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// dp rounds to the nearest pixel. For example, 5 dp at density 1.5 gives (int)(7.5 + 0.5)
		// = 8.
		int pad = dp(5);
		setPadding(pad, 0, pad, 0);
		setMinWidth(dp(16));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(8));
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		attach(target);
	}

	private void attach(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// A target without a parent still gets wrapped. The container is then attached nowhere,
		// and can be reached only as this badge's parent.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, lp);
		}
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The height is fixed at 16 dp, twice the 8 dp corner radius, so the ends are fully
		// rounded.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16)));
		applyPosition();
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Params are null only before the badge is added to the container. After construction they
		// are always FrameLayout params.
		if (lp == null) {
			return;
		}
		int margin = dp(5);
		lp.setMargins(margin, margin, margin, margin);
		switch (mPosition) {
		case 1:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			lp.gravity = Gravity.CENTER;
			break;
		case 6:
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Right-centre also widens the right margin from 5 dp to 30 dp, and every other case
			// keeps 5 dp on all sides. Unknown values, like 2, fall to top-right.
			lp.rightMargin = dp(30);
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
