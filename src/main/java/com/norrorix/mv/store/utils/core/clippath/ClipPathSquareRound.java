/*
 * The same centred square as ClipPathSquare, drawn as a rounded rectangle with the inherited
 * border paint.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 圆角正方形：参数为边长，圆角半径为边长的1/8，在图层中居中
 */
public class ClipPathSquareRound extends ClipPathSquare {

	public ClipPathSquareRound(int aWidth) {
		super(aWidth);
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		int left = mLayer.width() / 2 - width() / 2;
		int top = mLayer.height() / 2 - height() / 2;
		Path path = new Path();
		// The corner radius uses integer division, so side 400 gives 50 and side 10 gives 1.
		path.addRoundRect(new RectF(left, top, left + width(), top + width()), width() / 8, width() / 8, Path.Direction.CW);
		return path;
	}
}
