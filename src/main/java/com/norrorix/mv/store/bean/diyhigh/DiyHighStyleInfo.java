/*
 * Serializable holder for one template style element. Most layout and colour values, including
 * coordinates, sizes, offsets and flags like visible or isreplace, are kept as strings. Indexes,
 * counts and the custom markers are ints, while actime and dytime are doubles.
 */
package com.norrorix.mv.store.bean.diyhigh;

import java.io.Serializable;

//模板样式配置
public class DiyHighStyleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String img, text, width, scale,theight,twidth, mypath, rcolor, gcolor, bcolor, type, height, visible, prepath, indexy;
	public String x, y, direction, x2, y2, isreplace, progresstimer, progresstimerType, iscanreplace,offsetx, offsety;

	public int index;
	public int shownum;
	// 自定义的判断标准-是否显示
	public int myvisible;
	public int myindex;
	// 自定义的判断标准-是否是新增的
	public int myadd;
	public String imagepath;
	// 是否是GIF
	public int isgif;
	// 图文混排
	public String imagetext;

	/**
	 * ishighline starts at 0, and ext and acname below start as empty strings rather than null.
	 */
	public int ishighline = 0;
	public String ext = "";
	public String ac;
	public String acname = "";
	public double actime;
	public double dytime;
	// 是否选中
	public int ischoose;
	public int totalimages;
}
