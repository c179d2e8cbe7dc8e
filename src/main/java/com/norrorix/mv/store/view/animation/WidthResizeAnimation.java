/*
 * ResizeAnimation fixed to change only the target's width.
 */
package com.norrorix.mv.store.view.animation;

import android.view.View;

/**
 * 改变目标控件宽度的动画：从起始宽度过渡到结束宽度（setParams）。
 */
public class WidthResizeAnimation extends ResizeAnimation {

	public WidthResizeAnimation(View view) {
		super(view, true);
	}
}
