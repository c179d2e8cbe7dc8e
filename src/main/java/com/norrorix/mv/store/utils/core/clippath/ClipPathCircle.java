/*
 * Reuses ClipPathSquare's border paint and stores the diameter as its side; only the path is
 * overridden, to a circle centred in the layer.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;

/***
 * 圆形：参数为半径，宽高都是直径（即外切正方形的边长），在图层中居中
 */
public class ClipPathCircle extends ClipPathSquare {

	public ClipPathCircle(int aRadius) {
		super(aRadius * 2);
	}

	@Override
	public Path createShapePath(ILayer mLayer) {

		Path path = new Path();
		// Example: radius 100 in a 720x1280 layer gives the centre (360,640) and a radius of 200/2
		// = 100.
		path.addCircle(mLayer.width() / 2, mLayer.height() / 2, width() / 2, Path.Direction.CW);
		return path;
	}
}
