/*
 * Callback telling the main thread that image upload finished, so music upload can begin.
 */
package com.norrorix.mv.store.utils.customfilter;

public interface ImageUploadCustomFilter {

	/**
	 * 图片上传回到主线程后通知主线程进入音乐上传操作
	 */
	public void imageUploadSuccess();
}
