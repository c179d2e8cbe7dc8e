package com.norrorix.mv.store.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 改变目标控件高度的动画：从起始高度过渡到结束高度。动画可以挂在任意一个正在显示的控件上。
 */
public class HeightResizeAnimation extends Animation {

	private final View mView;
	private int mStart;
	private int mEnd;

	public HeightResizeAnimation(View view) {
		mView = view;
	}

	/** 起始和结束高度，像素 */
	public void setParams(int start, int end) {
		mStart = start;
		mEnd = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = (int) (mStart + (mEnd - mStart) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
