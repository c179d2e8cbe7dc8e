/*
 * Callback with no arguments, for events that carry no data.
 */
package com.norrorix.mv.store.utils.filter;

/**
 * 无参回调
 */
public interface NoValueFilter {
	public void noValueFilter();
}
