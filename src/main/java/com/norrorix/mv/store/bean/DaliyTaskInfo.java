/*
 * Serializable record of a task's texts and counters; nothing here ties currentcount to maxcount
 * or maxnum.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class DaliyTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;

	public String mintro = "";

	public String reward = "";

	public int earnnum;

	public String limit = "";

	public int limittimespercycle;

	public int maxcount;

	public int maxnum;

	public int currentcount;

}
