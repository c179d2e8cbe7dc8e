/*
 * Vertical letter index that draws A to Z and # in equal slots. Touches are mapped to a slot; when
 * the finger enters a new slot, the listener and the optional popup TextView get that letter.
 * Lifting or cancelling clears the highlight and hides the popup.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A到Z和#竖排，手指按住滑动时回调当前字母，并在提示框里显示它。
 */
public class SideBar extends View {

	/**
	 * 27 slots; onDraw and onTouchEvent both divide the height by this length, so the two always
	 * agree on slot boundaries.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted letter, or -1 while nothing is touched.
	 */
	private int mChoose = -1;
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示当前字母的提示框 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// Text takes 80% of a slot but is capped at 14 sp, so tall bars do not get oversized
		// letters.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF32C27C : Color.GRAY);
			// The baseline sits 80% of the way down each slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 810, y 95 gives 95 / 810 × 27 = 3.17, truncated to 3, which is "D".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) {
				// INVISIBLE rather than GONE, so hiding the popup does not change its layout.
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// The listener fires only when the slot changes, so sliding within one letter reports
			// it once. Touches above or below the bar are ignored.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returns true even for ignored events, so this view keeps receiving the whole gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
