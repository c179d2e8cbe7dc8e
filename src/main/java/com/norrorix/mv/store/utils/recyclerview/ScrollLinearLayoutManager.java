/*
 * A LinearLayoutManager whose canScrollVertically always returns false, so vertical touch
 * scrolling is left to an enclosing view. Orientation and reverse layout are passed through
 * unchanged.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在ScrollView里的列表用：自身不竖向滚动，由外层ScrollView滚动。
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

	public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
