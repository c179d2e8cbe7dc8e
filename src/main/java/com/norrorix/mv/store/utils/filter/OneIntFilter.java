/*
 * Callback that passes a single int value to its listener.
 */
package com.norrorix.mv.store.utils.filter;

/**
 * 一个int参数的回调
 */
public interface OneIntFilter {
	public void oneIntFilter(int value);
}
