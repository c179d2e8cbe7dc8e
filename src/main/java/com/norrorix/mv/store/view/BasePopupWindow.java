/*
 * A subclass that only forwards its constructor to view.popup.BasePopupWindow, so this package's
 * name still works.
 */
package com.norrorix.mv.store.view;

import android.view.View;

/**
 * 旧页面使用的弹出窗口基类，与view.popup.BasePopupWindow相同。
 */
public abstract class BasePopupWindow extends com.norrorix.mv.store.view.popup.BasePopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
