/*
 * Callback that passes one UserInfo object to its listener.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * 回调一个用户信息
 */
public interface OneUserInfoFilter {
	public void oneUserFilter(UserInfo userInfo);
}
