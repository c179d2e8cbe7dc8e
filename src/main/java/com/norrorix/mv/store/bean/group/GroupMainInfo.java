/*
 * Serializable class info holder; every string field starts empty rather than null, while distance
 * and the count fields start at 0.
 */
package com.norrorix.mv.store.bean.group;

import java.io.Serializable;

//班级信息
public class GroupMainInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String createtime = "";
	public String addressname = "";
	public String taglabel = "";
	public String name = "";
	public String coverimg = "";
	public int distance;
	public int memcount;
	public int newworkcount;
	public int roletype;
}
