// Stand-in for the handmark pull-to-refresh library: a pull-to-refresh ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is not passed on, so ScrollView attributes from the layout are not applied, unlike
		// the library's scroll view.
		return new ScrollView(context);
	}
}
