/*
 * Lets the user pick a time range of a video. A FrameLayout stacks a strip of THUMB_COUNT
 * thumbnails under an inner VideoSelection view, which draws the range and handles touches. init
 * clamps the durations, resets the range to [0, max] and starts a background thread that extracts
 * frames, caching them as JPEG files. mStartTime and mEndTime belong to the outer class but are
 * read and changed by the inner view. Drags go through move, which keeps the range length between
 * min and max and the range inside the video, then notify OnSeekBarChangeListener. A long press
 * resets the range and notifies OnSwich60sListener.
 */
package com.norrorix.mv.store.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频区间选择：底下是整段视频的缩略图条，上面是选择框。拖动左右边选择开始、结束时间，拖动中间平移整个区间；
 * 区间长度在最短时长和最长时长之间。长按恢复为从头开始的最长区间。时间单位都是毫秒。
 */
public class VideoSelectionView extends FrameLayout {

	/** 缩略图张数 */
	private static final int THUMB_COUNT = 10;

	/** 画区间和播放位置的选择框 */
	public VideoSelection mVideoSelection;
	/**
	 * Bottom layer; each thumbnail gets equal weight, so the strip divides the width evenly.
	 */
	private final LinearLayout mThumbs;

	/**
	 * All times are in milliseconds. After init, mVideoTime is at least 1 and serves as the
	 * divisor in toX.
	 */
	private int mVideoTime;
	private int mMaxTime;
	private int mMinTime;
	private int mStartTime;
	private int mEndTime;

	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	private OnSwich60sListener mOnSwich60sListener;
	private Thread mSnapThread;
	/**
	 * This is volatile because the UI thread sets it while the snapshot thread and its posted
	 * runnables read it.
	 */
	private volatile boolean mSnapKilled;

	public VideoSelectionView(Context context) {
		this(context, null);
	}

