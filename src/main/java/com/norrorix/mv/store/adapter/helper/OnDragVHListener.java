/*
 * Callbacks an item view gets when it is selected and when deselected.
 */
package com.norrorix.mv.store.adapter.helper;

public interface OnDragVHListener {

	/**
	 * Item被选中时触发
	 */
	public void onItemSelected();

	/**
	 * Item被取消选择时触发
	 */
	public void onItemFinish();
}
