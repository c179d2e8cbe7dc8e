/*
 * Keeps all image placement in a single matrix that is set as the image matrix. resetMatrix fits
 * and centres the image whenever the drawable or the size changes. The pinch, double-tap and drag
 * handlers post scales and translations onto the matrix, and every change ends in fixBounds.
 * Subclasses change the fit and the alignment area through initialScale and boundRect. Zoom stays
 * between the initial scale and MAX_TIMES times it.
 */
package com.norrorix.mv.store.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大/还原，单击仍触发OnClickListener。
 */
public class ZoomImageView extends ImageView {

	/** 最大放大倍数（相对初始大小） */
	private static final float MAX_TIMES = 4f;

	/**
	 * Protected so that ClipImageView can render its crop through the same transform.
	 */
	protected final Matrix mMatrix = new Matrix();
	/**
	 * Fit scale from the last reset; it is both the minimum zoom and the reference for double-tap.
	 */
	private float mInitScale = 1f;
	/** 0 单独使用；1 放在ViewPager里，图片拖到边缘时把滑动交给ViewPager */
	private int mTypes = 0;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView applies the image matrix only in MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 factor absorbs float error. With an initial scale of 0.5, a tap at 0.5
				// zooms to 1.0, while a tap at 0.8 returns to 0.5.
				float target = getScale() > mInitScale * 1.01f ? mInitScale : mInitScale * 2;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are positive when the finger moves left or up, so they are negated to
				// move the image with the finger.
				mMatrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}
		});
	}

	public void setTypes(int types) {
		mTypes = types;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// resetMatrix returns early before layout; onSizeChanged repeats it once a size exists.
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector always sees events; the gesture detector is skipped during a pinch so
		// the fingers do not also pan the image.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		if (parent != null) {
			// In mode 1 the parent may intercept only with a single pointer while the image is not
			// zoomed past its fit or is at a horizontal edge; in mode 0 interception is always
			// blocked.
			boolean keep = mTypes != 1 || event.getPointerCount() > 1 || getScale() > mInitScale * 1.01f && !atHorizontalEdge();
			parent.requestDisallowInterceptTouchEvent(keep);
		}
		// Consumes every event while a drawable is present.
		return true;
	}

	/** 初始缩放：整张图放进控件 */
	protected float initialScale(int dw, int dh) {
		// The smaller ratio makes the whole image fit: 1000x500 in a 500x500 view gives 0.5, or
		// 500x250.
		return Math.min((float) getWidth() / dw, (float) getHeight() / dh);
	}

	/** 拖动和缩放时图片要对齐的区域 */
	protected RectF boundRect() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	protected RectF imageRect() {
		Drawable d = getDrawable();
		// Maps the intrinsic bounds through the matrix to get the on-screen rect; every caller
		// reaches this with a drawable present, because onTouchEvent and resetMatrix check for one
		// first.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		// Also skips drawables without an intrinsic size, which would otherwise divide by zero in
		// initialScale.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mInitScale = initialScale(dw, dh);
		mMatrix.reset();
		mMatrix.postScale(mInitScale, mInitScale);
		// Centres the scaled image: in a 500x500 view a 500x250 result is shifted by (0, 125).
		mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2f, (getHeight() - dh * mInitScale) / 2f);
		fixBounds();
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// MSCALE_X equals the zoom only because the matrix is only ever scaled uniformly and
		// translated.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float fx, float fy) {
		float scale = getScale();
		// Clamps the result: with an initial scale of 0.5, current 1.8 and factor 1.5, 2.7 is
		// capped at 2.0, and the matrix is scaled by 2.0/1.8 about the focus point.
		float target = Math.max(mInitScale, Math.min(scale * factor, mInitScale * MAX_TIMES));
		mMatrix.postScale(target / scale, target / scale, fx, fy);
		fixBounds();
	}

	private boolean atHorizontalEdge() {
		RectF image = imageRect();
		RectF bound = boundRect();
		// Allows 1px of slack so float rounding still counts as touching the edge.
		return image.left >= bound.left - 1 || image.right <= bound.right + 1;
	}

	/** 图片比区域小时居中，比区域大时不让边缘露出空白 */
	private void fixBounds() {
		RectF image = imageRect();
		RectF bound = boundRect();
		float dx = 0, dy = 0;
		// On each axis the image is centred when it is smaller than the bound; otherwise whichever
		// edge has moved inside the bound is pulled back to it.
		if (image.width() < bound.width()) {
			dx = bound.centerX() - image.centerX();
		} else if (image.left > bound.left) {
			dx = bound.left - image.left;
		} else if (image.right < bound.right) {
			dx = bound.right - image.right;
		}
		if (image.height() < bound.height()) {
			dy = bound.centerY() - image.centerY();
		} else if (image.top > bound.top) {
			dy = bound.top - image.top;
		} else if (image.bottom < bound.bottom) {
			dy = bound.bottom - image.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
