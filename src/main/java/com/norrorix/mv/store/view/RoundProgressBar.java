/*
 * Draws a grey ring with a green arc and a centred percentage, sized to the smaller side of the
 * view. setMax and setProgress are synchronized and use postInvalidate, so they can be called from
 * any thread. onDraw reads both values under the same lock before drawing.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上画进度弧，中间显示百分比。可以在子线程里设置进度。
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Stays positive, because setMax ignores zero and negative values, so onDraw can divide by it.
	 */
	private int mMax = 100;
	private int mProgress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		if (max > 0) {
			mMax = max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..mMax, so the arc never runs backwards.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 4 * density;
		// Half the stroke width is subtracted so the ring stays inside the view bounds.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		int progress;
		int max;
		// Both values are copied in one locked block, so a setter on another thread cannot leave
		// progress and max out of step during the drawing below.
		synchronized (this) {
			progress = mProgress;
			max = mMax;
		}
		mPaint.setColor(0xFF32C27C);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, which is twelve o'clock. Example: progress 37, max 200
		// gives a sweep of 360 × 37 / 200 = 66.6 degrees.
		canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(radius / 2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Integer division: 37 × 100 / 200 shows "18%".
		String text = progress * 100 / max + "%";
		// Shifting the baseline by half of (descent + ascent) centres the text vertically on cy.
		canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
