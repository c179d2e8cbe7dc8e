/*
 * Shows a non-cancelable AlertDialog with a justified message text and a close icon as its only
 * way out. The constructor shows the dialog and binds the views, so setMessage works once it
 * returns. Clicks on the icon are debounced by Util.isFastDoubleClick.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.text.JustifiedTextView;

/**
 * 输出失败对话框
 * 
 */
public class ExportFailDialog implements View.OnClickListener {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private ImageView mClose_Img;
	private JustifiedTextView mMsg_Text;

	public ExportFailDialog(Context context) {
		this.mContext = context;
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		// With cancel disabled, the close icon is the only way to dismiss this dialog.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		initUI();
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.layout_user_export_fail_dialog);
		mClose_Img = (ImageView) window.findViewById(R.id.close_img);
		mMsg_Text = (JustifiedTextView) window.findViewById(R.id.msg_text);
	}
	
	private void addEventListener(){
		mClose_Img.setOnClickListener(this);
	}
	
	public void setMessage(String errorMessage) {
		mMsg_Text.setText(errorMessage);
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before the id is checked.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.close_img:
			if (mAlertDialog != null&&mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				// Nulling the reference makes later close clicks skip the dismiss.
				mAlertDialog = null;
			}
			break;

		default:
			break;
		}
	}
	
}
