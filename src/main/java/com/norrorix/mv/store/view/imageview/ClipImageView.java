/*
 * Overrides ZoomImageView's scale and bound hooks so the image always covers a centred square
 * frame. onDraw dims everything outside the frame and outlines it, and clip renders the drawable
 * through the current matrix into a bitmap the size of the frame. The hooks, onDraw and clip all
 * call frameRect, so the frame is recomputed from the current view size on each call.
 */
package com.norrorix.mv.store.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 头像裁剪：中间是一个左右各留30dp的正方形框，图片可以缩放拖动但始终盖满框，clip()取出框内的图片。
 */
public class ClipImageView extends ZoomImageView {

	/** 是否自己画裁剪框和遮罩 */
	protected boolean mShowFrame = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 正方形裁剪框 */
	protected Rect frameRect() {
		// The side is the width minus 60dp, capped by the height. For 1080x1500 at density 3:
		// min(1080-180, 1500) = 900, so left is 90 and top is 300.
		int side = Math.min(getWidth() - (int) (60 * getResources().getDisplayMetrics().density), getHeight());
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected float initialScale(int dw, int dh) {
		Rect frame = frameRect();
		// Takes the larger ratio so the image's shorter side fills the frame: for a 900 frame and
		// a 600x300 image, max(1.5, 3) = 3 gives 1800x900, which covers the frame.
		return Math.max((float) frame.width() / dw, (float) frame.height() / dh);
	}

	@Override
	protected RectF boundRect() {
		// With the frame as the bound, fixBounds keeps the image edges at or beyond the frame
		// edges once the image covers it.
		return new RectF(frameRect());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowFrame) {
			return;
		}
		Rect frame = frameRect();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xAA000000);
		// Four non-overlapping bands (above, below, left and right of the frame) so the dim
		// overlay is never drawn twice.
		canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(frame, mPaint);
	}

	/** 裁剪正方形框内的图片 */
	public Bitmap clip() {
		return clip(frameRect());
	}

	/** 裁剪控件坐标里给定区域的图片，没有图片时返回null */
	protected Bitmap clip(Rect rect) {
		Drawable d = getDrawable();
		if (d == null || rect.width() <= 0 || rect.height() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the rect's top-left before applying the view matrix places the pixel seen at
		// the rect's corner at bitmap (0,0), so the bitmap matches what is on screen inside the
		// rect.
		canvas.translate(-rect.left, -rect.top);
		canvas.concat(mMatrix);
		d.draw(canvas);
		return bitmap;
	}
}
