/*
 * Forwards every scroll offset change to a single listener after ScrollView has handled it,
 * passing the new horizontal and vertical offsets followed by the old ones. A later
 * setScrollListener replaces the previous listener.
 */
package com.norrorix.mv.store.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置回调出去的ScrollView，主页用它让标题栏背景随滚动渐变。
 */
public class MyScrollView extends ScrollView {

	private ScrollListener mScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// onScrollChanged runs for programmatic scrolls as well as for drags, so the listener sees
		// both.
		if (mScrollListener != null) {
			mScrollListener.scrollOritention(l, t, oldl, oldt);
		}
	}

	public interface ScrollListener {
		public void scrollOritention(int l, int t, int oldl, int oldt);
	}
}
