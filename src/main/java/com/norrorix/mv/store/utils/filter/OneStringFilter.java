/*
 * Callback that passes a single String value to its listener.
 */
package com.norrorix.mv.store.utils.filter;

/**
 * 一个String参数的回调
 */
public interface OneStringFilter {
	public void oneStringFilter(String value);
}
