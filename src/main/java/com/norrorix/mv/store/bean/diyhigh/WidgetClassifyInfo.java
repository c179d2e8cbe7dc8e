/*
 * Holds one widget category; type and miantype start at -1, name empty.
 */
package com.norrorix.mv.store.bean.diyhigh;

/**
 * 饰品分类信息
 * 
 */
public class WidgetClassifyInfo {

	public int type = -1;
	public String name = "";
	public int miantype = -1;

}
