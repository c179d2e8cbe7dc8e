/*
 * A thin subclass that forwards both constructors to view.imageview.CircleImageView, so layouts
 * and code using this package's name get the same view.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧页面使用的圆形头像，与view.imageview.CircleImageView相同。
 */
public class CircleImageView extends com.norrorix.mv.store.view.imageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
