/*
 * Plain holder pairing an integer image value with a name.
 */
package com.norrorix.mv.store.bean;

public class ShareInfo {
	public int imageid;// 图片类型
	public String name; // 名称
}
