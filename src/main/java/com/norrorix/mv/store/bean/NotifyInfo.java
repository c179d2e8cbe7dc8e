/*
 * Serializable record of one notification between two users: names, ids, avatars, type, time,
 * content and mMD5. mNotifyTime starts null and the other strings start empty.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class NotifyInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mFromUserName = "";
	public String mToUserName = "";
	public int mFromUserId;
	public int mToUserId;
	public int mNotifyType;
	public String mNotifyTime;
	public String mFromAvatarImage = "";
	public String mToAvatarImage = "";
	public String mContent = "";
	public String mMD5 = "";
}
