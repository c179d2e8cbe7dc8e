/*
 * Serializable pair of int fields with no behaviour; both read 0 until a caller sets them.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

/**
 * 导出按钮
 * 
 */
public class ExportInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 可,扣掉的魔法币 **/
	public int spendnum;

	/** 可选择vip无线导出流畅 **/
	public int exportreadystatus;

}
