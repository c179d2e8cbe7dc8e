/*
 * Serializable record of singer and song text fields plus two ints; every string starts empty
 * except sgdes, which reads null until set.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class SingerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sgname = "";

	public String sgvname = "";

	public String sgimgurl = "";

	public int sgid;

	public int sghot;

	public String songname = "";

	public String ycname = "";

	public String fcname = "";

	public String addtime = "";

	public String sgdes;

}
