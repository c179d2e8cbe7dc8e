package com.norrorix.mv.store.bean;

import java.io.Serializable;

/**
 * Int ids default to 0 and strings to empty, so an unset field never reads as null.
 */
public class CommentInfo implements Serializable{
	/**
	 * 吐槽实体类（用于存储吐槽信息）
	 */
	private static final long serialVersionUID = 1L;
	public int mWorkCommentId;//评论ID
	
	public int mWorkId;//作品ID
	public int mUserId;//用户ID（参与人）
	public int mToUserId;//对应的用户ID（谁的作品）
	public int mParentCommentId;//父级评论ID
	
	
	public String mContent="";//评论内容
	public String mCommentTime="";//评论时间
	public String mCommentName="";//评论的作品名称
	public String mUserNickname="";//参与用户的昵称
	public String mToUserNickname="";//所评论作品
	public String mUserAvatarImgName="";//用户头像名称
	public String mToUserAvatarImgName="";//原作者头像名称
	public String mAvatarImgPrefix="";//头像前缀
	public String mUserAvatarImgPath="";//用户头像地址
	public String mToUserAvatarImgPath="";//原作者头像地址
}
