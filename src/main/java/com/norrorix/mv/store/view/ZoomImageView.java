/*
 * Subclass of the imageview package's ZoomImageView that adds nothing, so layouts can refer to it
 * under this package name.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧页面使用的可缩放图片，与view.imageview.ZoomImageView相同。
 */
public class ZoomImageView extends com.norrorix.mv.store.view.imageview.ZoomImageView {

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
