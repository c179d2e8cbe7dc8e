/*
 * Serializable published post with author, group, title, content, time, read count, avatar,
 * images, attachments and a UserInfo. The two lists and the UserInfo are created with the object,
 * so they start non-null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PublishMsgInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int mSpeechId;
	public String mUserName = "";
	public int mUserId;
	public String mTitle = "";
	public int mGroupId;
	public String mGroupName = "";
	public String mContent = "";
	public String mSpeechTime = "";
	public int mReadNum;
	public ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
	public ArrayList<AttachInfo> mAttachs = new ArrayList<AttachInfo>();
	public UserInfo mUserInfo = new UserInfo();
	public String mAvatarImg = "";
}
