/*
 * Serializable holder of ad fields with no behaviour; unset ints read 0 and unset strings read
 * null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int adType;

	public String adUrl;

	public int adId;

	public String adName;

	public String adImage;

	public int comicId;
	
}
