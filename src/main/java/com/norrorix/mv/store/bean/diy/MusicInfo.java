/*
 * Serializable music record of five strings, all starting empty, and two int flags starting at
 * zero.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

/**
 * 音乐
 */
public class MusicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String songname = "";

	public String ycname = "";

	public String fcname = "";

	public String bmpath = "";

	public String secondpath = "";

	public int ishasmusic;

	public int islocaloronline;
}
