// Stand-in for the handmark pull-to-refresh library: wraps a view and calls the refresh listener when it is pulled down at its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only a pull-down header exists here, so the library's PULL_FROM_END, BOTH and
	 * MANUAL_REFRESH_ONLY modes are missing and pulling up at the end never refreshes.
	 */
	public enum Mode {
		PULL_FROM_START, DISABLED
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新...";
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// The wrapper keeps the layout id; the wrapped view has none of its own.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** A child that the layout declares inside the wrapper goes into the wrapped view (the header and the wrapped view are the wrapper's own). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView != null && child != mRefreshableView && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** Called once each time the last item of the wrapped list comes into view. */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		if (!(mRefreshableView instanceof AbsListView)) {
			return;
		}
		((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean mLastVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				boolean lastVisible = total > 0 && first + visible >= total;
				if (lastVisible && !mLastVisible && listener != null) {
					listener.onLastItemVisible();
				}
				mLastVisible = lastVisible;
			}
		});
	}

	/**
	 * Both flags are ignored, since there is only the one header, so the labels always go to it.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				mPullLabel = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				mRefreshingLabel = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				mReleaseLabel = label;
			}
		};
	}

	/** Closes the header after a refresh; does nothing when no refresh is running. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeader(0, mPullLabel);
		}
	}

	/** Whether this touch has become a pull: downwards, past the slop, while the wrapped view is at its top. */
	private boolean track(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling
				&& mMode != Mode.DISABLED && !mRefreshing && event.getY() - mDownY > mTouchSlop
				&& !mRefreshableView.canScrollVertically(-1)) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!track(event)) {
			return event.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED;
		}
		int height = Math.max(0, (int) (event.getY() - mDownY) / 2);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeader(height, height >= mThreshold ? mReleaseLabel : mPullLabel);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && height >= mThreshold
					&& mOnRefreshListener != null) {
				mRefreshing = true;
				setHeader(mThreshold, mRefreshingLabel);
				mOnRefreshListener.onRefresh(this);
			} else {
				setHeader(0, mPullLabel);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void setHeader(int height, CharSequence label) {
		mHeader.setText(label);
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		params.height = height;
		mHeader.setLayoutParams(params);
	}
}
