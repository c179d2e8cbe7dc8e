/*
 * Landscape 3:2 rectangle, mWidth wide and two thirds as tall, outlined by a white anti-aliased
 * stroke 6 wide. It is centred horizontally on the layer and sits slightly below the vertical
 * centre.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 横向矩形
 */
public class ClipPathHorSquare implements IClipPathShape {

	/**
	 * The same Paint is returned by createShapePaint, so the setters change every later outline
	 * drawn with it.
	 */
	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mWidth = 0;

	public ClipPathHorSquare(int aWidth) {

		mWidth = aWidth;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(BORDER_WIDTH_DEFAULT);
		mPaint.setAntiAlias(true);

	}

	/*** 设置边框宽度 ***/
	public void setBorderWidth(int aBorderWidth) {
		this.mPaint.setStrokeWidth(aBorderWidth);
	}

	/*** 设置边框颜色 ***/
	public void setBorderColor(int aColorResId) {
		// Passed straight to Paint.setColor, so a color value is expected.
		this.mPaint.setColor(aColorResId);
	}

	@Override
	public int width() {
		return mWidth;
	}

	@Override
	public int height() {
		return mWidth * 2 / 3;
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		int left = mLayer.width() / 2 - mWidth / 2;
		// Top is layerHeight/2 - mWidth/4. For a 600x800 layer with mWidth 300, the rectangle is
		// left 150, top 325, right 450, bottom 525.
		int top = (mLayer.height() / 2 - mWidth / 2) + mWidth / 4;
		Path path = new Path();
		path.addRect(left, top, left + mWidth, top + mWidth * 2 / 3,
				Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
