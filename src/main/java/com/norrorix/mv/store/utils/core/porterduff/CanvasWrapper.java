/*
 * Holds the single Canvas given at construction and returns it unchanged.
 */
package com.norrorix.mv.store.utils.core.porterduff;

import android.graphics.Canvas;

/**
 * 交给IPorterDuffShape绘制形状用的画布
 */
public class CanvasWrapper {

	private final Canvas mCanvas;

	public CanvasWrapper(Canvas canvas) {
		mCanvas = canvas;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}
}
