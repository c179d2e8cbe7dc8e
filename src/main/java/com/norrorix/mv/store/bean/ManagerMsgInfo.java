package com.norrorix.mv.store.bean;

import java.io.Serializable;

/**
 * Strings default to empty; ids, status and type default to 0, which is none of the listed message
 * types.
 */
public class ManagerMsgInfo implements Serializable{
	/**
	 * 管理员邀请消息实体类
	 */
	private static final long serialVersionUID = 1L;
	public int mMsgId;//消息ID
	public String mTitle="";//标题
	public String mContent="";//条件
	public int mStatus;//状态
	public String mAddtime="";//时间
	public String mUserName="";//用户昵称
	public String mUserImage="";//用户头像名称
	public String mUserImagePrefix="";//用户头像前缀
	public String mUserCoverImg="";//用户头像地址
	public String mGroupName="";//班级名称
	public String mGroupImage="";//班级头像名称
	public String mGroupImagePrefix="";//班级头像前缀
	public String mGroupCoverImg="";//班级头像地址 
	public String mRejectReason="";//拒绝原因
	public int mGroupId;//班级ID
	public int mUserId;//用户ID
	public int mType;//消息类型   1是加入班级    2是被踢了    3是修改人脉关系
}
