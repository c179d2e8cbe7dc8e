/*
 * Lets a StaggeredGridLayoutManager use a GridLayoutManager.SpanSizeLookup. Each child is checked
 * as it is added, and any position whose span size reaches the span count is laid out across the
 * whole row.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 可设置SpanSizeLookup的瀑布流布局：占满列数的条目（头部、底部）横跨整行。
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

	public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
		mSpanSizeLookup = spanSizeLookup;
	}

	@Override
	public void addView(View child, int index) {
		// 在测量和摆放之前标记整行条目
		if (mSpanSizeLookup != null && child.getLayoutParams() instanceof LayoutParams) {
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int position = lp.getViewLayoutPosition();
			if (position >= 0) {
				// With 2 spans and a lookup that returns 2 for a header, the header fills the row.
				// Positions below 0 (NO_POSITION) keep their current flag.
				lp.setFullSpan(mSpanSizeLookup.getSpanSize(position) >= getSpanCount());
			}
		}
		super.addView(child, index);
	}
}
