/*
 * Range bar with two thumbs, both holding values from 0 to mMax. toX and toValue convert between a
 * value and a pixel position, leaving one thumb radius free at each end. Touch handling drags the
 * thumb nearest the finger, keeps the low thumb at or below the high one, and reports to the
 * listener while dragging and again on release. The setters only store, clamp and redraw; they
 * never call the listener.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块的区间选择条（单位：秒）：左滑块是开始时间，右滑块是结束时间。
 * 刻度从0到10秒，设置的结束时间更大时刻度随之加长。
 */
public class SeekBarPressure2 extends View {

	private static final double DEFAULT_MAX = 10;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * End of the scale. It grows when setProgressHigh gets a larger value and is never reduced.
	 */
	private double mMax = DEFAULT_MAX;
	private double mLow = 0;
	private double mHigh = DEFAULT_MAX;
	/** 0 未拖动 1 拖左滑块 2 拖右滑块 */
	private int mDragging;
	private OnSeekBarChangeListener mListener;

	public SeekBarPressure2(Context context) {
		super(context);
	}

	public SeekBarPressure2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setProgressLow(double low) {
		// Clamped to 0..mHigh, so the left thumb cannot pass the right one.
		mLow = Math.max(0, Math.min(low, mHigh));
		invalidate();
	}

	public void setProgressHigh(double high) {
		if (high > mMax) {
			mMax = high;
		}
		// A value above the current scale first widens the scale, so the right thumb stays on the
		// bar.
		mHigh = Math.max(high, mLow);
		invalidate();
	}

	private float radius() {
		// Thumb radius: 8 dp, converted to pixels.
		return 8 * getResources().getDisplayMetrics().density;
	}

	private float toX(double value) {
		float r = radius();
		// Example: width 1000 px at density 2 gives r 16. With mMax 10, value 5 maps to 16 + 968 ×
		// 5 / 10 = 500.
		return (float) (r + (getWidth() - 2 * r) * value / mMax);
	}

	private double toValue(float x) {
		float r = radius();
		double value = (x - r) * mMax / (getWidth() - 2 * r);
		// Inverse of toX. A touch outside the track is clamped to 0..mMax.
		return Math.max(0, Math.min(value, mMax));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one thumb diameter plus vertical padding; resolveSize lets the parent's spec
		// override it.
		int height = (int) (radius() * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float r = radius();
		mPaint.setStrokeWidth(r / 2);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(r, cy, getWidth() - r, cy, mPaint);
		mPaint.setColor(0xFF32C27C);
		canvas.drawLine(toX(mLow), cy, toX(mHigh), cy, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(toX(mLow), cy, r, mPaint);
		canvas.drawCircle(toX(mHigh), cy, r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下点离哪个滑块近就拖哪个
			mDragging = Math.abs(event.getX() - toX(mLow)) <= Math.abs(event.getX() - toX(mHigh)) ? 1 : 2;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag as a scroll of its own.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			double value = toValue(event.getX());
			if (mDragging == 1) {
				// Each thumb is clamped against the other, so low ≤ high holds throughout a drag.
				mLow = Math.min(value, mHigh);
			} else if (mDragging == 2) {
				mHigh = Math.max(value, mLow);
			}
			invalidate();
			if (mListener != null) {
				mListener.onProgressChanged(this, mLow, mHigh);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release callback fires only if this gesture actually dragged a thumb.
			if (mDragging != 0 && mListener != null) {
				mListener.onProgressAfter(this, mLow, mHigh);
			}
			mDragging = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnSeekBarChangeListener {
		/** 拖动中 */
		public void onProgressChanged(SeekBarPressure2 seekBar, double progressLow, double progressHigh);

		/** 抬手后 */
		public void onProgressAfter(SeekBarPressure2 seekBar, double progressLow, double progressHigh);
	}
}
