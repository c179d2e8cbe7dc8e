/*
 * Subclass of the gridview package's FooterGridView that adds nothing, so layouts can refer to it
 * under this package name.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧页面使用的FooterGridView，与view.gridview.FooterGridView相同。
 */
public class FooterGridView extends com.norrorix.mv.store.view.gridview.FooterGridView {

	public FooterGridView(Context context) {
		super(context);
	}

	public FooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
