/*
 * Adds nothing to MyImageView except a nested listener interface that extends MyImageView's, so
 * its implementations can be passed straight to setOnMeasureListener.
 */
package com.norrorix.mv.store.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全图显示用的MyImageView，同样在测量后报告宽高。
 */
public class MyImageView_full extends MyImageView {

	public MyImageView_full(Context context) {
		super(context);
	}

	public MyImageView_full(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnMeasureListener extends MyImageView.OnMeasureListener {
	}
}
