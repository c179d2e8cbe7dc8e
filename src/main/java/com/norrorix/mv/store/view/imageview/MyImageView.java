/*
 * Reports the measured size to a single listener after every measure pass, so the listener can
 * size the decoded image. Because onMeasure can run several times per layout, the callback may
 * fire repeatedly; a later setOnMeasureListener replaces the previous listener.
 */
package com.norrorix.mv.store.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 测量完成后把自己的宽高告诉监听者，列表用它来决定本地图片解码的尺寸。
 */
public class MyImageView extends ImageView {

	private OnMeasureListener mOnMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
		mOnMeasureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mOnMeasureListener != null) {
			// Called after super so the reported size is the final result of this pass.
			mOnMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
