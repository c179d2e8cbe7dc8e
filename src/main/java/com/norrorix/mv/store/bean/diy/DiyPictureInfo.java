/*
 * Serializable record of three strings that read null until set.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class DiyPictureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String photopath;

	public String filename;

	public String message;
}
