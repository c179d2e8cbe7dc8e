/*
 * Serializable pair of strings that both read null until set.
 */
package com.norrorix.mv.store.bean.diy;

import java.io.Serializable;

public class BgSelectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String trpe;

	public String name;

}
