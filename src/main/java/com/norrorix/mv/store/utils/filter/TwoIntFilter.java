/*
 * Callback that passes two int values together to its listener.
 */
package com.norrorix.mv.store.utils.filter;

/**
 * 两个int参数的回调
 */
public interface TwoIntFilter {
	public void twoIntFilter(int first, int second);
}
