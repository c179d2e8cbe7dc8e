/*
 * Serializable record linking a user's id, avatar URL and fans status to a chapter id.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class PraInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int fansstatus;
	public String avatarimgurl = "";
	public int uid;
	public int chapterid;
}
