/*
 * Serializable record whose four fields, interval included, are strings that read null until set.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class CartoonPlayInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String totalimages;

	public String name;

	public String ext;

	public String interval;
}
