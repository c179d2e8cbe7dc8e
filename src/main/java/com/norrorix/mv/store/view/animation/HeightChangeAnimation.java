/*
 * HeightResizeAnimation under another name; it adds nothing.
 */
package com.norrorix.mv.store.view.animation;

import android.view.View;

/**
 * 展开或收起控件高度的动画，作用在自身上，与HeightResizeAnimation相同。
 */
public class HeightChangeAnimation extends HeightResizeAnimation {

	public HeightChangeAnimation(View view) {
		super(view);
	}
}
