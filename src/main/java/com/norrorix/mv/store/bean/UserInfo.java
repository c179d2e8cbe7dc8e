package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int mUserId, mMemberId;
	/**
	 * Strings start empty, never null, on a new instance; numeric fields, including latitude and
	 * longitude, start at zero.
	 */
	public String mAccount = "", mPassword = "", mName = "", mUpperCase = "";
	public String mSex = "", mAvatarImage = "", mAddress = "", mBirthDay = "";
	public String mPhone = "", mWeChat = "", mQq = "", mEmail = "", mSign = "";
    public double mLatitude,mLongitude;
    public int mBackGround, mColor, mDrawable;
    public String mResId = "",mDeadLine = "",mMemberName="";
    public int mFansCount,mVisitsCount,mFansStatus,mConcernCount,mConcernStatus;
    public int mWealth, mIsActive, mTotalTime;
    public String mSchoolName = "";
    public int mSchoolType;
    public int mIsManager;
    public int mManagerId;
    public int mTalentLevel;
    public int mIsCreate,mIdentity,mGroupId;
    /**
     * Read by the older profile screens: male is 1 or 2, -1 when unknown; emstatus is the
     * emotion state; the bind ids are the QQ and Weibo accounts bound to the user.
     */
    public int male = -1, chapterscount;
    public String emstatus = "", qqbindid = "", sinawbbindid = "";
}
