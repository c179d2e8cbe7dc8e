/*
 * Draws the image clipped to the largest circle centred in the view, keeping MyImageView's size
 * reporting. The circle path is rebuilt from the current size on every draw.
 */
package com.norrorix.mv.store.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形头像：只显示控件内切圆里的图片，同MyImageView一样会报告测量后的宽高。
 */
public class CircleImageView extends MyImageView {

	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		// The radius is half the shorter side: a 200x100 view gets a circle of radius 50 centred
		// at (100, 50).
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// Restores the canvas so the clip does not leak into later drawing.
		canvas.restoreToCount(save);
	}
}
