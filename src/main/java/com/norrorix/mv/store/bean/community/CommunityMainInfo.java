/*
 * Serializable theme entry whose three strings start empty and whose two ints start at zero.
 */
package com.norrorix.mv.store.bean.community;

import java.io.Serializable;

/** 社区圈子条目 **/
public class CommunityMainInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int themeid;

	public String themecoverimg = "";

	public int themetodaynum;

	public String themetitle = "";

	public String themedescription = "";

}
