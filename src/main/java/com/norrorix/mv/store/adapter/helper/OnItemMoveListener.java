package com.norrorix.mv.store.adapter.helper;

/**
 * Reports each swap during a drag as positions before and after the move.
 */
public interface OnItemMoveListener {

	/**
	 * 当某个Item被拖动与另一个Item交换位置
	 * @param fromPosition 拖动前位置
	 * @param toPosition 拖动后位置
	 */
	void onItemMove(int fromPosition, int toPosition);

}
