/*
 * GridView whose items can be reordered by dragging. dispatchTouchEvent records every press; a
 * long-click handler then calls setItemOnLongClickListener, which snapshots the pressed cell into
 * a translucent window-level image and switches on drag mode. While dragging, every move
 * repositions that image, swaps the data at the cell under the finger through the adapter's
 * DragGridListener, and scrolls near the edges. Release or cancel removes the image and clears the
 * hidden cell.
 */
package com.norrorix.mv.store.view.dragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的GridView：条目长按时调用setItemOnLongClickListener进入拖动，按下的条目变成跟手的浮动图片，
 * 经过别的格子时通过适配器（实现DragGridListener）交换位置，松手结束。浮动图片只在setContentHeight给出的屏幕区域内移动。
 */
public class DragGridView extends GridView {

	private final WindowManager mWindowManager;
	private ImageView mDragImage;
	private WindowManager.LayoutParams mDragParams;
	private boolean mDragging;
	/**
	 * Position the dragged item currently occupies; it changes after each swap.
	 */
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Last press position in view and screen coordinates, saved for the long-click call.
	 */
	private int mDownX, mDownY, mDownRawX, mDownRawY;
	/** 按下点在条目内的偏移 */
	private int mOffsetX, mOffsetY;
	/** 浮动图片可移动的屏幕纵向范围 */
	private float mTopLimit = 0;
	/**
	 * With the default limits, the image is held only at the top of the screen.
	 */
	private float mBottomLimit = Float.MAX_VALUE;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * @param top 浮动图片上边界（屏幕坐标）
	 * @param bottom 浮动图片下边界（屏幕坐标）
	 */
	public void setContentHeight(float top, float bottom) {
		mTopLimit = top;
		mBottomLimit = bottom;
	}

	/** 条目长按时调用，从按下的那一格开始拖动 */
	public void setItemOnLongClickListener() {
		// Uses the saved press point, because a long click carries no coordinates.
		int position = pointToPosition(mDownX, mDownY);
		// Dragging needs an adapter that implements DragGridListener; otherwise the long click
		// does nothing.
		if (position == INVALID_POSITION || !(getAdapter() instanceof DragGridListener)) {
			return;
		}
		// getChildAt counts only visible rows, so the adapter position is converted.
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null || item.getWidth() == 0 || item.getHeight() == 0) {
			return;
		}
		mDragPosition = position;
		mOffsetX = mDownX - item.getLeft();
		mOffsetY = mDownY - item.getTop();
		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		// Snapshot of the cell as it looks now, used as the floating image.
		item.draw(new Canvas(bitmap));
		mDragImage = new ImageView(getContext());
		mDragImage.setImageBitmap(bitmap);
		mDragImage.setAlpha(0.8f);
		mDragParams = new WindowManager.LayoutParams();
		mDragParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mDragParams.token = getWindowToken();
		mDragParams.format = PixelFormat.TRANSLUCENT;
		mDragParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDragParams.width = item.getWidth();
		mDragParams.height = item.getHeight();
		// The image neither takes focus nor touches, so events keep reaching the grid underneath.
		mDragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mDragging = true;
		// 取消条目上正在进行的按下状态，之后的事件由拖动处理
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		// Sent to the superclass directly, because the overridden dispatchTouchEvent would treat
		// it as the end of the drag.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		// The position is set before the view is added, and no update is made, because the image
		// is not in the window yet.
		moveDragImage(mDownRawX, mDownRawY, false);
		mWindowManager.addView(mDragImage, mDragParams);
		((DragGridListener) getAdapter()).setHideItem(mDragPosition);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDownRawX = (int) ev.getRawX();
			mDownRawY = (int) ev.getRawY();
		}
		// Outside a drag the grid behaves normally; during a drag every event is consumed here.
		if (!mDragging) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragImage((int) ev.getRawX(), (int) ev.getRawY(), true);
			// pointToPosition returns INVALID_POSITION over gaps, which swapTo ignores.
			swapTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
			scrollNearEdge((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/** 浮动图片跟随手指，纵向限制在setContentHeight给出的范围内 */
	private void moveDragImage(int rawX, int rawY, boolean update) {
		mDragParams.x = rawX - mOffsetX;
		// Example: top 200, bottom 1800, height 300 and rawY − offset 1600 gives min(1600, 1500) =
		// 1500, so the image stops with its bottom at 1800.
		mDragParams.y = (int) Math.max(mTopLimit, Math.min(rawY - mOffsetY, mBottomLimit - mDragParams.height));
		if (update) {
			mWindowManager.updateViewLayout(mDragImage, mDragParams);
		}
	}

	private void swapTo(int position) {
		if (position == INVALID_POSITION || position == mDragPosition) {
			return;
		}
		ListAdapter adapter = getAdapter();
		// Positions past the last item are ignored.
		if (position >= adapter.getCount()) {
			return;
		}
		DragGridListener listener = (DragGridListener) adapter;
		// The adapter reorders its data first, then hides the cell that now holds the dragged
		// item.
		listener.reorderItems(mDragPosition, position);
		listener.setHideItem(position);
		mDragPosition = position;
	}

	/** 拖到上下边缘时滚动列表 */
	private void scrollNearEdge(int y) {
		// The top and bottom sixths of the grid act as scroll zones; each move event there scrolls
		// by 20 px.
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-20, 10);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(20, 10);
		}
	}

	private void stopDrag() {
		mDragging = false;
		mDragPosition = INVALID_POSITION;
		if (mDragImage != null) {
			// The floating image is removed from the window before the reference is dropped.
			mWindowManager.removeView(mDragImage);
			mDragImage = null;
		}
		((DragGridListener) getAdapter()).setHideItem(-1);
	}
}
