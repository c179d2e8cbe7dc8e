package com.norrorix.mv.store.district.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的适配器接口
 */
public interface WheelViewAdapter {

	/**
	 * 获取项目的个数
	 *
	 * @return 适配器项目数量
	 */
	public int getItemsCount();

	/**
	 * 通过索引返回滚轮视图项目
	 *
	 * @param index
	 *            项目索引
	 * @param cachedView
	 *            缓存
	 * @param parent
	 *            父视图
	 *
	 * @return 项目的视图
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 返回滚轮视图中的空项
	 *
	 * @param cachedView
	 *            the previous view
	 * @param parent
	 *            the parent view
	 *
	 * @return the empty item view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * 注册数据观察者
	 *
	 * @param observer
	 *            data set observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销数据观察者
	 *
	 * @param observer
	 *            data set observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
