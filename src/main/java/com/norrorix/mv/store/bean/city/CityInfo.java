/*
 * Serializable named entry with a choice flag; the no-arg constructor keeps the name empty.
 */
package com.norrorix.mv.store.bean.city;

import java.io.Serializable;

/** 地理 省 市 区 ,街道 **/
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = "";

	public int ischoose;

	public CityInfo() {
	}

	public CityInfo(String name) {
		this.name = name;
	}
}
