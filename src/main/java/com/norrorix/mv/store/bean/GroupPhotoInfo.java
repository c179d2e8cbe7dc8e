package com.norrorix.mv.store.bean;

import java.io.Serializable;

/**
 * Strings default to empty and counters to 0, so a fresh instance has no null fields.
 */
public class GroupPhotoInfo implements Serializable{
	/**
	 * 班级相册实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mName="";//相册名称
	public String mAddTime="";//添加时间
	public int mFromType=0;//相册类型
	public int mGroupTypeId;//班级类型ID
	public int mGroupId;//班级ID
	public int mUserId;//用户ID
	public String mFilePath="";//相片地址
	public String mMd5Path="";//加密路径地址
	public String mDirPath="";//相册目录地址
	public int mFileCounts=0;//照片数量
}
