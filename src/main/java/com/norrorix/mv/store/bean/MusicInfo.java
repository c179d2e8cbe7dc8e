/*
 * Serializable record of one audio file: its path, encrypted path, file name, song name and singer
 * name.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class MusicInfo implements Serializable{
	/**
	 * 音频（背景音、配音）
	 * 实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mFilePath="";//音频路径
	public String mMd5Path="";//加密路径
	public String mFileName="";
	public String mSongName="";
	public String mSingerName="";
}
