/*
 * Serializable member record; strings start empty except username, whose default is a fixed
 * placeholder text.
 */
package com.norrorix.mv.store.bean.community;

import java.io.Serializable;

/** 关注粉丝 成员 **/
public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int fansstatus;

	public int befanstatus;

	public int uid;

	public int usermale;

	public int userexperience;

	public String username = "用户";

	public String avatarimgurl = "";

	public String usersocialid = "";

}
