/*
 * A drop-down popup of three clickable rows that sends row clicks to a caller listener and
 * notifies a PopupWindowFilter after every dismissal. The caller sets the width, the height is
 * fixed at 140dp and the background is fully transparent. A touch released outside the content box
 * closes it.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

public class UserSearchPopupWindow extends PopupWindow {
	private Context mContext;
	private LinearLayout mId_View;
	private LinearLayout mName_View;
	private LinearLayout mSchool_View;
	private View.OnClickListener mClickListener;
	private View mView;

	private PopupWindowFilter mFilter;

	public UserSearchPopupWindow(Context context, PopupWindowFilter mFilter,
			View.OnClickListener l, int witdh) {

		super(context);
		this.mContext = context;
		this.mFilter = mFilter;
		this.mClickListener = l;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_user_search_popupwindow, null);
		this.setContentView(mView);
		this.setWidth(witdh);
		// Util.dip2px converts 140dp to pixels for the current screen density.
		this.setHeight(Util.dip2px(mContext, 140.0F));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Popup_Animation_Down);
		// Alpha 0 makes the window background invisible, so only the layout's own content shows.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		this.setBackgroundDrawable(dw);
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top, right and bottom edges of popupwindow_view, in mView coordinates, bound
				// the visible content. The left edge is not checked.
				int height = mView.findViewById(R.id.popupwindow_view).getTop();
				int width = mView.findViewById(R.id.popupwindow_view)
						.getRight();
				int bottom = mView.findViewById(R.id.popupwindow_view)
						.getBottom();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release below, above or to the right of the content dismisses. With bottom
					// 300, y 350 closes the popup, while y 200 with x inside the right edge keeps
					// it open. Every touch is consumed either way.
					if (y > bottom || y < height || x > width) {
						dismiss();
					}
				}
				return true;
			}
		});

		initUI();
		addEventListener();

	}

	private void initUI() {
		mId_View = (LinearLayout) mView.findViewById(R.id.id_view);
		mName_View = (LinearLayout) mView.findViewById(R.id.name_view);
		mSchool_View = (LinearLayout) mView.findViewById(R.id.school_view);
	}

	private void addEventListener() {
		mId_View.setOnClickListener(mClickListener);
		mName_View.setOnClickListener(mClickListener);
		mSchool_View.setOnClickListener(mClickListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss, so the filter is told once the popup is gone. mFilter must be
		// non-null or this throws.
		mFilter.controlAnimation();
	}

	/**
	 * Callback the owner implements to react to the popup closing; dismiss calls it.
	 */
	public interface PopupWindowFilter {
		public void controlAnimation();
	}
}
