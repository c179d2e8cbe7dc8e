/*
 * Switch drawn entirely in onDraw: a rounded track that is green when checked and light grey
 * otherwise, with a white circular thumb at the right or left end. Toggling comes from
 * CompoundButton's click handling, which the constructor enables.
 */
package com.norrorix.mv.store.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，选中时滑块在右、底色为绿色。
 */
public class CheckSwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Drops the default background so only the drawn track and thumb show.
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 50 × 28 dp; resolveSize lets EXACTLY or AT_MOST specs from the parent
		// override this.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? 0xFF32C27C : Color.LTGRAY);
		// A corner radius of half the height turns the rectangle into a pill.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		// Example: height 84 gives a thumb radius of 42 − 6 = 36, leaving a 6 px rim of track
		// around it.
		float r = h / 2 - h / 14;
		float cx = isChecked() ? w - h / 2 : h / 2;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, r, mPaint);
	}
}
