/*
 * Serializable element of Comic.fatherList: three strings that start empty and an int flag.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class FatherSoInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String fullbgface = "";

	public String bgface = "";

	public String childfile = "";

	public int flag;
}
