/*
 * Serializable record of two users' ids, names and images plus status flags; strings start empty.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable {

	/**
	 * Changing this value makes FriendInfo streams written earlier unreadable.
	 */
	private static final long serialVersionUID = -1961000422992304602L;
	public int status;

	public int uid;

	public String username = "";

	public String avatarimgurl = "";

	public int fuid;

	public String fusername = "";

	public String favatarimgurl = "";

	public int ischoose;

	public int distance;

	public String faddressname = "";

	public int concernstatus;

	public int fansstatus;
}
