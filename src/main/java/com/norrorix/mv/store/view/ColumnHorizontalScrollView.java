/*
 * Shows or hides a left and a right shadow image over a horizontally scrolling strip, based on
 * whether the strip's content is wider than the view and how far it has scrolled. setParam stores
 * the content and shade views and posts a first check. After that, every scroll change reruns the
 * same check through onScrollChanged, so the shades track the position without the caller doing
 * anything more.
 */
package com.norrorix.mv.store.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条：根据滚动位置显示或隐藏左右两侧的阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mLeftShade, mRightShade;
	/**
	 * Width to assume while this view has not been laid out yet and getWidth() is still 0.
	 */
	private int mScreenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param content 栏目所在的布局，宽度超过本控件时才显示阴影
	 */
	public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade, ImageView rightShade,
			View parentView) {
		mScreenWidth = screenWidth;
		mContent = content;
		mLeftShade = leftShade;
		mRightShade = rightShade;
		// Posted rather than run at once, so the first check can see measured widths instead of
		// zeros.
		post(new Runnable() {
			@Override
			public void run() {
				updateShade(getScrollX());
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	private void updateShade(int scrollX) {
		// Until setParam has been called there is nothing to toggle, so scroll events before then
		// are ignored.
		if (mContent == null || mLeftShade == null || mRightShade == null) {
			return;
		}
		int viewWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
		// Example: content width 1500, view width 1080. At scrollX 0 only the right shade shows.
		// At scrollX 420 the left shade shows and the right one hides, because 420 + 1080 is not
		// less than 1500.
		boolean scrollable = mContent.getWidth() > viewWidth;
		mLeftShade.setVisibility(scrollable && scrollX > 0 ? View.VISIBLE : View.GONE);
		mRightShade.setVisibility(scrollable && scrollX + viewWidth < mContent.getWidth() ? View.VISIBLE : View.GONE);
	}
}
