package com.norrorix.mv.store.district.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.norrorix.mv.store.district.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：条目视图由WheelViewAdapter提供，居中的一项为当前项。
 * 拖动或快速滑动后对齐到最近一项；当前项变化时回调OnWheelChangedListener，开始和停止滚动时回调OnWheelScrollListener。
 */
public class WheelView extends View {

	private final Paint mPaint = new Paint();
	private final OverScroller mScroller;
	private final int mMinVelocity, mMaxVelocity;
	private VelocityTracker mVelocityTracker;

	private WheelViewAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(Math.min(mCurrentItem, Math.max(mAdapter.getItemsCount() - 1, 0)));
		}
	};
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** 滚动位置，像素；第i项居中时为 i * 行高 */
	private float mScrollY;
	private float mLastY;
	private boolean mScrolling;
	private final List<View> mCache = new ArrayList<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mMinVelocity = config.getScaledMinimumFlingVelocity();
		mMaxVelocity = config.getScaledMaximumFlingVelocity();
		mPaint.setColor(0xFFDDDDDD);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCache.clear();
		mScroller.forceFinished(true);
		mCurrentItem = 0;
		mScrollY = 0;
		invalidate();
	}

	/** 可见的行数 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		mCache.clear();
		setScrollPosition(index * itemHeight());
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / mVisibleItems : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScrollY = mCurrentItem * itemHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemH = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, mPaint);
		canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, mPaint);
		int count = count();
		int first = Math.max((int) Math.floor(mScrollY / itemH) - mVisibleItems / 2 - 1, 0);
		int last = Math.min(first + mVisibleItems + 2, count - 1);
		int cacheIndex = 0;
		for (int i = first; i <= last; i++) {
			View cached = cacheIndex < mCache.size() ? mCache.get(cacheIndex) : null;
			View item = mAdapter.getItem(i, cached, null);
			if (cached == null) {
				mCache.add(item);
			} else if (cached != item) {
				mCache.set(cacheIndex, item);
			}
			cacheIndex++;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) itemH, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), (int) itemH);
			float top = centerY - itemH / 2 + i * itemH - mScrollY;
			int save = canvas.save();
			canvas.translate(0, top);
			item.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setScrolling(true);
			setScrollPosition(mScrollY - (event.getY() - mLastY));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinVelocity) {
				setScrolling(true);
				mScroller.fling(0, (int) mScrollY, 0, -velocity, 0, 0, 0, (int) ((count() - 1) * itemHeight()));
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
		} else if (mScrolling) {
			snap();
		}
	}

	/** 对齐到最近的一项，已对齐时结束滚动 */
	private void snap() {
		float itemH = itemHeight();
		int dy = (int) (Math.round(mScrollY / itemH) * itemH - mScrollY);
		if (dy != 0) {
			mScroller.startScroll(0, (int) mScrollY, 0, dy, 200);
			setScrolling(true);
			invalidate();
		} else {
			setScrolling(false);
		}
	}

	private void setScrollPosition(float y) {
		float itemH = itemHeight();
		int count = count();
		mScrollY = Math.max(0, Math.min(y, Math.max(count - 1, 0) * itemH));
		int item = count == 0 ? 0 : Math.round(mScrollY / itemH);
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private void setScrolling(boolean scrolling) {
		if (mScrolling == scrolling) {
			return;
		}
		mScrolling = scrolling;
		for (OnWheelScrollListener listener : mScrollingListeners) {
			if (scrolling) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}
}
