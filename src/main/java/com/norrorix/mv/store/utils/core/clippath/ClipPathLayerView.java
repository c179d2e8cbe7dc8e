/*
 * Draws in two steps each frame: first the mask everywhere except inside the shape's path, then
 * the path's outline with the shape's paint.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

import com.norrorix.mv.store.utils.core.BaseLayerView;

/**
 * 用裁剪路径（IClipPathShape）实现的遮罩层：路径以外画遮罩，再沿路径画边框
 */
public class ClipPathLayerView extends BaseLayerView {

	public ClipPathLayerView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no shape, or a shape that does not build clip paths, the mask covers the whole view
		// and no border is drawn.
		if (!(mShape instanceof IClipPathShape)) {
			if (mMask != null) {
				mMask.draw(this, canvas);
			}
			return;
		}
		IClipPathShape shape = (IClipPathShape) mShape;
		Path path = shape.createShapePath(this);
		if (mMask != null) {
			// save and restore limit the DIFFERENCE clip to the mask, so the border drawn
			// afterwards can fall on both sides of the path.
			canvas.save();
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			mMask.draw(this, canvas);
			canvas.restore();
		}
		canvas.drawPath(path, shape.createShapePaint());
	}
}
