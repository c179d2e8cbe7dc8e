/*
 * ResizeAnimation fixed to change only the target's height.
 */
package com.norrorix.mv.store.view.animation;

import android.view.View;

/**
 * 改变目标控件高度的动画：从起始高度过渡到结束高度（setParams）。
 */
public class HeightResizeAnimation extends ResizeAnimation {

	public HeightResizeAnimation(View view) {
		super(view, false);
	}
}
