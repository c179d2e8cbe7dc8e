/*
 * Serializable record of four string fields with no initializers, so each reads null until set.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

/**
 * 背景图
 */
public class BgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgid;

	public String imgname;

	public String imgurl;

	public String imgrelpath;

}
