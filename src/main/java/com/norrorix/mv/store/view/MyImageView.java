/*
 * Subclass of the imageview package's MyImageView that adds nothing, so layouts can refer to it
 * under this package name.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧页面使用的MyImageView，与view.imageview.MyImageView相同。
 */
public class MyImageView extends com.norrorix.mv.store.view.imageview.MyImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only extends the parent's listener, so an implementation of this type is accepted wherever
	 * the parent listener is expected.
	 */
	public interface OnMeasureListener extends com.norrorix.mv.store.view.imageview.MyImageView.OnMeasureListener {
	}
}
