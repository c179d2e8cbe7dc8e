/*
 * Touch listener on a RecyclerView that turns horizontal drags on a row into scrollX on that row's
 * view. onInterceptTouchEvent picks the target row on DOWN, collapses an open row when needed, and
 * claims the gesture on MOVE once it is clearly horizontal. onTouchEvent then follows the finger
 * and snaps open or shut on release. mTargetView is the only open-row state, and every snap runs
 * through the single mAnimator.
 */
package com.norrorix.mv.store.adapter.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 列表条目左滑露出右侧按钮（如删除）：横向拖动条目，松手时滑过一半就展开，否则收回。
 * 有条目展开时，点到其他地方或点条目本身都会先把它收回；点露出的按钮，按钮响应后条目也收回。可滑动的距离由Callback.getHorizontalRange给出。
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {

	private final Callback mCallback;
	private final int mTouchSlop;
	/**
	 * Row being slid or left open; kept between gestures so the next DOWN can collapse it.
	 */
	private View mTargetView;
	private float mDownX, mDownY, mLastX;
	private boolean mSliding;
	private ValueAnimator mAnimator;

	public ItemSlideHelper(Context context, Callback callback) {
		mCallback = callback;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While a snap is running the gesture is consumed, so a tap cannot land on a
			// half-moved row.
			if (mAnimator != null && mAnimator.isRunning()) {
				return true;
			}
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mSliding = false;
			View touched = mCallback.findTargetView(x, y);
			// Collapses when the touch is on another row, or on the open row left of the revealed
			// area. For example, with right 1080 and scrollX 200, x below 880 collapses and x from
			// 880 up reaches the buttons.
			if (mTargetView != null && mTargetView.getScrollX() != 0
					&& (touched != mTargetView || x < mTargetView.getRight() - mTargetView.getScrollX())) {
				// 先收回已展开的条目，这次手势不再往下传
				smoothScrollTo(mTargetView, 0);
				return true;
			}
			mTargetView = touched;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Rows with no holder or a range of 0 never start a slide.
			if (mTargetView == null || range(mTargetView) <= 0) {
				return false;
			}
			float dx = x - mDownX;
			// A slide starts only past the touch slop and when movement is more horizontal than
			// vertical, so vertical list scrolling keeps working.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
				mSliding = true;
				mLastX = x;
				// Keeps the RecyclerView's parent from taking over the gesture once a slide has
				// begun.
				rv.getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			// 点了展开条目露出的按钮：按钮照常响应，随后条目收回（删除后这个视图会绑定下一条）
			if (mTargetView != null && mTargetView.getScrollX() != 0 && !mSliding) {
				smoothScrollTo(mTargetView, 0);
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		if (!mSliding || mTargetView == null) {
			return;
		}
		int range = range(mTargetView);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moves by the finger delta since the last event, clamped to 0..range; scrollX 50,
			// mLastX 400 and x 380 give 70.
			int scrollX = (int) (mTargetView.getScrollX() + mLastX - e.getX());
			mTargetView.scrollTo(Math.max(0, Math.min(scrollX, range)), 0);
			mLastX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open past half the range: with range 300, scrollX 160 goes to 300 and 150 goes
			// back to 0.
			smoothScrollTo(mTargetView, mTargetView.getScrollX() > range / 2 ? range : 0);
			mSliding = false;
			break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private int range(View view) {
		RecyclerView.ViewHolder holder = mCallback.getChildViewHolder(view);
		// A view without a holder gets range 0, which blocks sliding.
		return holder == null ? 0 : mCallback.getHorizontalRange(holder);
	}

	private void smoothScrollTo(final View view, int targetX) {
		// Each call replaces mAnimator, so the DOWN check only sees the latest 200 ms snap.
		mAnimator = ValueAnimator.ofInt(view.getScrollX(), targetX);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}

	public interface Callback {
		/** 条目可以滑动的距离，0表示不能滑动 */
		int getHorizontalRange(RecyclerView.ViewHolder holder);

		RecyclerView.ViewHolder getChildViewHolder(View childView);

		/** 触摸点下的条目 */
		View findTargetView(float x, float y);
	}
}
