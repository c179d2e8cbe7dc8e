/*
 * Serializable record of one message-board post: poster and recipient ids and names, read and
 * reply counts, text and times, and avatar names and paths. The comment list, supporter list and
 * author object are created at construction, so none starts out null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgBoardInfo implements Serializable{
	/**
	 * 留言实体类
	 */
	private static final long serialVersionUID = 1L;
	public int mMessageCommentId;
	public int mSpeechId;
	public int mUserId;//留言人的id
	public String mUserName="";
	public int mToUserId;//被留言人的id
	public int mParentCommentId;
	public String mToUserName="";
	public int mSeen=0;//0:未读，1：已读
	public int mReadNum;//阅读量
	public int mReplyNum;//回复量
	public String mTitle="";//留言主人昵称
	public String mContent="";//留言内容
	public String mSpeechTime="";//留言时间
	public ArrayList<CommentInfo> mCommentList=new ArrayList<CommentInfo>();//存储评论列表
	public ArrayList<UserInfo> mSupportList=new ArrayList<UserInfo>();//存储点赞人员列表
	/**
	 * Shares UserInfo with ChapterInfo, so it must be serializable for this object to serialize.
	 */
	public UserInfo mUserInfo=new UserInfo();//章节作者信息
	public String mUserAvatarImgName="";//头像名称
	public String mToUserAvatarImgName="";//原作者头像名称
	public String mAvatarImgPrefix="";//头像前缀
	public String mUserAvatarImgPath="";//用户头像地址
	public String mToUserAvatarImgPath="";//原作者头像地址
	public String mAddtime="";//发表时间
}
