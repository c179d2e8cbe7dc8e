/*
 * Serializable record of four public string fields, each starting as an empty string rather than
 * null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class ChannelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String chtitle = "";

	public String keyword = "";

	public String chimgurl = "";

	public String url = "";

}
