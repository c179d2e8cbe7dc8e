/*
 * Callbacks for the upload flow: music check progress, zip upload success and music upload
 * success.
 */
package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.Comic;

public interface DiyCustomerFilter {

	// 检测匹配音乐成功通知UI线程进行zip包的合成
	public void checkMusic(int percentage);
	
	// zip包上传成功后进行平台接口请求
	public void zipUploadSuccess(Comic comic);
	
	// 音乐成功回调
	public void musicUploadSuccess();
}
