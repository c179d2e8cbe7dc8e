/*
 * Plain public-field holder pairing a name with an integer image id.
 */
package com.norrorix.mv.store.bean.diy;

/**
 * 分享信息
 * 
 */
public class ShareInfo {

	// 图片和名称
	public String name;
	public int imageid;

}
