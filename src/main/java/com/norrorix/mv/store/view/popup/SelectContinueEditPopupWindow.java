/*
 * A dialog anchored to the bottom of the screen with three buttons that all send clicks to one
 * caller-supplied listener, which tells them apart by view id. The dialog never closes itself on a
 * button click, so the listener has to. A release above the menu content or a touch outside the
 * window closes it.
 */
package com.norrorix.mv.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.norrorix.mv.store.R;

public class SelectContinueEditPopupWindow extends Dialog {
	private Context mContext;
	private Button mQuickly_Btn;
	private Button mHigh_Btn;
	private Button mMenu_Cancel_Btn;
	private View mMenuView;
	private View.OnClickListener mClickListener;

	public SelectContinueEditPopupWindow(Context context, View.OnClickListener l) {
		super(context, R.style.dialog_button);
		this.mContext = context;
		this.mClickListener = l;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_continue_edit_bottom, null);
		// 设置布局
		this.setContentView(mMenuView);
		// 设置显示位置
		getWindow().setGravity(Gravity.BOTTOM);
		// 设置动画效果
		getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);
		// 点击外围边界 取消
		setCanceledOnTouchOutside(true);
		// 充满屏幕
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Applied through setAttributes so the window spans the full screen width and is only as
		// tall as the menu.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout, in the same mMenuView coordinates as event.getY(),
				// marks where the visible menu starts. A release above it (for example y 40 with
				// top 300) lands on the empty transparent area and dismisses.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
					// Reported as a click so accessibility services see the touch handled.
					// Returning true consumes every touch on the root view.
					v.performClick();
				}
				return true;
			}
		});
		initUI();
		addEventListener();
	}

	private void initUI() {
		mQuickly_Btn = (Button) mMenuView.findViewById(R.id.quickly_btn);
		mHigh_Btn = (Button) mMenuView.findViewById(R.id.high_btn);
		mMenu_Cancel_Btn = (Button) mMenuView.findViewById(R.id.menu_cancel_btn);
	}

	private void addEventListener() {
		// All three buttons share mClickListener from the constructor; a null listener leaves them
		// without a handler.
		mQuickly_Btn.setOnClickListener(mClickListener);
		mHigh_Btn.setOnClickListener(mClickListener);
		mMenu_Cancel_Btn.setOnClickListener(mClickListener);

	}
}
