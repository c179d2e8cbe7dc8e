/*
 * Pages a fixed list of prebuilt views. The page object returned by instantiateItem is the View
 * itself, which is why isViewFromObject compares by identity.
 */
package com.norrorix.mv.store.adapter.diy;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的视图适配器，每页一个给定的View。
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Holds the caller's list itself, so getCount follows whatever the caller keeps in it.
	 */
	private final List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets instantiateItem add the same View again later, since a view can
		// have only one parent.
		container.removeView((View) object);
	}
}
