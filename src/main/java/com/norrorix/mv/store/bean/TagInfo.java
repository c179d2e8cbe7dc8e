/*
 * Serializable tag record; its two string fields have no initializer and read null until set.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class TagInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int tag_id;

	public String labelname;

	public int color_id;

	/** 标签类型 **/
	public String classname;

}
