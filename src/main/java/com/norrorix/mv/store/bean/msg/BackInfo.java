/*
 * Serializable record whose only constructor fills all four fields: the md5 string and the id,
 * stype and lasttime integers.
 */
package com.norrorix.mv.store.bean.msg;

import java.io.Serializable;

public class BackInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String md5;
	public int id,stype,lasttime;

	public BackInfo(String md5,int id,int stype,int lasttime) {
		this.md5 = md5;
		this.id = id;
		this.stype = stype;
		this.lasttime = lasttime;
	}

}
