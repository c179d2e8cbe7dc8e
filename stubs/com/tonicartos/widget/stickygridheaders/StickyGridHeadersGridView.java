// Stand-in for the tonicartos sticky grid headers library: a GridView that puts each run of items with one header id under a full-width header row.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers scroll away with their rows and never stay pinned at the top as the library's sticky
 * headers do, and a tap on a header reports nothing.
 */
public class StickyGridHeadersGridView extends GridView {

	private static final int ITEM = 0, HEADER = 1, FILLER = 2;

	private Sections mSections;

	public StickyGridHeadersGridView(Context context) {
		this(context, null);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A header is drawn across the cells after it in its row.
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a StickyGridHeadersSimpleAdapter gets header rows, so any other adapter, the
		// library's StickyGridHeadersBaseAdapter included, shows as a plain grid.
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mSections = new Sections((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, getNumColumns()));
			adapter = mSections;
		} else {
			mSections = null;
		}
		super.setAdapter(adapter);
	}

	/** Room below the last row, in pixels. */
	public void setFooterHeight(int height) {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
		setClipToPadding(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The rows are laid out for a column count that is only known after measuring.
		if (mSections != null && getNumColumns() > 0 && getNumColumns() != mSections.mColumns) {
			mSections.mColumns = getNumColumns();
			mSections.rebuild();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Grid cells: per section a header row (header cell plus fillers), then its items, then fillers to the row end. */
	private class Sections extends BaseAdapter {
		private final StickyGridHeadersSimpleAdapter mInner;
		private final List<int[]> mCells = new ArrayList<int[]>();
		int mColumns;

		Sections(StickyGridHeadersSimpleAdapter inner, int columns) {
			mInner = inner;
			mColumns = columns;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
			build();
		}

		private void build() {
			mCells.clear();
			int count = mInner.getCount();
			int start = 0;
			while (start < count) {
				long id = mInner.getHeaderId(start);
				mCells.add(new int[] { HEADER, start });
				for (int c = 1; c < mColumns; c++) {
					mCells.add(new int[] { FILLER, start });
				}
				int end = start;
				while (end < count && mInner.getHeaderId(end) == id) {
					mCells.add(new int[] { ITEM, end++ });
				}
				for (int c = (end - start) % mColumns; c > 0 && c < mColumns; c++) {
					mCells.add(new int[] { FILLER, end - 1 });
				}
				start = end;
			}
		}

		void rebuild() {
			build();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions handed to item click and select listeners are cell positions with header
			// and filler cells counted, whereas the library translates them back to the adapter's
			// item positions.
			int[] cell = mCells.get(position);
			return cell[0] == ITEM ? mInner.getItem(cell[1]) : null;
		}

		@Override
		public long getItemId(int position) {
			int[] cell = mCells.get(position);
			return cell[0] == ITEM ? mInner.getItemId(cell[1]) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int[] cell = mCells.get(position);
			return cell[0] == ITEM && mInner.isEnabled(cell[1]);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int[] cell = mCells.get(position);
			if (cell[0] == ITEM) {
				return mInner.getItemViewType(cell[1]);
			}
			return mInner.getViewTypeCount() + cell[0] - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] cell = mCells.get(position);
			if (cell[0] == ITEM) {
				return mInner.getView(cell[1], convertView, parent);
			}
			if (cell[0] == FILLER) {
				return convertView != null ? convertView : new Filler(getContext());
			}
			HeaderCell header = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
			View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
			View view = mInner.getHeaderView(cell[1], old, header);
			if (view != old) {
				header.removeAllViews();
				header.addView(view);
			}
			return header;
		}
	}

	/** Takes one column but lays its header out across the whole row. */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int columnWidth = MeasureSpec.getSize(widthMeasureSpec);
			int columns = Math.max(1, getNumColumns());
			int rowWidth = columnWidth * columns + getHorizontalSpacing() * (columns - 1);
			int height = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				child.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
						getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
								params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
				height = child.getMeasuredHeight();
			}
			setMeasuredDimension(columnWidth, height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/** An empty cell as tall as the cell before it, so its row keeps that height. */
	private class Filler extends View {
		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int index = indexOfChild(this);
			View before = index > 0 ? getChildAt(index - 1) : null;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					before == null ? 0 : before.getMeasuredHeight());
		}
	}
}
