/*
 * Feeds BaseWheelView its item count, wrap flag and drawing from a string array, and turns its
 * callbacks into value-change and scroll-state listener calls. The value is the index of the
 * centred string. Replacing the strings through refreshByNewDisplayedValues goes back to index 0
 * without calling any listener.
 */
package com.norrorix.mv.store.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 文字滚轮选择器：显示5行，上下拖动或快速滑动，停下时对齐到最近的一项，中间一行为选中值。
 * 值的范围是0到显示文字个数-1。
 */
public class NumberPickerView extends BaseWheelView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] mDisplayedValues;
	/**
	 * Wrapping is on until setWrapSelectorWheel turns it off.
	 */
	private boolean mWrapSelectorWheel = true;
	private OnScrollListener mOnScrollListener;
	private OnValueChangeListener mOnValueChangeListener;

	public NumberPickerView(Context context) {
		this(context, null);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		// isWrap is read on each scroll and each draw, so the change applies from the next frame.
		invalidate();
	}

	/** 换成新的文字，选中第一项 */
	public void refreshByNewDisplayedValues(String[] values) {
		mDisplayedValues = values;
		// resetScroll does not call onCurrentItemChanged, so no value-change event is sent for the
		// new strings.
		resetScroll();
	}

	public String[] getDisplayedValues() {
		return mDisplayedValues;
	}

	public int getValue() {
		// The index into the displayed strings; 0 while there are none.
		return mCurrentItem;
	}

	public int getMinValue() {
		return 0;
	}

	@Override
	protected int count() {
		return mDisplayedValues == null ? 0 : mDisplayedValues.length;
	}

	@Override
	protected boolean isWrap() {
		return mWrapSelectorWheel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float itemH = itemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setColor(0xFFDDDDDD);
		// The divider lines around the centre row are drawn even when there are no items.
		canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, mPaint);
		canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, mPaint);
		if (count == 0) {
			return;
		}
		// Starts one row above the top visible row so rows half scrolled in at either edge are
		// drawn: at an offset of 130 with 80px rows and 5 visible rows, floor(1.625) - 2 - 1 = -2,
		// and the loop runs to 5.
		int first = (int) Math.floor(mScrollY / itemH) - mVisibleItems / 2 - 1;
		for (int i = first; i <= first + mVisibleItems + 2; i++) {
			// Wrapping maps the virtual row to a string index; without it, rows outside the array
			// are skipped.
			int index = mWrapSelectorWheel ? ((i % count) + count) % count : i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemH - mScrollY;
			float distance = Math.abs(y - centerY) / itemH;
			// A row within half a row height of the centre gets the larger black selected style.
			mPaint.setTextSize(itemH * (distance < 0.5f ? 0.5f : 0.4f));
			mPaint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
			// Shifts the baseline by half of ascent plus descent so the glyphs are vertically
			// centred on y.
			canvas.drawText(mDisplayedValues[index], getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	protected void onCurrentItemChanged(int oldItem, int newItem) {
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldItem, newItem);
		}
	}

	@Override
	protected void onScrollStateChanged(int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChange(this, scrollState);
		}
	}

	public interface OnScrollListener {
		public void onScrollStateChange(NumberPickerView view, int scrollState);
	}

	public interface OnValueChangeListener {
		public void onValueChange(NumberPickerView picker, int oldVal, int newVal);
	}
}
