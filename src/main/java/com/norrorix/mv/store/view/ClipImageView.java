/*
 * Chooses the crop rectangle from whichever guide view was set. A Clip2vView gives a portrait
 * frame, a Clip2View a landscape one, and no guide falls back to the parent's frameRect. clipH and
 * clipV both crop frameRect, so the shape depends on setClip2View, not on which method is called.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旧的背景/头像裁剪页面使用：裁剪框由页面上的clipview（头像）、Clip2View（横屏）、Clip2vView（竖屏）画出，
 * 这里按同样的位置取图，头像仍取中间的正方形。
 */
public class ClipImageView extends com.norrorix.mv.store.view.imageview.ClipImageView {

	/** 背景时页面上的Clip2View（横屏）或Clip2vView（竖屏）：裁剪框、图片的初始缩放和拖动边界都按它画的框 */
	private View mClip2View;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShowFrame = false;
	}

	public void setClip2View(View clip2View) {
		mClip2View = clip2View;
	}

	/** 横屏背景：宽为控件宽，高为宽的2/3，上边与Clip2View画的相同；竖屏背景：左右各留宽的1/6，高为宽，与Clip2vView画的相同 */
	@Override
	protected Rect frameRect() {
		int width = getWidth();
		if (mClip2View instanceof Clip2vView) {
			// For width 600 this is Rect(100, 100, 500, 700), which is 400 wide and 600 tall.
			return new Rect(width / 6, width / 6, width / 6 * 5, width / 6 + width);
		}
		if (mClip2View == null) {
			return super.frameRect();
		}
		int top = (int) (width - ((Clip2View) mClip2View).textPadding * 5);
		return new Rect(0, top, width, top + width * 2 / 3);
	}

	public Bitmap clipH() {
		return clip(frameRect());
	}

	public Bitmap clipV() {
		return clip(frameRect());
	}
}
