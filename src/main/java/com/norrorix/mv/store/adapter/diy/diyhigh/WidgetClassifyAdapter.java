/*
 * Serves a fixed list of widget-category fragments to a pager, one per page, with the page count
 * taken from the list size. FragmentPagerAdapter asks getItem only for positions it has no
 * fragment for yet.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 挂件分类页面适配器
 */
public class WidgetClassifyAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public WidgetClassifyAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
