/*
 * Wraps the caller's adapter in an inner adapter that pads the data out to whole rows and then
 * appends one more row, whose first cell holds the footer inside a layout forced to the grid's
 * full content width. setAdapter decides only once whether to wrap, so the footer must already be
 * set when it is called. The column count is the value passed to setNumColumns or, for auto-fit,
 * the count the grid measured. onMeasure notifies the adapter and measures again whenever the
 * measured count differs from the one the adapter last used.
 */
package com.norrorix.mv.store.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可以添加底部视图的GridView：底部视图单独占一整行，放在最后一行数据之后。
 * 先addFooterView再setAdapter。
 */
public class FooterGridView extends GridView {

	/**
	 * Only one footer is held; a later addFooterView replaces it.
	 */
	private View mFooterView;
	/** 设置的列数（GridView自己的列数要到测量后才算出来）；AUTO_FIT时为负数 */
	private int mColumns;
	/**
	 * Null when there was no footer or no adapter at setAdapter time; the caller's adapter is then
	 * set directly.
	 */
	private FooterAdapter mFooterAdapter;

	public FooterGridView(Context context) {
		super(context);
	}

	public FooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View footer) {
		mFooterView = footer;
	}

	public int getFooterViewCount() {
		return mFooterView == null ? 0 : 1;
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
		if (mFooterAdapter != null) {
			// Row padding depends on the column count, so the grid has to recount its cells.
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A footer added after this call is not shown until setAdapter is called again.
		mFooterAdapter = mFooterView == null || adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mFooterAdapter == null ? adapter : mFooterAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 自动列数在测量后才确定，列数变了要重新补齐最后一行
		if (mColumns <= 0 && mFooterAdapter != null && mFooterAdapter.mLastColumns != getNumColumns()) {
			mFooterAdapter.notifyDataSetChanged();
			// Measures a second time so the layout uses the cell count recomputed for the new
			// column count.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 把数据补齐到整行，再加一行：第一格放底部视图（占满整行宽），其余格留空 */
	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Count returned by the last columns() call; onMeasure compares it with the measured
		 * count.
		 */
		private int mLastColumns;

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Forwards changes in the wrapped data so the padded count and footer position are
			// recomputed.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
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

		private int columns() {
			// An explicit count wins; otherwise the measured count is used, floored at 1 so
			// paddedCount never divides by zero.
			mLastColumns = mColumns > 0 ? mColumns : Math.max(getNumColumns(), 1);
			return mLastColumns;
		}

		/** 数据补齐到整行后的格数 */
		private int paddedCount() {
			int count = mAdapter.getCount();
			// Rounds up to a multiple of the column count: 7 items in 3 columns gives (7+2)/3*3 =
			// 9, leaving cells 7 and 8 blank; 0 items gives 0.
			return (count + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			// One full extra row: with 9 padded cells and 3 columns the count is 12, with the
			// footer at 9 and blanks at 10 and 11.
			return paddedCount() + columns();
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Padding and footer cells report IGNORE_ITEM_VIEW_TYPE, so the grid never hands them
			// to the wrapped adapter as convert views.
			return position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled(int position) {
			// Padding and footer cells are never clickable.
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getView(position, convertView, parent);
			}
			if (position == paddedCount()) {
				// Reuses the existing wrapper, because a view can have only one parent and adding
				// the footer to a second layout would fail.
				if (mFooterView.getParent() instanceof FullWidthLayout) {
					return (View) mFooterView.getParent();
				}
				FullWidthLayout layout = new FullWidthLayout(getContext());
				layout.addView(mFooterView);
				return layout;
			}
			// Each padding cell is a fresh invisible placeholder that only takes up space.
			View empty = new View(getContext());
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}
	}

	/** 宽度取整个GridView的内容宽度，让底部视图占满一行 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the cell width the grid offers and uses the grid's measured width minus its
			// horizontal padding, so the footer spans the whole row; the height spec is passed
			// through unchanged.
			int width = FooterGridView.this.getMeasuredWidth() - FooterGridView.this.getPaddingLeft()
					- FooterGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
}
