/*
 * Wraps ViewPager's intercept check so an IllegalArgumentException thrown inside it makes the
 * pager skip intercepting that event; any other exception still propagates.
 */
package com.norrorix.mv.store.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的ViewPager：多指缩放时ViewPager拦截事件偶尔会抛IllegalArgumentException（pointerIndex越界），这里吞掉该异常。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False leaves the event with the child, so a failed check never starts a page swipe
			// for that event.
			return false;
		}
	}
}
