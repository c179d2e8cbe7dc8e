/*
 * Abstract View that takes its ILayer bounds from its own layout position and size and holds the
 * shape and mask that subclasses draw in onDraw. Each setter calls invalidate, so the next frame
 * uses the new value.
 */
package com.norrorix.mv.store.utils.core;

import android.content.Context;
import android.view.View;

/**
 * 裁剪时盖在图片上的遮罩层：形状（IShape）以内透明，以外画遮罩（IMask）。
 * 图层的范围就是该View自己的范围
 */
public abstract class BaseLayerView extends View implements ILayer {

	protected IShape mShape;
	protected IMask mMask;

	public BaseLayerView(Context context) {
		super(context);
	}

	public void setShape(IShape shape) {
		mShape = shape;
		invalidate();
	}

	public void setMask(IMask mask) {
		mMask = mask;
		invalidate();
	}

	/**
	 * left, top, right and bottom are in the parent's coordinates, while width and height are
	 * plain sizes. That is why shapes centre themselves on width()/2 in the view's own canvas.
	 */
	@Override
	public int left() {
		return getLeft();
	}

	@Override
	public int top() {
		return getTop();
	}

	@Override
	public int right() {
		return getRight();
	}

	@Override
	public int bottom() {
		return getBottom();
	}

	@Override
	public int width() {
		return getWidth();
	}

	@Override
	public int height() {
		return getHeight();
	}
}
