/*
 * Serializable holder for one video's paths, counts and dimensions. Strings start empty, and
 * mVideoType, mScenePosition and mSeatType start at -1 rather than 0.
 */
package com.norrorix.mv.store.bean.video;

import java.io.Serializable;

//视频信息
public class VideoInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String  mTempPath = "", mVideoPath = "",mVideoFace = "",mVideoFileName = "",mFolderName="",mDirPath ="",mAddTime="";
	public int mVideoType = -1,mScenePosition = -1,mSection,mTransCode,mSeatType = -1,mVideoCounts,mPosition,mVideoWidth,mVideoHeight;
	public long mVideoTime,mLastModified;
}
