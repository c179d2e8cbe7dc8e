/*
 * Edges and size of a layer; clip shapes centre themselves on its width and height.
 */
package com.norrorix.mv.store.utils.core;

public interface ILayer {

	public int left();

	public int top();

	public int right();

	public int bottom();

	public int width();

	public int height();
}
