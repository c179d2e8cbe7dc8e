/*
 * Copies each visibility hint into both flags and calls lazyLoad only when the fragment becomes
 * visible. The hint can arrive before the fragment's view exists, which is why the readiness check
 * belongs to lazyLoad.
 */
package com.norrorix.mv.store.view;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment基类：ViewPager切换到当前页时才加载数据。
 * 可见状态只在setUserVisibleHint中改变；由show/hide切换的页面自己在onActivityCreated里置可见并调用lazyLoad，
 * 这里不在onHiddenChanged里再调用lazyLoad，以免重复添加子页面。
 */
public abstract class BaseFragment extends Fragment {

	/** 当前是否可见（旧页面使用，其他包里的页面也会直接赋值） */
	public boolean isVisible;
	/** 当前是否可见（新页面使用） */
	protected boolean mIsVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		mIsVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/** 可见且准备好时加载数据，由子类自己判断条件 */
	protected abstract void lazyLoad();
}
