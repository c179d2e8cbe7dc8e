/*
 * Wraps an inner adapter and places its items between a list of header views and a list of footer
 * views, translating positions both ways. Headers and footers get view types counted up from
 * TYPE_HEADER and TYPE_FOOTER, so onCreateViewHolder can tell them from inner types and hand back
 * the stored View in a FixedViewHolder. Everything else, including binding and recycling, goes to
 * the inner adapter with the header count subtracted. The observer registered in the constructor
 * carries the inner adapter's change notices outward with the header count added.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 给RecyclerView加头部和底部视图的包装适配器：位置依次为头部、内层适配器的数据、底部。
 * 内层适配器看到的位置是去掉头部后的位置，它的数据变化通知也会加上头部数量再转发。
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** 头部、底部的视图类型，从这两个值往上按序号递增，避开内层适配器的类型 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	/**
	 * An inner view type that falls in [MIN_VALUE, MIN_VALUE + headers) or [MIN_VALUE / 2,
	 * MIN_VALUE / 2 + footers) would be taken for a fixed view in onCreateViewHolder.
	 */
	private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

	private final RecyclerView.Adapter mInnerAdapter;
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// With 2 headers, an inner change at position 3 is reported at position 5.
			notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// Each moved item is reported separately and shifted by the header count. Moving 1
			// item from 0 to 4 with 2 headers becomes a move from 2 to 6.
			int headers = getHeaderViewsCount();
			for (int i = 0; i < itemCount; i++) {
				notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
			}
		}
	};

	public RecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
		mInnerAdapter.registerAdapterDataObserver(mDataObserver);
	}

	public void addHeaderView(View header) {
		mHeaderViews.add(header);
		// The new header's position equals the old header count, which is size() - 1 after adding.
		notifyItemInserted(mHeaderViews.size() - 1);
	}

	public void addFooterView(View footer) {
		mFooterViews.add(footer);
		// Footers come last, so the new one sits at the final position of the updated count.
		notifyItemInserted(getItemCount() - 1);
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	public boolean isHeader(int position) {
		return position >= 0 && position < mHeaderViews.size();
	}

	public boolean isFooter(int position) {
		// Footers start right after the headers and inner items. With 2 headers, 5 inner items and
		// 1 footer, position 7 is the only footer.
		int firstFooter = mHeaderViews.size() + mInnerAdapter.getItemCount();
		return position >= firstFooter && position < firstFooter + mFooterViews.size();
	}

	@Override
	public int getItemCount() {
		return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			// In the same example, positions 0 and 1 get MIN_VALUE and MIN_VALUE + 1, and position
			// 7 gets MIN_VALUE / 2. Positions 2 to 6 ask the inner adapter about its positions 0
			// to 4.
			return TYPE_HEADER + position;
		}
		if (isFooter(position)) {
			return TYPE_FOOTER + position - mHeaderViews.size() - mInnerAdapter.getItemCount();
		}
		return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
	}

	@Override
	public long getItemId(int position) {
		if (isHeader(position) || isFooter(position)) {
			// Headers and footers report NO_ID, while inner ids pass through unchanged.
			return RecyclerView.NO_ID;
		}
		return mInnerAdapter.getItemId(position - mHeaderViews.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View fixed = null;
		// The type is turned back into an index into the header or footer list. Any type outside
		// both ranges belongs to the inner adapter.
		if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
			fixed = mHeaderViews.get(viewType - TYPE_HEADER);
		} else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
			fixed = mFooterViews.get(viewType - TYPE_FOOTER);
		}
		if (fixed == null) {
			return mInnerAdapter.onCreateViewHolder(parent, viewType);
		}
		if (fixed.getLayoutParams() == null) {
			// 没有布局参数时沿列表方向包裹内容，另一个方向占满
			RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
			// parent is the RecyclerView itself. A manager that scrolls horizontally marks the
			// list as horizontal, and a missing manager counts as vertical.
			boolean horizontal = manager != null && manager.canScrollHorizontally();
			fixed.setLayoutParams(new RecyclerView.LayoutParams(
					horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
					horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return new FixedViewHolder(fixed);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Fixed views are filled in by whoever added them, so there is nothing to bind.
		if (isHeader(position) || isFooter(position)) {
			return;
		}
		mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Only holders that the inner adapter created are handed back to it.
		if (!(holder instanceof FixedViewHolder)) {
			mInnerAdapter.onViewRecycled(holder);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Forwarded so that the inner adapter sees the same attach and detach events it would get
		// if it were set on the list directly.
		mInnerAdapter.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
	}

	/** 头部和底部视图的ViewHolder */
	private static class FixedViewHolder extends RecyclerView.ViewHolder {
		FixedViewHolder(View itemView) {
			super(itemView);
		}
	}
}
