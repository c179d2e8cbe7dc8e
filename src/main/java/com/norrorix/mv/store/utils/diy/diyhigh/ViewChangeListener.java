/*
 * Callback that receives a state string and an index.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

public interface ViewChangeListener {
	void Viewchange(String stateString, int index);
}
