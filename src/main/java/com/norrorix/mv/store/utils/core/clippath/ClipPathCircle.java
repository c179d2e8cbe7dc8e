package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 圆形：参数为半径，宽高都是直径，在图层中居中
 */
public class ClipPathCircle implements IClipPathShape {

	private final Paint mPaint;
	private final int BORDER_WIDTH_DEFAULT = 6;
	private int mRadius = 0;

	public ClipPathCircle(int aRadius) {

		mRadius = aRadius;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(BORDER_WIDTH_DEFAULT);
		mPaint.setAntiAlias(true);

	}

	@Override
	public int width() {
		return mRadius * 2;
	}

	@Override
	public int height() {
		return mRadius * 2;
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		Path path = new Path();
		path.addCircle(mLayer.width() / 2, mLayer.height() / 2, mRadius, Path.Direction.CW);
		return path;
	}

	@Override
	public Paint createShapePaint() {

		return this.mPaint;
	}
}
