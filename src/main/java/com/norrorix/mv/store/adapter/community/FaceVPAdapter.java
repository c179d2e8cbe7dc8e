/*
 * Pager adapter for the emoji panel that keeps all of ViewPagerAdapter's behaviour, one prebuilt
 * View per page.
 */
package com.norrorix.mv.store.adapter.community;

import android.view.View;

import com.norrorix.mv.store.adapter.diy.ViewPagerAdapter;

import java.util.List;

/**
 * 表情面板的分页适配器，每页是一格表情视图。
 */
public class FaceVPAdapter extends ViewPagerAdapter {

	public FaceVPAdapter(List<View> views) {
		super(views);
	}
}
