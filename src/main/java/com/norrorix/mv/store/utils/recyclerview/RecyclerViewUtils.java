/*
 * Static helpers that add header or footer views to a RecyclerView's adapter. addHeaderView and
 * addFooterView do nothing while the list has no adapter, and throw IllegalStateException when the
 * adapter is not a RecyclerViewAdapter. addFooterView2 casts straight to MyPhotoListAdapter and
 * delegates to it.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.mv.store.adapter.diy.MyPhotoListAdapter;

/**
 * 给RecyclerView添加头部、底部视图：addHeaderView/addFooterView用于RecyclerViewAdapter，
 * addFooterView2用于自带底部视图的MyPhotoListAdapter。列表还没有适配器（数据为空时没建）就不加。
 */
public class RecyclerViewUtils {

	public static void addHeaderView(RecyclerView recyclerView, View view) {
		if (recyclerView.getAdapter() == null) return;
		getAdapter(recyclerView).addHeaderView(view);
	}

	public static void addFooterView(RecyclerView recyclerView, View view) {
		if (recyclerView.getAdapter() == null) return;
		getAdapter(recyclerView).addFooterView(view);
	}

	public static void addFooterView2(RecyclerView recyclerView, View view) {
		((MyPhotoListAdapter) recyclerView.getAdapter()).addFooterView(view);
	}

	private static RecyclerViewAdapter getAdapter(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (!(adapter instanceof RecyclerViewAdapter)) {
			throw new IllegalStateException("RecyclerView的适配器必须是RecyclerViewAdapter");
		}
		return (RecyclerViewAdapter) adapter;
	}
}
