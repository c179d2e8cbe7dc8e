/*
 * Serializable record of one MP4 linked to a chapter: local path and download address, file name,
 * owner, progress counters, and regular and status codes.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class Mp4Info implements Serializable{
	/**
	 * MP4信息实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mFilePath="";//Mp4地址
	public String mDownloadUrl="";//MP4下载地址
	public String mFileName="";//Mp4名称
	public int mChapterId;//对应的ChapterId
	public int mProValue;
	public long mFileSize;
	public long mCompleteSize;
	public int mDownloadStatus;
	public int mUserId;
	public int mIsRegular;//常规Mp4=1，否则为2
	public int mStatus;//Mp4状态本地putongMp4-1(已下载)、0（未下载）、2（自制wav）
	public int mFromType;//作品的来源，0：普通作品 6：变格作品天空盒 7：变格作品球面 8：变格作品魔方
}
