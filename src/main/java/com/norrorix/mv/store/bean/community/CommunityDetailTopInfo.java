/*
 * Serializable record of a theme's title, texts, cover and counts; strings start empty, so none is
 * null unless a caller sets it to null.
 */
package com.norrorix.mv.store.bean.community;

import java.io.Serializable;

public class CommunityDetailTopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int themeid;

	public String themecoverimg = "";

	public int themearticlenum;

	public int themememnum;

	public int concernstatus;

	public String themeregulation = "";

	public String themetitle = "";

	public String themedescription = "";

}
