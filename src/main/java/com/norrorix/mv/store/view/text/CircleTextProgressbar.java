/*
 * Draws a filled disc and an outline ring behind the TextView's own text, both sized from the
 * shorter side of the view, with the text centred by gravity. Each setter triggers a redraw.
 */
package com.norrorix.mv.store.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形文字进度条：文字画在圆内，圆有填充色，外圈是一圈进度线。
 */
public class CircleTextProgressbar extends TextView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 外圈颜色 */
	private int mOutLineColor = Color.BLACK;
	/** 圆内填充色 */
	private int mInCircleColor = Color.TRANSPARENT;
	/** 外圈进度线宽度 */
	private int mProgressLineWidth = 2;

	public CircleTextProgressbar(Context context) {
		this(context, null);
	}

	public CircleTextProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setOutLineColor(int color) {
		mOutLineColor = color;
		invalidate();
	}

	public void setInCircleColor(int color) {
		mInCircleColor = color;
		invalidate();
	}

	public void setProgressLineWidth(int width) {
		mProgressLineWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// 圆内填充
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mInCircleColor);
		// The fill is inset by the full line width: for a 100x100 view with width 2, the fill
		// radius is 48 and the ring, stroked at 49, spans 48 to 50, meeting the fill and staying
		// inside the bounds.
		canvas.drawCircle(cx, cy, radius - mProgressLineWidth, mPaint);
		// 外圈
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mProgressLineWidth);
		mPaint.setColor(mOutLineColor);
		canvas.drawCircle(cx, cy, radius - mProgressLineWidth / 2f, mPaint);
		// Super draws last so the text sits on top of the circle.
		super.onDraw(canvas);
	}
}
