/*
 * Same 5:6 portrait rectangle and placement as ClipPathVerSquare, but with rounded corners. The
 * outline is a white anti-aliased stroke 6 wide.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.mv.store.utils.core.ILayer;

public class ClipPathVerSquareRound implements IClipPathShape {

	/**
	 * Shared through createShapePaint, so setBorderWidth and setBorderColor alter later outlines.
	 */
	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mHight = 0;

	public ClipPathVerSquareRound(int aHight) {

		mHight = aHight;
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
		return mHight * 5 / 6;
	}

	@Override
	public int height() {
		return mHight;
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		// For a 600x800 layer with mHight 300, the rectangle is left 180, top 250, right 430,
		// bottom 550.
		int left = (mLayer.width() / 2 - mHight / 2)+mHight/10;
		int top = mLayer.height() / 2 - mHight / 2;
		Path path = new Path();
		RectF rect = new RectF(left,top,left+mHight*5/6,top+mHight);
		// Corner radius is mHight/8 with integer division: 300 gives 37.
		path.addRoundRect(rect, mHight/8, mHight/8, Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
