package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class GroupDynamicInfo implements Serializable{
	/**
	 * 班级动态实体类
	 */
	private static final long serialVersionUID = 1L;
	public int mDynamicId;//动态Id
	public int mGroupId;//班级ID
	public int mUserId;//用户ID
	public int mType;//动态类型
	public int mWorkId;//作品ID（新作品为0，非新作品则为对应的wordId）
	public String mUserName="";//用户姓名
	public String mAvatarImgName="";//头像名称
	public String mAvatarImgPrefix="";//头像前缀
	public String mAvatarImgPath="";//头像地址
	public String mAddTime="";//添加时间
	/**
	 * Always constructed, so it can be read without a null check even for dynamics that are not
	 * new works.
	 */
	public ChapterInfo mChapterInfo=new ChapterInfo();//新作品的章节信息
}
