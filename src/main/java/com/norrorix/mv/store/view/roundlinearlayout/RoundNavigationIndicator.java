/*
 * Stores a dot count and a selected index, and builds one oval child view per dot only when draw()
 * is called; the setters alone change nothing on screen. Each draw() removes all children and
 * builds them again.
 */
package com.norrorix.mv.store.view.roundlinearlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 圆点页面指示器：setLenght设数量，setSelected设当前页，draw()按设置重新生成圆点。
 */
public class RoundNavigationIndicator extends LinearLayout {

	private int mLength;
	private int mSelected;

	public RoundNavigationIndicator(Context context) {
		this(context, null);
	}

	public RoundNavigationIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** 圆点数量 */
	public void setLenght(int length) {
		mLength = length;
	}

	/** 当前选中的圆点 */
	public void setSelected(int selected) {
		mSelected = selected;
	}

	/** 重新生成圆点 */
	public void draw() {
		removeAllViews();
		// Dots are 8dp with 4dp margins on each side; at density 2, three dots take 3 x (16 + 8 +
		// 8) = 96px.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mLength; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white and the rest are translucent; an index outside 0 to
			// length - 1 highlights none.
			shape.setColor(i == mSelected ? Color.WHITE : 0x66FFFFFF);
			dot.setBackgroundDrawable(shape);
			LayoutParams lp = new LayoutParams(size, size);
			lp.leftMargin = size / 2;
			lp.rightMargin = size / 2;
			addView(dot, lp);
		}
	}
}
