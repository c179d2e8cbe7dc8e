/*
 * Serializable record of one photo's paths, flags and counters; strings start empty, booleans
 * false and numbers zero.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mPhotoPath = "";

	public String mSecondPath = "";

	public String mScalePath = "";

	public boolean mIsScale = false;

	/**
	 * copy自编辑
	 */
	public boolean mIsCopy = false;

	/**
	 * 图片数
	 */
	public int mImageCounts;

	/**
	 * 段数
	 */
	public int mSection;

	public int mRotateNum;

	public int mIsChoose;

	/**
	 * 选择本地图片调用
	 */
	public String mFolderName = "";

	/**
	 * Held as a long, so values beyond int range fit.
	 */
	public long mLastModified;

	public String mDirPath = "";

	/**
	 * 当前位置
	 */
	public int mPosition;

	/**
	 * 彩信传图
	 */

	public String mFileName = "";

	public String mSceneName = "";

	public String mAddTime = "";

	/**
	 * 传送图片说的话
	 */
	public String mMessage = "";
}
