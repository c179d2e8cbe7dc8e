/*
 * Portrait rectangle, mHight tall and 5/6 as wide, outlined by a white anti-aliased stroke 6 wide.
 * It is centred vertically on the layer and sits just right of the horizontal centre.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;

public class ClipPathVerSquare implements IClipPathShape {

	/**
	 * Returned by createShapePaint, so the setters change later outlines.
	 */
	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mHight = 0;

	public ClipPathVerSquare(int aHight) {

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
		// bottom 550. Its horizontal centre is 305, about mHight/60 right of the layer's centre.
		int left = (mLayer.width() / 2 - mHight / 2)+mHight/10;
		int top = mLayer.height() / 2 - mHight / 2;
		Path path = new Path();
		path.addRect(left, top, left+mHight*5/6,top+mHight,Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
