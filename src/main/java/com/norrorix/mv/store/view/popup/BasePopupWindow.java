/*
 * Builds a focusable popup around a content view and calls the subclass hooks from the base
 * constructor. The hooks run before the subclass's field initialisers and constructor body, so a
 * subclass field with an initialiser is assigned after initViews returns and overwrites whatever
 * initViews stored there.
 */
package com.norrorix.mv.store.view.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：构造时就调用initViews和initEvents，子类在构造方法里可以直接使用找到的控件。
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		// 设置背景后点击外部和返回键才能关闭窗口
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		initViews();
		initEvents();
	}

	/** 查找控件 */
	public abstract void initViews();

	/** 添加监听 */
	public abstract void initEvents();

	/**
	 * Searches only within the content view.
	 */
	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
}
