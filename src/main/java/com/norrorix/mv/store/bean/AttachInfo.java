/*
 * Serializable record of one attachment: its paths and names, add time, total and completed byte
 * counts, an existence flag and a progress value.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class AttachInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String mFilePath="";//附件地址
	public String mMd5Path="";//附件加密地址
	public String mFileName="";//附件名称
	public String mAddTime="";//附件添加时间
	public String mName="";
	public String mDownloadPath="";
	public long mFileSize=0;
	public long mCompleteSize=0;
	public boolean mIsExist;
	public int mProValue;
}
