/*
 * Serializable template record: ids, image count and choose flag, platform and version, title,
 * file, background and cover image names and prefixes, local so and image paths, scene texts and
 * category settings. Its strings and lists start empty and its ints start at 0.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int mTemplateid,mImgscount, mIsChoose;
	/**
	 * Boxed, so it is null until assigned, unlike the int fields that start at 0.
	 */
	public Long mHvFlag;
	public String mPlatform = "", mVersion = "",mTitle = "",mUsecount = "";
	public String mFilename = "",mBgimgname = "", mBgimgprefix = ""
			      ,mCoverimgname = "", mFileprefix = "",mCoverimgprefix = ""
			      , mAddtime = "",mFilePathSo = "",mFilePathImg = "",mBgPreFixDefault = "",mBgNameDefault = "";
	//封面图片
	public ArrayList<String> mImageInfos = new ArrayList<String>();
    //场景文字
	public ArrayList<String> mTextList = new ArrayList<String>();
	//所有文字
	public String mCombinationText = "";
	public int mCombinationType = 0;
	public int mCategoryType = 0,mBgType = 0;
	public boolean mCanEdit=false;
}
