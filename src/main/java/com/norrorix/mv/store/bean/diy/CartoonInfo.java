/*
 * Plain record of ids, paths and offsets; unlike most beans here it is not Serializable.
 */
package com.norrorix.mv.store.bean.diy;

public class CartoonInfo {

	public int id;

	public int type;

	public String path;

	public String imgpath;

	public String zippath;

	public String faceimage;

	public String addtime;

	public String preurl;

	public int offsetx;

	public int offsety;

	public int textwidth;

	public int textheight;

}
