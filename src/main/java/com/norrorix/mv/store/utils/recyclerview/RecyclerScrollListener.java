/*
 * Pauses the shared ImageLoader only while the list settles after a fling, and resumes it in every
 * other state. Each state change is then forwarded to an optional ScrollCustomFilter. When a
 * filter is set, reaching idle while the last adapter item is visible also calls
 * onScrolledToBottom.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表滚动监听：快速滑动时暂停网络图片加载，停下后恢复；停在最后一项时通知加载更多。
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

	private final ScrollCustomFilter mFilter;

	public RecyclerScrollListener() {
		this(null);
	}

	public RecyclerScrollListener(ScrollCustomFilter filter) {
		mFilter = filter;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// The isInited check keeps pause and resume from running before the ImageLoader singleton
		// is configured.
		if (ImageLoader.getInstance().isInited()) {
			if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
				ImageLoader.getInstance().pause();
			} else {
				ImageLoader.getInstance().resume();
			}
		}
		if (mFilter == null) {
			return;
		}
		mFilter.onScrollStateChanged(recyclerView, newState);
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// With 20 items, the bottom counts as reached when the last visible position is 19. An
		// empty adapter, or an unknown layout manager that returns NO_POSITION (-1), never
		// triggers it.
		if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && adapter.getItemCount() > 0
				&& lastVisiblePosition(recyclerView.getLayoutManager()) >= adapter.getItemCount() - 1) {
			mFilter.onScrolledToBottom();
		}
	}

	private int lastVisiblePosition(RecyclerView.LayoutManager manager) {
		if (manager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}
		if (manager instanceof StaggeredGridLayoutManager) {
			int last = RecyclerView.NO_POSITION;
			// Passing null lets the staggered manager allocate the array. The largest position
			// across all spans is taken, because each span ends at a different item.
			for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
				last = Math.max(last, position);
			}
			return last;
		}
		return RecyclerView.NO_POSITION;
	}

	/** 滚动回调 */
	public interface ScrollCustomFilter {
		/** 停在列表底部 */
		public void onScrolledToBottom();

		public void onScrollStateChanged(RecyclerView recyclerView, int newState);
	}
}
