/*
 * Callback that passes one GroupInfo object to its listener.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.GroupInfo;

/**
 * 回调一个班级信息
 */
public interface OneGroupInfoFilter {
	public void oneGroupFilter(GroupInfo groupInfo);
}
