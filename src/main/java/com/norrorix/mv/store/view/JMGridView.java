/*
 * GridView that asks to be as tall as all of its rows, so it can sit inside another scrolling
 * container and show every item.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度展开到放下全部条目，用在ScrollView等可滚动的容器里。
 */
public class JMGridView extends GridView {

	public JMGridView(Context context) {
		super(context);
	}

	public JMGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes GridView measure every row. The size is shifted
		// right by two because MeasureSpec keeps the mode in the top two bits.
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
