/*
 * Serializable product record with id, name, description, type, coin count, money amount, user id,
 * extra parameter and tip. mTip starts null.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class ProductInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int mProductId;
	public String mName = "";
	public String mDescription = "";
	public int mType;
	public int mCoin;
	public double mSpendMoney;
	public int mUserId;
	public int mExtraParam;
	public String mTip;
}
