/*
 * Serializable post or reply: author, group and talk ids, title, content, add time, read and
 * comment counts, parent comment id, the addressed user, and an image list that starts empty.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mPreFix = "",mUserName = "";
	public int mUserId, mSpeechId, mGroupId, mGroupTalkId, mReadNum;
	public String mAvatarImgPath = "", mGroupName = "", mTitle = "",mContent = "", mAddtime = "";
	public int mCommentNum,mParentCommentId;
	public String mToUserName=""; 
	public int mToUserId;
    public ArrayList<ImageInfo> mImages=new ArrayList<ImageInfo>();
}
