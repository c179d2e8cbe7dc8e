/*
 * Serializable record of four strings, each starting empty, and an int isload starting at zero.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class ChildSoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String childtext = "";

	public String childname = "";

	public int isload;

	public String bgface = "";

	public String fullbgface = "";

}
