/*
 * Callback pairing an int type value with one GroupInfo.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.GroupInfo;

/**
 * 回调一个int和一个班级信息
 */
public interface OneIntOneGroupInfoFilter {
	public void oneIntOneGroup(int type, GroupInfo groupInfo);
}
