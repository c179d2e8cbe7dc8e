/*
 * Mask that fills the whole layer with one solid paint colour; the layer view's clip decides which
 * part stays uncovered.
 */
package com.norrorix.mv.store.utils.core.mask;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norrorix.mv.store.utils.core.ILayer;
import com.norrorix.mv.store.utils.core.IMask;

/**
 * 纯色遮罩：用一种颜色铺满图层
 */
public class ColorMask implements IMask {

	/** 半透明黑色 */
	private static final int TRANSLUCENT = 0x99000000;

	private final Paint mPaint = new Paint();

	public ColorMask(int color) {
		mPaint.setColor(color);
	}

	/**
	 * 半透明的黑色遮罩
	 */
	public static ColorMask getTranslucentMask() {
		return new ColorMask(TRANSLUCENT);
	}

	@Override
	public void draw(ILayer mLayer, Canvas canvas) {
		// Starts at 0,0 because the canvas belongs to the layer view itself, not to its parent.
		canvas.drawRect(0, 0, mLayer.width(), mLayer.height(), mPaint);
	}
}
