/*
 * Same 3:2 landscape rectangle and placement as ClipPathHorSquare, but with rounded corners. The
 * outline is a white anti-aliased stroke 6 wide.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 横向圆角矩形
 */
public class ClipPathHorSquareRound implements IClipPathShape {

	/**
	 * Shared with callers through createShapePaint, so the setters affect later drawing.
	 */
	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mWidth = 0;

	public ClipPathHorSquareRound(int aWidth) {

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
		// For a 600x800 layer with mWidth 300, the rectangle is left 150, top 325, right 450,
		// bottom 525.
		int top = (mLayer.height() / 2 - mWidth / 2) + mWidth / 4;
		Path path = new Path();
		RectF rect = new RectF(left, top, left + mWidth, top + mWidth * 2 / 3);
		// Corner radius is mWidth/8 with integer division: 300 gives 37.
		path.addRoundRect(rect, mWidth / 8, mWidth / 8, Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
