/*
 * A comment menu dialog anchored to the bottom of the screen. Two int flags from the constructor
 * decide which of the copy, delete and reply buttons, and the mLight_Delete view, are shown. All
 * the buttons are then wired to one caller listener that tells them apart by id. Window setup and
 * touch-to-dismiss work as in the continue-edit dialog: full width, wrapped height, transparent
 * background, closed by a release above the menu or a tap outside.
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

public class SelectMenuBottomPopupWindow extends Dialog {
	private Context mContext;
	private Button mMenu_Copy_Btn;
	private Button mMenu_Delete_Btn;
	private Button mMenu_Reply_Btn;
	private Button mMenu_Cancel_Btn;
	private View mLight_Delete;
	/**
	 * Only the value 1 is tested. 1 shows delete and hides reply; any other value shows reply and
	 * leaves delete to mWorkType.
	 */
	private int mCommentType;
	/**
	 * Read only when mCommentType is not 1. The value 1 shows both delete and mLight_Delete; any
	 * other value hides both.
	 */
	private int mWorkType;
	private View.OnClickListener mClickListener;
	private View mMenuView;

	public SelectMenuBottomPopupWindow(Context context, int mCommentType,
			int mWorkType, View.OnClickListener l) {
		super(context, R.style.dialog_button);
		this.mContext = context;
		this.mCommentType = mCommentType;
		this.mWorkType = mWorkType;
		this.mClickListener = l;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_menu_bottom, null);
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
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The same test as the other bottom dialogs: a release with y above the top of
				// pop_layout falls on the transparent strip above the menu, so the dialog closes.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
					v.performClick();
				}
				return true;
			}
		});
		initUI();
		addEventListener();
	}

	private void initUI() {
		mMenu_Copy_Btn = (Button) mMenuView.findViewById(R.id.menu_copy_btn);
		mMenu_Delete_Btn = (Button) mMenuView.findViewById(R.id.menu_delete_btn);
		mMenu_Cancel_Btn = (Button) mMenuView.findViewById(R.id.menu_cancel_btn);
		mMenu_Reply_Btn = (Button) mMenuView.findViewById(R.id.menu_reply_btn);
		mLight_Delete = mMenuView.findViewById(R.id.light_delete);
		// Copy is shown in every case. Comment type 2 with work type 1 shows copy, reply, delete
		// and mLight_Delete. Comment type 1 shows copy and delete and leaves mLight_Delete at its
		// layout default, because that branch never sets it.
		mMenu_Copy_Btn.setVisibility(View.VISIBLE);
		if (mCommentType == 1) {
			mMenu_Delete_Btn.setVisibility(View.VISIBLE);
			mMenu_Reply_Btn.setVisibility(View.GONE);
		} else {
			mMenu_Reply_Btn.setVisibility(View.VISIBLE);
			if (mWorkType == 1) {
				mMenu_Delete_Btn.setVisibility(View.VISIBLE);
				mLight_Delete.setVisibility(View.VISIBLE);
			} else {
				mMenu_Delete_Btn.setVisibility(View.GONE);
				mLight_Delete.setVisibility(View.GONE);
			}
		}

	}

	private void addEventListener() {
		// Hidden buttons still get the listener, but GONE views receive no taps, so only visible
		// buttons reach it.
		mMenu_Copy_Btn.setOnClickListener(mClickListener);
		mMenu_Delete_Btn.setOnClickListener(mClickListener);
		mMenu_Cancel_Btn.setOnClickListener(mClickListener);
		mMenu_Reply_Btn.setOnClickListener(mClickListener);

	}
}
