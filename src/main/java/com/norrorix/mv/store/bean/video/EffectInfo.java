/*
 * Serializable holder for a named effect file with its dytime and vol.
 */
package com.norrorix.mv.store.bean.video;

import java.io.Serializable;

public class EffectInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name, filename;
	public double dytime;
	public int vol;

}
