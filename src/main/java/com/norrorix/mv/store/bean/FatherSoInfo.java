/*
 * Serializable record of a full-screen background, a background, a frame flag and a child file
 * name.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class FatherSoInfo implements Serializable{
	/**
	 * 动画类型识别实体类
	 */
	private static final long serialVersionUID = 1L;
	public String fullbgface="";//全屏背景
	public String bgface="";//背景
	public int flag;//0无裱头/边框，1有裱头/边框
	public String childfile="";
}
