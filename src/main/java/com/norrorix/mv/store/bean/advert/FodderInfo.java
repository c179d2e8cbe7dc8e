/*
 * Serializable holder carrying one text value.
 */
package com.norrorix.mv.store.bean.advert;

import java.io.Serializable;

public class FodderInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String text;
}
