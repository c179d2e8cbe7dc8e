/*
 * Serializable description of one widget placed on a template: name, offset, size, price, type,
 * preview, image and zip paths, plus animation settings for text strings and image sequences. The
 * plain text and path strings start empty and the numbers start at zero. The animation and
 * image-sequence strings start null, and the anchor starts at 0.5 on both axes.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class WidgetInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mName = "";
	public int mTextoffsetx = 0;// X轴偏移量
	public int mTextoffsety = 0;
	public int mTextid = 0;
	public int mTextprice = 0;
	public int mTexttextheight = 0;
	public int mTexttype = 0;
	public int mTexttextwidth = 0;
	public String mTextaddtime = "";
	public String mTextfaceimage = "";
	public String mPicturePath = "";
	public String mTextpreurl = "";
	public String mTextimgpath = "";
	public String mTextzippath = "";
	public String mAcactime;
	public String mAcac; /* 时间间隔 */
	public String mAcdytime;/* 动态文字的内容 */
	public int mAcdirection; /* 文字串动画的方向 */
	public int mAcmovedirection; /* 图片串，进入，退出的位置 */
	public boolean mAcreverseDirection; /* 图片串播放方向 */
	public int mAcprogresstimerType; /* 图片串特效 */
	public String mCartotalimages;// 图片类总个数（对应的图片子类）
	public String mCarext;// 图片的后缀名
	public String mCarinterval;// 每几秒播放完
	public double mAcmidpointx = 0.5;// 锚点x
	public double mAcmidpointy = 0.5;// 锚点Y
}