	public VideoSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThumbs = new LinearLayout(context);
		mThumbs.setOrientation(LinearLayout.HORIZONTAL);
		// Thumbnails are added first, so the selection view is drawn above them and receives
		// touches first.
		addView(mThumbs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoSelection = new VideoSelection(context);
		addView(mVideoSelection, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Falls back to 60 dp when the height is not exact; for example, density 3 gives 180
			// px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (60 * getResources().getDisplayMetrics().density),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}

	public void setOnSwich60sListener(OnSwich60sListener listener) {
		mOnSwich60sListener = listener;
	}

	/**
	 * @param cacheDir 缩略图缓存目录
	 * @param videoTime 视频总时长
	 * @param maxTime 区间最长时长
	 * @param minTime 区间最短时长
	 */
	public void init(String cacheDir, String videoPath, int videoTime, int maxTime, int minTime) {
		// A duration of 0 becomes 1, so toX never divides by zero.
		mVideoTime = Math.max(videoTime, 1);
		// A non-positive maxTime means the whole video, and max never exceeds the video. For
		// example, videoTime 45000 with maxTime 60000 gives 45000.
		mMaxTime = Math.min(maxTime > 0 ? maxTime : mVideoTime, mVideoTime);
		mMinTime = Math.min(minTime, mMaxTime);
		mStartTime = 0;
		mEndTime = mMaxTime;
		mVideoSelection.invalidate();
		loadThumbs(cacheDir, videoPath);
	}

	public int getStartTime() {
		return mStartTime;
	}

	public int getEndTime() {
		return mEndTime;
	}

	public void setStartTime(int startTime) {
		// Stored as given, without the clamping that drags apply; the caller keeps values inside
		// [0, video] and the length limits.
		mStartTime = startTime;
		mVideoSelection.invalidate();
	}

	public void setEndTime(int endTime) {
		mEndTime = endTime;
		mVideoSelection.invalidate();
	}

	/** 选中区间的时长 */
	public int getVideoTime() {
		// This is the selected length, not the full duration. For example, 3000..8000 gives 5000.
		return mEndTime - mStartTime;
	}

	/** 停止取缩略图 */
	public void killSnapImage() {
		// The flag is set first, so the extraction loop and any already-posted runnables stop even
		// if the interrupt is not observed. The thread is not joined.
		mSnapKilled = true;
		if (mSnapThread != null) {
			mSnapThread.interrupt();
			mSnapThread = null;
		}
	}

	/** 在子线程里按时间均匀取缩略图，已缓存的直接读文件 */
	private void loadThumbs(final String cacheDir, final String videoPath) {
		// Stops a previous extraction so two threads do not fill the same strip.
		killSnapImage();
		mThumbs.removeAllViews();
		final ImageView[] images = new ImageView[THUMB_COUNT];
		for (int i = 0; i < THUMB_COUNT; i++) {
			images[i] = new ImageView(getContext());
			images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			images[i].setBackgroundColor(Color.DKGRAY);
			mThumbs.addView(images[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		mSnapKilled = false;
		// Copied into a final local so the thread uses the duration from this init.
		final int videoTime = mVideoTime;
		mSnapThread = new Thread() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					for (int i = 0; i < THUMB_COUNT && !mSnapKilled; i++) {
						// The cache name comes from the path's hash and the slot index, so the
						// same path reuses cached thumbnails on later calls.
						File file = new File(cacheDir, Math.abs(videoPath.hashCode()) + "_" + i + ".jpg");
						// A cached file that fails to decode gives null and is regenerated from
						// the video.
						Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
						if (bitmap == null) {
							// Takes the centre of each tenth of the video, in microseconds. For
							// example, with videoTime 20000, i=0 gives 1,000,000 µs and i=9 gives
							// 19,000,000 µs. The long cast keeps long videos from overflowing int:
							// 600000*1000*19 exceeds it.
							long timeUs = (long) videoTime * 1000 * (2 * i + 1) / (2 * THUMB_COUNT);
							// Takes the nearest sync frame, not the exact instant.
							Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							if (frame == null) {
								// A missing frame leaves that slot with its dark gray background.
								continue;
							}
							// Scaled to 120 px high with the aspect ratio kept; for example,
							// 1920×1080 becomes 213×120. The width is at least 1.
							int height = 120;
							bitmap = Bitmap.createScaledBitmap(frame, Math.max(frame.getWidth() * height / frame.getHeight(), 1),
									height, true);
							saveThumb(file, bitmap);
						}
						final Bitmap thumb = bitmap;
						final ImageView image = images[i];
						// ImageViews may be changed only on the UI thread, so the bitmap is posted
						// through this view's handler.
						post(new Runnable() {
							@Override
							public void run() {
								// Checked again here because a kill can happen after posting.
								if (!mSnapKilled) {
									image.setImageBitmap(thumb);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// The retriever is released on every path, including failures.
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mSnapThread.start();
	}

	private void saveThumb(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// JPEG at quality 80; a write failure is only logged and the thumbnail is still shown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 选择框：区间外加暗色，区间两边是把手，播放时画出当前位置的竖线 */
	public class VideoSelection extends View {

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * -1 means no playback line; otherwise a video time in milliseconds.
		 */
		private long mLinePosition = -1;
		/** 0 无 1 左边 2 右边 3 整体平移 */
		private int mDragTarget;
		/**
		 * Advances only when a move is applied, so small finger movements accumulate until they
		 * amount to at least one millisecond.
		 */
		private float mLastX;
		private final GestureDetector mGestureDetector;

		public VideoSelection(Context context) {
			super(context);
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public void onLongPress(MotionEvent e) {
					// Resets only when the touch began inside the range or on nothing, not on an
					// edge handle. Setting mDragTarget to 0 stops the following moves from
					// dragging.
					if (mDragTarget == 0 || mDragTarget == 3) {
						mStartTime = 0;
						mEndTime = mMaxTime;
						mDragTarget = 0;
						invalidate();
						if (mOnSwich60sListener != null) {
							mOnSwich60sListener.onChanged();
						}
					}
				}
			});
		}

		/** 播放位置竖线 */
		public void setLinePosition(long position, int startTime, int endTime) {
			mLinePosition = position;
			invalidate();
		}

		public void clearLine() {
			mLinePosition = -1;
			invalidate();
		}

		private float toX(long time) {
			// Linear time-to-pixel mapping. For example, width 1000 and video 20000 map time 5000
			// to x=250.
			return (float) time * getWidth() / mVideoTime;
		}

		private int toTime(float dx) {
			// The inverse mapping, truncated toward zero. With width 1000 and video 20000, dx 10
			// gives 200 ms and dx 0.04 gives 0. The max guards against width 0.
			return (int) (dx * mVideoTime / Math.max(getWidth(), 1));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Before init there is nothing to draw.
			if (mVideoTime <= 0) {
				return;
			}
			float left = toX(mStartTime);
			float right = toX(mEndTime);
			mPaint.setStyle(Paint.Style.FILL);
			// Translucent black dims the parts outside the selected range.
			mPaint.setColor(0xAA000000);
			canvas.drawRect(0, 0, left, getHeight(), mPaint);
			canvas.drawRect(right, 0, getWidth(), getHeight(), mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(0xFF32C27C);
			// Inset by half the 4 px stroke, so the border lies fully inside the range.
			canvas.drawRect(left + 2, 2, right - 2, getHeight() - 2, mPaint);
			if (mLinePosition >= 0) {
				mPaint.setColor(Color.WHITE);
				float x = toX(mLinePosition);
				canvas.drawLine(x, 0, x, getHeight(), mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mVideoTime <= 0) {
				return false;
			}
			float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Grab radius of 24 dp. The start edge is tested first, so when both edges lie
				// within the radius the start edge wins.
				float slop = 24 * getResources().getDisplayMetrics().density;
				if (Math.abs(x - toX(mStartTime)) < slop) {
					mDragTarget = 1;
				} else if (Math.abs(x - toX(mEndTime)) < slop) {
					mDragTarget = 2;
				} else if (x > toX(mStartTime) && x < toX(mEndTime)) {
					mDragTarget = 3;
				} else {
					mDragTarget = 0;
				}
				mLastX = x;
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int dt = toTime(x - mLastX);
				// When dt is 0, mLastX is kept, so a slow drag still moves once it reaches one
				// millisecond.
				if (dt != 0 && mDragTarget != 0) {
					move(dt);
					mLastX = x;
					invalidate();
					if (mOnSeekBarChangeListener != null) {
						mOnSeekBarChangeListener.onProgressChanged();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// onProgressEnd fires only if a drag target was hit on down.
				if (mDragTarget != 0 && mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onProgressEnd();
				}
				mDragTarget = 0;
				break;
			}
			// Every event reaches the detector so long-press timing works. Since this runs after
			// the switch, mDragTarget already reflects the current down.
			mGestureDetector.onTouchEvent(event);
			// All events are consumed, so touches never reach the thumbnails below.
			return true;
		}

		/** 按拖动的边移动区间，保持长度在最短和最长之间、区间在视频之内 */
		private void move(int dt) {
			if (mDragTarget == 1) {
				// Example with video 20000, max 10000, min 3000 and range 2000..12000. dt=-5000
				// gives min(-3000, 9000)=-3000, raised to max(0, 12000-10000)=2000, the maximum
				// length. dt=+9000 gives min(11000, 9000)=9000, the minimum length.
				mStartTime = Math.max(Math.max(0, mEndTime - mMaxTime), Math.min(mStartTime + dt, mEndTime - mMinTime));
			} else if (mDragTarget == 2) {
				// Mirrors the start edge: the end may not pass the video end or start+max, and may
				// not come within min of the start.
				mEndTime = Math.min(Math.min(mVideoTime, mStartTime + mMaxTime), Math.max(mEndTime + dt, mStartTime + mMinTime));
			} else {
				int length = mEndTime - mStartTime;
				// Panning keeps the length. For example, with length 5000, video 20000 and start
				// 14000, dt=3000 gives min(17000, 15000)=15000 and end 20000.
				mStartTime = Math.max(0, Math.min(mStartTime + dt, mVideoTime - length));
				mEndTime = mStartTime + length;
			}
		}
	}

	public interface OnSeekBarChangeListener {
		/** 区间拖动中 */
		public void onProgressChanged();

		/** 区间拖动结束 */
		public void onProgressEnd();
	}

	public interface OnSwich60sListener {
		/** 区间恢复为从头开始 */
		public void onChanged();
	}
}
