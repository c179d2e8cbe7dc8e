/*
 * Callback that passes one GroupPhotoInfo object to its listener.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.GroupPhotoInfo;

/**
 * 回调一个班级相册信息
 */
public interface OneGroupPhotoFilter {
	public void oneGroupPhotoFilter(GroupPhotoInfo photoInfo);
}
