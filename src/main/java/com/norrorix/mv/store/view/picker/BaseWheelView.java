/*
 * Tracks a float scroll offset in which item i is centred at i times the row height. A drag moves
 * the offset directly; a release either flings the OverScroller or snaps to the nearest row.
 * computeScroll feeds the scroller's positions back each frame and snaps when the scroller stops.
 * Every position change passes through setScrollPosition, which clamps the offset when not
 * wrapping, derives the current item and notifies the subclass; setScrollState notifies only on an
 * actual change.
 */
package com.norrorix.mv.store.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * 滚轮的公共部分：上下拖动或快速滑动，停下时对齐到最近的一项，居中的一项为当前项。
 * 子类给出条目数和画法，并在当前项、滚动状态变化时通知各自的监听者。
 */
public abstract class BaseWheelView extends View {

	protected static final int SCROLL_STATE_IDLE = 0;
	protected static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	protected static final int SCROLL_STATE_FLING = 2;

	private final OverScroller mScroller;
	private final int mMinVelocity, mMaxVelocity;
	private VelocityTracker mVelocityTracker;

	/** 可见的行数 */
	protected int mVisibleItems = 5;
	/** 当前项（居中的一项） */
	protected int mCurrentItem;
	/** 滚动位置，像素；第i项居中时为 i * 行高 */
	protected float mScrollY;
	/**
	 * Y of the previous touch event; each move scrolls by the difference from it.
	 */
	private float mLastY;
	private int mScrollState = SCROLL_STATE_IDLE;

	public BaseWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mMinVelocity = config.getScaledMinimumFlingVelocity();
		mMaxVelocity = config.getScaledMaximumFlingVelocity();
	}

	/** 条目数 */
	protected abstract int count();

	/** 为true时首尾相接，可以一直滚下去 */
	protected abstract boolean isWrap();

	/** 当前项变了 */
	protected abstract void onCurrentItemChanged(int oldItem, int newItem);

	/** 滚动状态变了：SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL或SCROLL_STATE_FLING */
	protected abstract void onScrollStateChanged(int scrollState);

	/** 停下滚动，回到第一项，不通知监听者 */
	protected void resetScroll() {
		mScroller.forceFinished(true);
		mCurrentItem = 0;
		// Sets the fields directly, bypassing setScrollPosition, so onCurrentItemChanged is not
		// called.
		mScrollY = 0;
		invalidate();
	}

	/** 停下滚动，滚到第index项 */
	protected void scrollToItem(int index) {
		mScroller.forceFinished(true);
		// Goes through setScrollPosition, so listeners hear of a changed item, and an out-of-range
		// index is clamped when not wrapping.
		setScrollPosition(index * itemHeight());
	}

	protected float itemHeight() {
		// Returns 1 before layout so the position math never divides by zero.
		return getHeight() > 0 ? (float) getHeight() / mVisibleItems : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to 40dp per row times the visible rows; resolveSize still honours an exact or
		// at-most height.
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel refuses touches so they fall through to the parent.
		if (count() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setScrollState(SCROLL_STATE_TOUCH_SCROLL);
			// A finger moving down lowers the offset, bringing earlier items to the centre.
			setScrollPosition(mScrollY - (event.getY() - mLastY));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			// The tracker is recycled on every up or cancel; the next touch obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinVelocity) {
				setScrollState(SCROLL_STATE_FLING);
				// Wrapping uses half the int range so the offset has room in both directions;
				// otherwise the limit is the last item, e.g. 10 items with 80px rows give a
				// maximum of 720.
				int min = isWrap() ? Integer.MIN_VALUE / 2 : 0;
				int max = isWrap() ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * itemHeight());
				// The velocity is negated because the offset runs opposite to the finger.
				mScroller.fling(0, (int) mScrollY, 0, -velocity, 0, 0, min, max);
			} else {
				snap();
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setScrollPosition(mScroller.getCurrY());
			if (mScroller.isFinished()) {
				snap();
			}
			invalidate();
		} else if (mScrollState == SCROLL_STATE_FLING) {
			snap();
		}
	}

	/** 对齐到最近的一项，已对齐时结束滚动 */
	private void snap() {
		float itemH = itemHeight();
		// With 80px rows and an offset of 130, round(1.625) = 2 gives 160 - 130 = 30, a 200 ms
		// scroll; when it ends, snap runs again, finds 0 and sets the state to idle.
		int dy = (int) (Math.round(mScrollY / itemH) * itemH - mScrollY);
		if (dy != 0) {
			mScroller.startScroll(0, (int) mScrollY, 0, dy, 200);
			setScrollState(SCROLL_STATE_FLING);
			invalidate();
		} else {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollPosition(float y) {
		float itemH = itemHeight();
		int count = count();
		if (!isWrap()) {
			// Keeps the offset between the first and last item; an empty wheel is held at 0.
			y = Math.max(0, Math.min(y, Math.max(count - 1, 0) * itemH));
		}
		mScrollY = y;
		// The double modulo wraps negative offsets into range: at -80 with 80px rows and 10 items,
		// round(-1) = -1 gives (-1 % 10 + 10) % 10 = 9.
		int item = count == 0 ? 0 : ((Math.round(y / itemH) % count) + count) % count;
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			onCurrentItemChanged(old, item);
		}
		invalidate();
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			onScrollStateChanged(state);
		}
	}
}
