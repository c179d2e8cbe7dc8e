/*
 * Shows a modal dialog with a title and a text field for a comment, with OK and cancel actions
 * supplied by the caller. Back and outside touches cannot close it, so a button listener must call
 * dismiss. getCommentText returns the entry trimmed, which is empty when only spaces were typed.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/***************************
 * 功能描述: 点评dialog
 ***************************/
public class CommentDialog {

	private Button mSure_Btn;
	
	private Button mCancel_Btn;
	
	private EditText mComment_Edit;
	
	private TextView mTitle_Text;
	
	private AlertDialog mAlertDialog;
	
	private Context mContext;

	public CommentDialog(Context context) {

		// With a null context nothing is built and every field stays null, so the setters and
		// getCommentText need a non-null context here.
		if (context != null) {

			mContext = context;
			View dialog = LayoutInflater.from(context).inflate(R.layout.display_comment_dialog_item, null);
			mAlertDialog = new AlertDialog.Builder(context).setView(dialog).create();
			mAlertDialog.setCanceledOnTouchOutside(false);
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();

			Window mWindow = mAlertDialog.getWindow();
			// The views are looked up in the window content set here after show, not in the
			// inflated view that was passed to setView.
			mWindow.setContentView(R.layout.display_comment_dialog_item);

			mTitle_Text = (TextView) mWindow.findViewById(R.id.msgtitle);
			mComment_Edit = (EditText) mWindow.findViewById(R.id.comment_edittext);
			mSure_Btn = (Button) mWindow.findViewById(R.id.okbtn);
			mCancel_Btn = (Button) mWindow.findViewById(R.id.cancelbtn);
		}
	}

	public void dismiss() {
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		}
	}

	public void setTitle(int id) {
		mTitle_Text.setText(id);
		mTitle_Text.setTextSize(20);
		mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
	}

	public void setPositiveButton(int id, final View.OnClickListener listener) {
		mSure_Btn.setText(id);
		mSure_Btn.setOnClickListener(listener);
	}

	public void setNegativeButton(int id, final View.OnClickListener listener) {
		mCancel_Btn.setText(id);
		mCancel_Btn.setOnClickListener(listener);
	}

	public String getCommentText() {
		return mComment_Edit.getText().toString().trim();
	}
}
