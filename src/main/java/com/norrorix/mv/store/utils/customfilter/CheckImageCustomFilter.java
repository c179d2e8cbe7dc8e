package com.norrorix.mv.store.utils.customfilter;

/**
 * 用于传递检测图片结果给主线程的自定义接口
 *
 */
public interface CheckImageCustomFilter {

	/**
	 * 当检测完一张图的更新主线程
	 * @param percentage 百分比
	 * @param singleimagename 图片
     */
	public void checkImage(int percentage,String singleimagename);
}
