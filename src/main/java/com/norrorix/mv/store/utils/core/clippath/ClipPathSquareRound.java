package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 圆角正方形：参数为边长，圆角半径为边长的1/8，在图层中居中
 */
public class ClipPathSquareRound implements IClipPathShape {

	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mWidth = 0;

	public ClipPathSquareRound(int aWidth) {

		mWidth = aWidth;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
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

		int left = mLayer.width() / 2 - width() / 2;
		int top = mLayer.height() / 2 - height() / 2;
		Path path = new Path();
		path.addRoundRect(new RectF(left, top, left + mWidth, top + mWidth), mWidth / 8, mWidth / 8, Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
