/*
 * Serializable holder that wraps a single parsed lyrics string in one object.
 */
package com.norrorix.mv.store.bean.lrc;

import java.io.Serializable;

/**
 * 解析歌词信息
 * 
 */
public class LrcInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 歌词内容
	public String lrccontent;

}
