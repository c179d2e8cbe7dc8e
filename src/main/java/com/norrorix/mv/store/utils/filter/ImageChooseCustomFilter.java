/*
 * Callback that hands one chosen ImageInfo to its listener.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.ImageInfo;

/**
 * 选择图片的回调
 */
public interface ImageChooseCustomFilter {
	public void chooseImage(ImageInfo info);
}
