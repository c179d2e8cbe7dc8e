/*
 * Serializable voice file entry: md5 path, file name and an existence flag that starts false.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class VoiceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String mMd5Path = "";
	public String mFileName = "";
	public boolean mIsExist=false;
}
