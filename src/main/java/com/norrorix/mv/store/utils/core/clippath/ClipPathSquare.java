/*
 * Square shape centred in a layer: width and height both return the side length, and
 * createShapePath places the rectangle from the layer's size. One white, anti-aliased stroke paint
 * is created once and shared by every drawing.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 正方形：参数为边长，在图层中居中
 */
public class ClipPathSquare implements IClipPathShape {

	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mWidth = 0;

	public ClipPathSquare(int aWidth) {

		mWidth = aWidth;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		// A stroke straddles its path, so half of the border width lies inside the clear area.
		mPaint.setStrokeWidth(BORDER_WIDTH_DEFAULT);
		mPaint.setAntiAlias(true);

	}

	@Override
	public int width() {
		return mWidth;
	}

	@Override
	public int height() {
		return mWidth;
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		// Example: side 400 in a 720x1280 layer gives left 360-200 = 160 and top 640-200 = 440.
		// With odd sizes, integer division shifts the square by up to one pixel.
		int left = mLayer.width() / 2 - width() / 2;
		int top = mLayer.height() / 2 - height() / 2;
		Path path = new Path();
		path.addRect(left, top, left + mWidth, top + mWidth, Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
