/*
 * Draws a vertical wheel of adapter-supplied views, leaving scrolling, snapping and the current
 * index to BaseWheelView. It draws only the rows near mScrollY, plus two divider lines around the
 * centre slot. A small cache reuses item views by their position in the drawn window. When adapter
 * data changes, the current item is clamped into range. The listener lists are notified from the
 * base class's item-changed and scroll-state hooks.
 */
package com.norrorix.mv.store.district.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.mv.store.district.widget.adapters.WheelViewAdapter;
import com.norrorix.mv.store.view.picker.BaseWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：条目视图由WheelViewAdapter提供，居中的一项为当前项。
 * 拖动或快速滑动后对齐到最近一项；当前项变化时回调OnWheelChangedListener，开始和停止滚动时回调OnWheelScrollListener。
 */
public class WheelView extends BaseWheelView {

	private final Paint mPaint = new Paint();

	private WheelViewAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clamps the current item after a data change. For example, current 7 with 3 items
			// left gives min(7, 2) = 2, and an empty list gives min(7, 0) = 0.
			setCurrentItem(Math.min(mCurrentItem, Math.max(mAdapter.getItemsCount() - 1, 0)));
		}
	};
	private boolean mScrolling;
	private final List<View> mCache = new ArrayList<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFDDDDDD);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Cached views came from the old adapter, so they are dropped before the new adapter could
		// be asked to reuse them.
		mCache.clear();
		resetScroll();
	}

	/** 可见的行数 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// Drops the cached item views so the next draw asks the adapter for fresh ones.
		mCache.clear();
		scrollToItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	@Override
	protected int count() {
		// With no adapter the wheel reports 0 items, so onDraw's loop never runs and mAdapter is
		// not touched.
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected boolean isWrap() {
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the offset from the current item so that item stays in the centre slot after
		// a resize.
		mScrollY = mCurrentItem * itemHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemH = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, mPaint);
		canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, mPaint);
		int count = count();
		// Draws only a window around the scroll position. With itemH 40, mScrollY 200 and 5
		// visible items, first is 5 - 2 - 1 = 2 and last is min(2 + 7, count - 1), so at most rows
		// 2 to 9 are drawn.
		int first = Math.max((int) Math.floor(mScrollY / itemH) - mVisibleItems / 2 - 1, 0);
		int last = Math.min(first + mVisibleItems + 2, count - 1);
		int cacheIndex = 0;
		for (int i = first; i <= last; i++) {
			// Cache slots follow each row's place in this window, not its item index, so the same
			// few views are handed back as the wheel scrolls.
			View cached = cacheIndex < mCache.size() ? mCache.get(cacheIndex) : null;
			View item = mAdapter.getItem(i, cached, null);
			if (cached == null) {
				mCache.add(item);
			} else if (cached != item) {
				mCache.set(cacheIndex, item);
			}
			cacheIndex++;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) itemH, MeasureSpec.EXACTLY));
			// Item views are never added to a parent, so each is measured and laid out by hand to
			// the wheel's width and one item's height before drawing.
			item.layout(0, 0, getWidth(), (int) itemH);
			// Row i is centred when i * itemH equals mScrollY. For example, row 5 with mScrollY
			// 200 and itemH 40 draws its top at centerY - 20.
			float top = centerY - itemH / 2 + i * itemH - mScrollY;
			int save = canvas.save();
			canvas.translate(0, top);
			item.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	protected void onCurrentItemChanged(int oldItem, int newItem) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldItem, newItem);
		}
	}

	/** 拖动和快速滑动都算在滚动中 */
	@Override
	protected void onScrollStateChanged(int scrollState) {
		boolean scrolling = scrollState != SCROLL_STATE_IDLE;
		// Ignores a change between two non-idle states, so listeners get one start and one finish
		// per gesture.
		if (mScrolling == scrolling) {
			return;
		}
		mScrolling = scrolling;
		for (OnWheelScrollListener listener : mScrollingListeners) {
			if (scrolling) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}
}
