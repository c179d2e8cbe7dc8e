/*
 * Shows a notice dialog with the given text and a confirm button whose click is handled entirely
 * by the caller's listener. Back and outside touches are disabled and this class does not dismiss
 * on the click, so the caller must call closeDialog, for example from that listener.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;

/**
 * 给小组添加图标文字顶部提示
 *
 */
public class AddImagesDialog implements DialogInterface.OnDismissListener {

	private final String mTAG = AddImagesDialog.class.getSimpleName() + System.currentTimeMillis();
	private Dialog mAlertDialog;
	private String mNormal = "";
	private Context mContext;
	/**
	 * Despite the field name, this is a plain TextView that only displays the text.
	 */
	private TextView mMessage_Edit;
	private TextView mSend_Text;
	private View.OnClickListener mOnListener;

	public AddImagesDialog(Context context, String normal,View.OnClickListener onListener) {
		this.mContext = context;
		mNormal = normal;
		mOnListener = onListener;
		mAlertDialog = new Dialog(mContext,R.style.dialog);
		// With cancel disabled, closeDialog is the only way this class offers to close the dialog.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		initUI();
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_add_images);
		mSend_Text = (TextView) window.findViewById(R.id.sure_text);
		mMessage_Edit = (TextView) window.findViewById(R.id.message_edit);
		mMessage_Edit.setText(mNormal);
	}

	private void addEventListener() {
		mAlertDialog.setOnDismissListener(this);
		//发送
		mSend_Text.setOnClickListener(mOnListener);
	}
	
	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
