/*
 * Crop view that shows a bitmap through a Matrix on an inner ImageView, under a replaceable layer
 * view. In mode 1, pinch and drag gestures change the matrix within scale limits tied to the
 * fitted scale; mode 2 leaves the picture fitted and still. crop builds the chosen shape's path
 * over this layout's full size and draws the bitmap with the same matrix into a bitmap the size of
 * the path's bounds, clipped to the path. The result therefore matches what is on screen, with
 * pixels outside the shape left transparent.
 */
package com.norrorix.mv.store.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrorix.mv.store.utils.core.BaseLayerView;
import com.norrorix.mv.store.utils.core.ILayer;
import com.norrorix.mv.store.utils.core.clippath.ClipPathCircle;
import com.norrorix.mv.store.utils.core.clippath.ClipPathHorSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathHorSquareRound;
import com.norrorix.mv.store.utils.core.clippath.ClipPathSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathSquareRound;
import com.norrorix.mv.store.utils.core.clippath.ClipPathVerSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathVerSquareRound;
import com.norrorix.mv.store.utils.core.clippath.IClipPathShape;

/**
 * 裁剪布局：下层是可拖动、缩放的图片，上层是遮罩层（BaseLayerView，画出裁剪形状）。
 * crop按形状取出图片在形状内的部分，形状外透明。
 */
public class EnjoyCropLayout extends FrameLayout {

	/** 形状类型，与裁剪页面的取值一致 */
	private static final int SQUARE_HOR = 1;
	private static final int SQUARE_VER = 2;
	private static final int SQUARE = 3;
	private static final int ROUNDNEXX = 4;
	private static final int SQUARE_HOR_ROUND = 5;
	private static final int SQUARE_VER_ROUND = 6;
	private static final int SQUARE_ROUND = 7;

	private final ImageView mImageView;
	/**
	 * Only ever receives uniform scales and translations, which is why currentScale can read the x
	 * scale alone.
	 */
	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	private View mLayerView;
	/** 1 可移动缩放 2 固定显示 */
	private int mMode = 1;
	/** 为true时不能缩小到比初始大小更小 */
	private boolean mRestrict;
	/**
	 * Scale at which the whole bitmap fits the layout; the zoom limits are derived from it.
	 */
	private float mInitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public EnjoyCropLayout(Context context) {
		this(context, null);
	}

	public EnjoyCropLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				float target = scale * detector.getScaleFactor();
				// Example: fitted scale 2 gives limits of 0.4 to 10, or 2 to 10 with mRestrict
				// set.
				target = Math.max(mRestrict ? mInitScale : mInitScale / 5, Math.min(target, mInitScale * 5));
				// The ratio is applied around the pinch focus, so the point under the fingers
				// stays fixed.
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are last minus current position, so they are negated to move
				// the picture with the finger.
				mMatrix.postTranslate(-dx, -dy);
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/**
	 * @param mode 1 可以拖动缩放；2 固定居中显示，不可移动
	 */
	public void setImage(Bitmap bitmap, int mode) {
		mBitmap = bitmap;
		mMode = mode;
		mImageView.setImageBitmap(bitmap);
		// If the layout has no size yet, this leaves the identity matrix; onSizeChanged fits the
		// bitmap later.
		resetMatrix();
	}

	/** 换上新的遮罩层，旧的移除 */
	public void setLayerView(BaseLayerView layerView) {
		if (mLayerView != null) {
			removeView(mLayerView);
		}
		mLayerView = layerView;
		// Added after the image view, so the layer draws on top of the picture.
		addView(layerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRestrict(boolean restrict) {
		mRestrict = restrict;
	}

	/** 设置遮罩层的可见性 */
	public void hideLayerView(int visibility) {
		if (mLayerView != null) {
			mLayerView.setVisibility(visibility);
		}
	}

	/**
	 * 按形状裁剪当前显示的图片
	 *
	 * @param shapeType 形状类型，同裁剪页面
	 * @param width 形状宽度（圆形为直径）
	 */
	public Bitmap crop(int shapeType, int width) {
		// Returns null when no image has been set.
		if (mBitmap == null) {
			return null;
		}
		IClipPathShape shape;
		switch (shapeType) {
		case SQUARE_VER:
			shape = new ClipPathVerSquare(width);
			break;
		case SQUARE:
			shape = new ClipPathSquare(width);
			break;
		case ROUNDNEXX:
			// The circle shape takes a radius, so half the given width is passed.
			shape = new ClipPathCircle(width / 2);
			break;
		case SQUARE_HOR_ROUND:
			shape = new ClipPathHorSquareRound(width);
			break;
		case SQUARE_VER_ROUND:
			shape = new ClipPathVerSquareRound(width);
			break;
		case SQUARE_ROUND:
			shape = new ClipPathSquareRound(width);
			break;
		case SQUARE_HOR:
		// Unknown type values fall back to the horizontal rectangle.
		default:
			shape = new ClipPathHorSquare(width);
			break;
		}
		// The shape is laid out against Layer, which spans the whole layout, so the path is in the
		// same coordinates the matrix draws into.
		Path path = shape.createShapePath(new Layer());
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		// Sized to the path's bounds, with at least 1 × 1 so createBitmap never gets a zero size.
		Bitmap result = Bitmap.createBitmap(Math.max((int) bounds.width(), 1), Math.max((int) bounds.height(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Moves the bounds' top-left corner to the bitmap's origin, so the clipped area lands at
		// (0, 0).
		canvas.translate(-bounds.left, -bounds.top);
		canvas.clipPath(path);
		canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any earlier drag or zoom is discarded when the layout's size changes.
		resetMatrix();
	}

	/** 图片居中并整张放进布局 */
	private void resetMatrix() {
		mMatrix.reset();
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			// Example: layout 1080 × 1920, bitmap 540 × 480 gives min(2, 4) = 2. The offsets are
			// (1080 − 1080) / 2 = 0 and (1920 − 960) / 2 = 480.
			mInitScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
			mMatrix.postScale(mInitScale, mInitScale);
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mInitScale) / 2,
					(getHeight() - mBitmap.getHeight() * mInitScale) / 2);
		}
		mImageView.setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Valid because the matrix has no rotation or skew.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In movable mode every touch is taken from the children, including the layer view, and
		// handled in onTouchEvent.
		return mMode == 1 && mBitmap != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode != 1 || mBitmap == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// Panning is skipped during a pinch, so the two gestures do not both move the picture.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 形状按布局的大小居中 */
	private class Layer implements ILayer {
		@Override
		public int left() {
			return 0;
		}

		@Override
		public int top() {
			return 0;
		}

		@Override
		public int right() {
			return getWidth();
		}

		@Override
		public int bottom() {
			return getHeight();
		}

		@Override
		public int width() {
			return getWidth();
		}

		@Override
		public int height() {
			return getHeight();
		}
	}
}
