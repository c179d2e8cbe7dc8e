/*
 * Callback that passes a single ComicInfo to its listener.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.ComicInfo;

/**
 * 回调一个ComicInfo
 */
public interface OneComicInfoFilter {
	public void oneComicInfoFilter(ComicInfo comic);
}
