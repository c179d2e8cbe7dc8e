/*
 * Plain holder for one widget entry; on creation every int is 0 and every string empty.
 */
package com.norrorix.mv.store.bean.diyhigh;

public class WidgetInfo {

	public int id = 0,stype = 0;
	public int price = 0,type = 0;
	public int offsetx = 0, offsety = 0;
	public String addtime = "", faceimage = "", path = "", preurl = "", imgpath = "", zippath = "";
	public int textheight = 0,textwidth = 0;

}
