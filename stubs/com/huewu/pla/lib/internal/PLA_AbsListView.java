// Stand-in for the huewu PLA (multi-column) list library: a ListView that shows its adapter's items two to a row.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PLA_AbsListView extends ListView {

	/**
	 * The column count is fixed at two, and the items sit in rows as tall as their tallest item,
	 * whereas the library stacks each column on its own, so items of unequal height leave no gaps.
	 */
	private static final int COLUMNS = 2;

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Positions and counts are rows (headers and footers included). */
	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				listener.onScroll(PLA_AbsListView.this, first, visible, total);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new Rows(adapter));
	}

	/** One list row per COLUMNS items, each item in an equal-width slot. */
	private class Rows extends BaseAdapter {
		private final ListAdapter mInner;

		Rows(ListAdapter inner) {
			mInner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return (mInner.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			// A click or getItemAtPosition reports the row and only its first item, and the id is
			// the row index; in the library each item is its own position with the adapter's id.
			return mInner.getItem(row * COLUMNS);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(getContext());
				for (int c = 0; c < COLUMNS; c++) {
					rowView.addView(new FrameLayout(getContext()),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			for (int c = 0; c < COLUMNS; c++) {
				FrameLayout slot = (FrameLayout) rowView.getChildAt(c);
				int position = row * COLUMNS + c;
				if (position >= mInner.getCount()) {
					slot.removeAllViews();
					continue;
				}
				View old = slot.getChildCount() > 0 ? slot.getChildAt(0) : null;
				Integer type = mInner.getItemViewType(position);
				View view = mInner.getView(position, type.equals(slot.getTag()) ? old : null, slot);
				if (view != old) {
					slot.removeAllViews();
					slot.addView(view);
				}
				slot.setTag(type);
			}
			return rowView;
		}
	}
}
