/*
 * Callbacks for reporting that an item moved between positions and which position to hide.
 */
package com.norrorix.mv.store.view.dragGridView;

public interface DragGridListener {
	public void reorderItems(int oldPosition, int newPosition);

	public void setHideItem(int hidePosition);
}
