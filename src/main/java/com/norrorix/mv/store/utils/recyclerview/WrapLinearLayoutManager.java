/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException from the inherited
 * onLayoutChildren instead of letting it propagate.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在布局过程中被改掉时，RecyclerView会抛出IndexOutOfBoundsException（Inconsistency detected），
 * 这里捕获它，等下一次通知后重新布局。
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

	public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			// The exception is only printed. Children stay as far as the inherited pass got until
			// a later layout pass runs.
			e.printStackTrace();
		}
	}
}
