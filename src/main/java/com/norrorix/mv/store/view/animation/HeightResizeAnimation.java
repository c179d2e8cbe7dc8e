package com.norrorix.mv.store.view.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * 改变目标控件高度的动画：从起始高度过渡到结束高度（setParams）。
 */
public class HeightResizeAnimation extends ResizeAnimation {

	public HeightResizeAnimation(View view) {
		super(view);
	}

	@Override
	void setSize(ViewGroup.LayoutParams params, int size) {
		params.height = size;
	}
}
