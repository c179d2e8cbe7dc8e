/*
 * Serializable record of one image: owner, group and work ids, names and paths, timestamps, and
 * flags for existence, choice, source and clipping.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	/**
	 * 图片信息实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mUserName = "";
	public int mUserId;
	public int mScreenWidth;
	public int mScreenHigh;
	public String mPhotoTime = "";
	public String mAddTime = "";
	public String mFileName = "";
	/**
	 * DiyInfo's addImage, deleteImage and isExist treat this path as the identity of an entry.
	 */
	public String mFilePath = "";
	public String mFilePrefix = "";
	public String mMd5Path = "";
	public String mDirPath = "";
	public String mFolderName = "";
	public String mDraftName = "";
	public String mGroupName = "";
	public int mGroupId;
	public int mWorkId;
	public int mTypeId;
	public int mSection;
	public int mPosition;// 当前图片在leftmenuanim中的位置
	public long mLastModified;
	public String mImagePath = "";
	public int mFileCounts;
	public String mContent = "";
	public int mIsExistText;
	public boolean mIsExist = false;
	public int mIsChoose;
	/**
	 * DiyInfo.isExist2 compares only entries with the same value here, matching on mFilePath when
	 * it is 0 and on mImagePath otherwise.
	 */
	public int mFromType = 0;//图片来源 0 app图片  1：来源于系统相册
	public int mClipping=0;//0:不裁剪 1：裁剪全屏 2：裁剪 3：取消剪切
	public int mClippingType=0;//0：原图 1：裁剪为16:9 2：裁剪为双倍的16:9 3:裁剪为全屏
    public int mImageId;
}
