/*
 * Serializable holder of upload-related interface addresses, paired as check and upload entries
 * for images, voices, music and video, plus user-update and zip entries.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class DynamicInterInfo implements Serializable{
	/**
	 * 动态所有上传接口实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mCheckImage="";
	public String mUploadImage="";
	public String mCheckVoice="";
	public String mUploadVoice="";
	public String mCheckMusic="";
	public String mUploadMusic="";
	public String mCheckVideo="";
	public String mUploadVideo="";
	public String mUpdateUser="";
	public String mUploadZip="";
	public String mUpdateZip="";
}
