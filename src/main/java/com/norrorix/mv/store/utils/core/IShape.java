/*
 * Size of a shape; each clip shape derives one side from the other.
 */
package com.norrorix.mv.store.utils.core;

public interface IShape {
	public int width();

	public int height();
}
