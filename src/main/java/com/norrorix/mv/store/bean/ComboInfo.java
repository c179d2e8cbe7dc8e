/*
 * Serializable record of one package's fields, read and written directly; strings start empty and
 * numbers start at zero.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

/** 套餐信息 **/
public class ComboInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;

	/** 添加时间 **/
	public String addtime = "";

	/**魔法币 **/
	public int magiccoin;

	/** 花费金额 **/
	public double spendmoney;

	/** 名字 **/
	public String name = "";

	/** vip持续时间 **/
	public int vipduration;

	/** 额外获赠魔法币 **/
	public int extracoin;

}
