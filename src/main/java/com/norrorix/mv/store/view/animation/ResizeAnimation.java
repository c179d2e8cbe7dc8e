/*
 * Animation that changes one dimension of a target view. The target is given to the constructor
 * and may differ from the view the animation runs on. setParams supplies the start and end sizes,
 * and each frame writes the interpolated size into the target's layout params and requests layout.
 */
package com.norrorix.mv.store.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 改变目标控件宽或高的动画：从起始值过渡到结束值。动画可以挂在任意一个正在显示的控件上。
 */
abstract class ResizeAnimation extends Animation {

	private final View mView;
	private final boolean mWidth;
	private int mStart;
	/**
	 * Both default to 0 until setParams is called.
	 */
	private int mEnd;

	/** @param width true改宽度，false改高度 */
	ResizeAnimation(View view, boolean width) {
		mView = view;
		mWidth = width;
	}

	/** 起始和结束大小，像素 */
	public void setParams(int start, int end) {
		mStart = start;
		mEnd = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend, truncated to int. Example: start 0, end 300 at interpolated time 0.5 gives
		// 150.
		int size = (int) (mStart + (mEnd - mStart) * interpolatedTime);
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (mWidth) {
			params.width = size;
		} else {
			params.height = size;
		}
		// Without a layout request the new size would not take effect on screen.
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
