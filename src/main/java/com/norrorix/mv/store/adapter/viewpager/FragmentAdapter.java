/*
 * Pager adapter over a fixed list of fragments, one per page, with the page count taken from the
 * list size. The list is held by reference, so each page must already be in it when the pager asks
 * for that position.
 */
package com.norrorix.mv.store.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，每页一个给定的Fragment。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;

	public FragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);
		mFragments = fragments;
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
