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
	private int mStart;
	private int mEnd;

	ResizeAnimation(View view) {
		mView = view;
	}

	/** 起始和结束大小，像素 */
	public void setParams(int start, int end) {
		mStart = start;
		mEnd = end;
	}

	/** 把算出的大小写进布局参数 */
	abstract void setSize(ViewGroup.LayoutParams params, int size);

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		setSize(mView.getLayoutParams(), (int) (mStart + (mEnd - mStart) * interpolatedTime));
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
