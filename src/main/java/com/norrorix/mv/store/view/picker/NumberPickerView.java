package com.norrorix.mv.store.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * 文字滚轮选择器：显示5行，上下拖动或快速滑动，停下时对齐到最近的一项，中间一行为选中值。
 * 值的范围是0到显示文字个数-1。
 */
public class NumberPickerView extends View {

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	private static final int SCROLL_STATE_FLING = 2;

	private static final int SHOW_COUNT = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final OverScroller mScroller;
	private final int mMinVelocity, mMaxVelocity;
	private VelocityTracker mVelocityTracker;

	private String[] mDisplayedValues;
	private boolean mWrapSelectorWheel = true;
	/** 滚动位置，像素；第i项居中时为 i * 行高 */
	private float mScrollY;
	private float mLastY;
	private int mValue;
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnScrollListener mOnScrollListener;
	private OnValueChangeListener mOnValueChangeListener;

	public NumberPickerView(Context context) {
		this(context, null);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mMinVelocity = config.getScaledMinimumFlingVelocity();
		mMaxVelocity = config.getScaledMaximumFlingVelocity();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public void setWrapSelectorWheel(boolean wrap) {
		mWrapSelectorWheel = wrap;
		invalidate();
	}

	/** 换成新的文字，选中第一项 */
	public void refreshByNewDisplayedValues(String[] values) {
		mScroller.forceFinished(true);
		mDisplayedValues = values;
		mValue = 0;
		mScrollY = 0;
		invalidate();
	}

	public String[] getDisplayedValues() {
		return mDisplayedValues;
	}

	public int getValue() {
		return mValue;
	}

	public int getMinValue() {
		return 0;
	}

	private int count() {
		return mDisplayedValues == null ? 0 : mDisplayedValues.length;
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / SHOW_COUNT : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * SHOW_COUNT, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float itemH = itemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, mPaint);
		canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, mPaint);
		if (count == 0) {
			return;
		}
		int first = (int) Math.floor(mScrollY / itemH) - SHOW_COUNT / 2 - 1;
		for (int i = first; i <= first + SHOW_COUNT + 2; i++) {
			int index = mWrapSelectorWheel ? ((i % count) + count) % count : i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemH - mScrollY;
			float distance = Math.abs(y - centerY) / itemH;
			mPaint.setTextSize(itemH * (distance < 0.5f ? 0.5f : 0.4f));
			mPaint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
			canvas.drawText(mDisplayedValues[index], getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setScrollState(SCROLL_STATE_TOUCH_SCROLL);
			setScrollPosition(mScrollY - (event.getY() - mLastY));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinVelocity) {
				setScrollState(SCROLL_STATE_FLING);
				int min = mWrapSelectorWheel ? Integer.MIN_VALUE / 2 : 0;
				int max = mWrapSelectorWheel ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * itemHeight());
				mScroller.fling(0, (int) mScrollY, 0, -velocity, 0, 0, min, max);
			} else {
				snap();
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setScrollPosition(mScroller.getCurrY());
			if (mScroller.isFinished()) {
				snap();
			}
			invalidate();
		} else if (mScrollState == SCROLL_STATE_FLING) {
			snap();
		}
	}

	/** 对齐到最近的一项 */
	private void snap() {
		float itemH = itemHeight();
		int target = Math.round(mScrollY / itemH);
		int dy = (int) (target * itemH - mScrollY);
		if (dy != 0) {
			mScroller.startScroll(0, (int) mScrollY, 0, dy, 200);
			setScrollState(SCROLL_STATE_FLING);
			invalidate();
		} else {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollPosition(float y) {
		float itemH = itemHeight();
		if (!mWrapSelectorWheel) {
			y = Math.max(0, Math.min(y, (count() - 1) * itemH));
		}
		mScrollY = y;
		int count = count();
		int value = ((Math.round(y / itemH) % count) + count) % count;
		if (value != mValue) {
			int old = mValue;
			mValue = value;
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onValueChange(this, old, value);
			}
		}
		invalidate();
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChange(this, state);
			}
		}
	}

	public interface OnScrollListener {
		public void onScrollStateChange(NumberPickerView view, int scrollState);
	}

	public interface OnValueChangeListener {
		public void onValueChange(NumberPickerView picker, int oldVal, int newVal);
	}
}
