/*
 * Shows a modal progress dialog at construction, with back and outside touches disabled. The
 * caller pushes progress values and a message into it until dismiss.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.RoundProgressBar;

/**
 * 上传对话框
 *
 */

public class UploadDialog {
	private AlertDialog mAlertDialog;

	private RoundProgressBar mProgressBar;

	private TextView mProgress_Text;

	public UploadDialog(Context mContext) {
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();

		Window mWindow = mAlertDialog.getWindow();
		mWindow.setContentView(R.layout.activity_cricle_progress);
		mProgressBar = (RoundProgressBar) mWindow
				.findViewById(R.id.roundProgressBar);
		// With a maximum of 100, setProgress takes percentages, so 50 is halfway.
		mProgressBar.setMax(100);
		mProgress_Text = (TextView) mWindow.findViewById(R.id.progress_text);
	}

	/**
	 * Still reaches the progress bar after dismiss, because only the dialog field is cleared.
	 */
	public synchronized void setProgress(int value) {
		mProgressBar.setProgress(value);
	}

	/**
	 * Takes effect only while the dialog is showing; after dismiss the field is null and the call
	 * does nothing.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener lis) {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.setOnCancelListener(lis);
		}
	}

	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * Has the same showing check, so back-key cancel can be turned on only for a dialog that is
	 * still open.
	 */
	public void setCancelable(boolean flag) {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.setCancelable(flag);
		}
	}

	public void setMessage(int resid) {
		mProgress_Text.setText(resid);
	}
}
