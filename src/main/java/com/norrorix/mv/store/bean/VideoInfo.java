/*
 * Serializable record of one local video file: path, directory, file and folder names, chapter
 * section, position and count, add time, md5 path, mFileTime and a last-modified value.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mFilePath = "";// 视频所在sd卡路径
	public int mSection;// 所属章节
	public int mPosition;// 所属位置
	public int mFileCounts;// 本章总计多少视频文件
	public String mAddTime = "";// 添加时间
	public String mMd5Path = "";// md5路径
	public int mFileTime;
	public String mDirPath = "";
    public String mFileName ="";
    public String mFolderName ="";
    public long mLastModified;
}
