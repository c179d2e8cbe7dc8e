/*
 * Plain, non-serializable holder for an invitation's title, text, image address and download
 * address, each with a preset default.
 */
package com.norrorix.mv.store.bean;

public class InviteInfo {
	/**
	 * 邀请数据存储实体类
	 */
	public String mTitle="注册分享";
	public String mContent="哈哈哈哈哈哈哈哈哈哈哈哈哈";
	public String mImageUrl="http://i-3.yxdown.com/2015/11/20/8af7ed39-7d28-4bb4-9f3d-b36bc99a96fe.png";
	public String mDownloadUrl="https://www.baidu.com/";
}
