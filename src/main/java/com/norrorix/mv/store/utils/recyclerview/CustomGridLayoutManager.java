/*
 * A GridLayoutManager that reports it cannot scroll vertically, so the RecyclerView ignores
 * vertical drags and flings while horizontal scrolling stays as inherited.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 不能竖向滚动的网格布局，列表高度随内容展开，用在对话框里。
 */
public class CustomGridLayoutManager extends GridLayoutManager {

	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
