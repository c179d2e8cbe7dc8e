/*
 * Callback that passes an int type and a String together.
 */
package com.norrorix.mv.store.utils.filter;

/**
 * 一个int和一个String参数的回调
 */
public interface OneIntOneStringFilter {
	public void oneIntOneString(int type, String value);
}
