/*
 * Drag-to-reorder callback: getMovementFlags picks drag directions from the layout manager, onMove
 * hands swaps to the adapter, and onSelectedChanged and clearView bracket each drag with calls on
 * the holder. Swipe flags are 0 and long-press drag is off, so drags only start when code calls
 * startDrag.
 */
package com.norrorix.mv.store.adapter.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖动排序：由适配器调用ItemTouchHelper.startDrag开始拖动，交换位置交给实现了OnItemMoveListener的适配器，
 * 实现了OnDragVHListener的ViewHolder在选中和放下时收到通知。不支持滑动删除。
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int dragFlags;
		// Grids are checked first because GridLayoutManager is also a LinearLayoutManager; grids
		// get all four directions, horizontal lists left and right, everything else up and down.
		if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else if (manager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
			dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else {
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		}
		// A swipe flag of 0 means onSwiped is never reached.
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// 不同类型的条目之间不交换
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		// Returning true tells ItemTouchHelper the swap took place; when the adapter cannot
		// reorder, false leaves the item where it is.
		if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
			((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(),
					target.getAdapterPosition());
			return true;
		}
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only non-idle states notify the holder; the end of a drag reaches it through clearView,
		// giving one onItemSelected and one onItemFinish per drag.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemFinish();
		}
		// super is still called so ItemTouchHelper resets the view it moved.
		super.clearView(recyclerView, viewHolder);
	}
}
