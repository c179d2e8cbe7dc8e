package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable{

	/**
	 * 班级实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mGroupName="";
	public String mSchoolName="";//班级学校名称   (0老板   1学长  2 学生    3教师)
	public int mGroupId;//班级ID
	public String mContent="";//班级描述
	public String mZone="";//校区
	public int mUserId;//用户ID
	public String mStartDate="";//开学时间
	public String mEndDate="";//毕业/结束时间
	public String mCoverImg="";//班级封面名称
	public String mCoverImgPath="";//班级封面地址
	/**
	 * Unlike the other strings this has no default, so it is null until assigned.
	 */
	public String mFilePrefix;//下载前缀
	public int mIsAlumnaGroup;//是否已毕业（是否结束  1未毕业  2 已毕业 ） 
	public int mGroupType;//班级类型
	public String mAddTime="";//班级创建时间
	public int mTotoalPerson;//总人数
	public int mActivePerson;//活跃人数
	/**
	 * Created eagerly, so a new group has an empty list, not null.
	 */
	public ArrayList<UserInfo> mUserList=new ArrayList<UserInfo>();//班级人员列表
	public int mIdentity;//身份 1：老板 2：管理员 3：成员
}
