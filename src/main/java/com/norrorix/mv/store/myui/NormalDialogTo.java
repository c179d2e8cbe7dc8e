/*
 * Builds and immediately shows a single-button AlertDialog with a custom layout holding a title, a
 * message and one cancel button, which callers set up through the setters. It cannot be closed by
 * touching outside, but the back key still cancels it. Nothing here closes it on a button tap, so
 * the listener passed to setNegativeButton must call dismiss.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 单个按钮的对话框
 */
public class NormalDialogTo {

    private Context mContext;

    private AlertDialog mAlertDialog;
    private TextView mTitle_Text,mMessage_Text;
    private Button mCancle_Btn;

    public NormalDialogTo(Context context) {
        // With a null context no dialog is built and every field stays null; dismiss and
        // setCancelable then do nothing, while the text and button setters would throw a
        // NullPointerException.
        if (context != null) {
            mContext = context;
            mAlertDialog = new AlertDialog.Builder(mContext).create();
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            window.setContentView(R.layout.layout_1_normal_dialog);
            mTitle_Text = (TextView) window.findViewById(R.id.title);
            mMessage_Text = (TextView) window.findViewById(R.id.message);
            mCancle_Btn = (Button) window.findViewById(R.id.cancelbtn);
        }
    }

    public void setTitle(int tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }

    public void setTitle(String tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }

    public void setMessage(String mMessage) {
        mMessage_Text.setText(mMessage);
        mMessage_Text.setTextSize(16);
        mMessage_Text.setTextColor(mContext.getResources().getColor(R.color.colorgray));
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and dropped; if it was already closed another way,
        // such as the back key, the reference is kept.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mCancle_Btn.setText(text);
        mCancle_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mCancle_Btn.setText(text);
        mCancle_Btn.setOnClickListener(listener);
    }

    /**
     * Has no effect once the dialog is dismissed or no longer showing.
     */
    public void setCancelable(boolean flag) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(flag);
        }
    }
}
