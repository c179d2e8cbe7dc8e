/*
 * Serializable record of one chapter: its ids, texts, file and cover paths, counters and share
 * type. It also holds comment and supporter lists and author, MP4, music and group objects, all
 * created at construction so none starts out null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterInfo implements Serializable{
	/**
	 * 章节实体类（用于存储章节信息）
	 */
	private static final long serialVersionUID = 1L;
	public int mDisplayType;
	public String mGroupName="";//班级名称
	public int mGroupId;//班级ID
	public int mUserId;//用户ID
	public int mIsPublic;//是否公开
	public int mType;
	public int mHvFlag;
	public boolean mIsFirst=true;//当前播放列表中，异常抛出MV
	public int mChapterId;//章节ID
	public String mTitle="";//章节标题
	public String mContent="";//章节描述
	public String mSoFile="";//so地址
	public String mSoFilePrefix="";//so下载前缀
	public String mShareUrl="";//分享地址
	public int mChapterType;//章节类型
	/**
	 * Has no initializer, so unlike most string fields here it starts as null.
	 */
	public String mCoverFileName;//封面图片名称
	public int mCoverImageWidth;//封面图片宽度
	public int mCoverImageHeight;//封面图片高度
	public String mCoverImage="";//图片地址
	public String mAddress="";//录制地址
	public String mUploadTime="";//上传时间
	public String mMd5Path="";//加密章节地址
	public int mCommentsCount;//吐槽数
	public int mSupportsCount;//赞数量
	public int mWatchsCount;//观看数量
	public int mShareType;//0空,1私密(仅对自己可见或仅对特定的班级成员可见),2公开(所有人可见或全站可见)',
	/**
	 * Java serialization of this object also writes these list elements, so CommentInfo and
	 * UserInfo must be serializable for it to succeed.
	 */
	public ArrayList<CommentInfo> mCommentList=new ArrayList<CommentInfo>();//存储评论列表
	public ArrayList<UserInfo> mSupportList=new ArrayList<UserInfo>();//存储点赞人员列表
	public UserInfo mUserInfo=new UserInfo();//章节作者信息
	public Mp4Info mMp4Info=new Mp4Info();//存储MP4信息，做兼容
	public MusicInfo mMusicInfo=new MusicInfo();//音频信息，做兼容
	public String mChapterPath="";
	public int mConcernstatus=0;
	public int mSupportstatus=0;
	public int mPlayFlag=0;
	public String mS0Path="";
	public String mS1Path="";
	public String mUpdateName="";
	public GroupInfo mGroupInfo=new GroupInfo();
}
