/*
 * Vertical layout of three children in a fixed order: header, navigation bar, content. Its own
 * scrollY, clamped to 0..header height, slides the header out of view. onMeasure sizes the content
 * to fill the screen below the bar once the header is gone. onInterceptTouchEvent decides when a
 * vertical drag belongs to this layout rather than to the content. onTouchEvent scrolls or flings,
 * and every scroll path goes through scrollTo, which clamps the value and updates mTopHidden.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 吸顶布局：竖直排列的三个子控件——头部、导航栏、内容（多为ViewPager）。
 * 向上滑时先把头部滑出屏幕，导航栏停在顶部后再滚动内容；内容滚到顶后向下滑再把头部拉出来。
 */
public class StickyNavLayout extends LinearLayout {

	private View mTop;
	private View mNav;
	private View mContent;
	/** 标题栏和底部栏的高度（dp），内容区高度要扣掉它们 */
	private int mTitleHeight;
	private int mBottomHeight;
	/**
	 * Measured header height, also the largest allowed scrollY. It is 0 before the first measure
	 * pass.
	 */
	private int mTopHeight;
	/**
	 * True when scrollY equals mTopHeight, meaning the header is fully hidden.
	 */
	private boolean mTopHidden;

	private final OverScroller mScroller;
	private final int mTouchSlop;
	private final int mMaxVelocity;
	private final int mMinVelocity;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y of the last handled event; reset after each scroll step, so dy is only the movement since
	 * then.
	 */
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		// Fling speed bounds from the system configuration, used to clamp and filter the release
		// velocity.
		mMaxVelocity = config.getScaledMaximumFlingVelocity();
		mMinVelocity = config.getScaledMinimumFlingVelocity();
	}

	/**
	 * @param titleHeight 页面标题栏高度，dp
	 * @param bottomHeight 页面底部栏高度，dp，没有时为0
	 */
	public void init(int titleHeight, int bottomHeight) {
		mTitleHeight = titleHeight;
		mBottomHeight = bottomHeight;
		// These heights feed the content-height calculation in onMeasure, so a new layout pass is
		// requested.
		requestLayout();
	}

	/** 当前滚动位置，用于保存 */
	public int getFinalY() {
		return getScrollY();
	}

	/** 恢复滚动位置 */
	public void setFinalY(final int y) {
		// Posted so the value is applied after layout, because scrollTo clamps against mTopHeight,
		// which is 0 before the first measure.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, y);
			}
		});
	}

	/** 内容是ViewPager时切换到指定页 */
	public void setCurrentItem(int item) {
		if (mContent instanceof ViewPager) {
			((ViewPager) mContent).setCurrentItem(item);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Relies on the XML order: header, navigation bar, content.
		mTop = getChildAt(0);
		mNav = getChildAt(1);
		mContent = getChildAt(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A GONE header gives 0, so no scrolling is possible.
		mTopHeight = mTop == null || mTop.getVisibility() == GONE ? 0 : mTop.getMeasuredHeight();
		if (mContent == null) {
			return;
		}
		// 内容区高度 = 屏幕高度 - 状态栏 - 标题栏 - 底部栏 - 导航栏，头部滑出后正好占满屏幕
		float density = getResources().getDisplayMetrics().density;
		int screen = getResources().getDisplayMetrics().heightPixels;
		int statusId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int status = statusId > 0 ? getResources().getDimensionPixelSize(statusId) : 0;
		int navHeight = mNav == null ? 0 : mNav.getMeasuredHeight();
		// Example: screen 1920 px, status bar 72, title 48 dp and bottom 0 at density 3 gives 1920
		// − 72 − 144 = 1704. With a 120 px navigation bar, the content gets 1584.
		int contentHeight = (int) (screen - status - (mTitleHeight + mBottomHeight) * density) - navHeight;
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		// Written into the content's own layout params, so the height persists until the next
		// pass.
		lp.height = Math.max(contentHeight, 0);
		// The content is measured again at the exact computed size, replacing the size
		// LinearLayout gave it.
		mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		int total = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getVisibility() == GONE ? 0 : getChildAt(i).getMeasuredHeight();
		}
		// Total height is larger than the screen by the header height, which is what lets scrollTo
		// move by mTopHeight.
		setMeasuredDimension(getMeasuredWidth(), total);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				// 头部还没完全滑出时向上滑，或内容已在顶部且头部被滑出时向下滑，由本布局接管
				if (!mTopHidden && dy < 0 || dy > 0 && getScrollY() > 0 && !canScrollUp(mContent)) {
					mDragging = true;
					// Resetting here makes the first scroll step in onTouchEvent start from this
					// point, so the slop distance is not added to the scroll.
					mLastY = ev.getY();
					return true;
				}
			}
			break;
		}
		// A press on its own is never intercepted, so children still get taps.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = event.getY();
			// Reached only when no child consumed the press; returning true keeps the rest of the
			// gesture here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Minus dy because a finger moving up (negative dy) should increase scrollY.
				// scrollBy goes through the clamping scrollTo below.
				scrollBy(0, (int) -dy);
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocityY) > mMinVelocity) {
				// The velocity is negated for the same reason as in scrollBy, and the fling is
				// limited to 0..mTopHeight. computeScroll then advances it on each frame.
				mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopHeight);
				invalidate();
			}
			// The tracker is released at the end of every gesture and obtained again on the next
			// event.
			recycleVelocity();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocity();
			mDragging = false;
			break;
		}
		return true;
	}

	private void recycleVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 正在显示的那部分内容能否继续向上滚 */
	private boolean canScrollUp(View view) {
		// Invisible or missing views count as unable to scroll, so they never block the layout
		// from taking a downward drag.
		if (view == null || view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// ViewPager的各页横向排开，只看当前显示的那一页
				if (child.getRight() > group.getScrollX() && child.getLeft() < group.getScrollX() + group.getWidth()
						&& canScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll (drag, fling, setFinalY) passes through here. Example: mTopHeight 400 turns
		// a request for 520 into 400 and sets mTopHidden.
		y = Math.max(0, Math.min(y, mTopHeight));
		mTopHidden = y == mTopHeight;
		super.scrollTo(x, y);
	}

	@Override
	public void computeScroll() {
		// While a fling is running, each frame moves to its current position and asks for another
		// frame, until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}
}
