/*
 * Plain public-field holder: all values are strings except the integer times, and no defaults are
 * set.
 */
package com.norrorix.mv.store.bean.diyhigh;

public class DiyHighSpectacleSoInfo {
	public String flag;
	public int times;
	public String transindex;
	public String transtime;
	public String bgface;
	public String bg;
	public String name;
	public String style;
	public String hvflag;
	public String file;

}
