/*
 * Callback pairing an int type value with one UserInfo.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * 回调一个int和一个用户信息
 */
public interface OneIntOneUserInfoFilter {
	public void oneIntOneUserInfo(int type, UserInfo userInfo);
}
