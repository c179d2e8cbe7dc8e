/*
 * Wraps an AlertDialog that shows a message with confirm and cancel labels; it is shown during
 * construction, and the setters fill views that are already visible. setMessage puts the text into
 * one of two views chosen by the type, so setWhichType must come before setMessage to take effect.
 */
package com.norrorix.mv.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;

public class NormalDialog {

    private AlertDialog mAlertDialog;
    /**
     * 1 selects the plain message view; any other value selects the permission text view.
     */
    private int mWhichType = 1;

    private TextView mMsg_text;
    private TextView mVoice_Permission_Text;
    private TextView mSure_Text;
    private TextView mCancel_Text;

    public NormalDialog(Context _context) {
        this.mAlertDialog = new AlertDialog.Builder(_context).create();
        // Shown before the content view is set, because AlertDialog installs its own layout on
        // first show.
        this.mAlertDialog.show();
        initUI();
    }

    private void initUI() {
        Window window = this.mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_normal);
        this.mMsg_text = (TextView) window.findViewById(R.id.msg_text);
        this.mVoice_Permission_Text = (TextView) window.findViewById(R.id.voice_permission_text);
        this.mSure_Text = (TextView) window.findViewById(R.id.sure_text);
        this.mCancel_Text = (TextView) window.findViewById(R.id.cancel_text);
    }

    public void setWhichType(int mWhichType) {
        this.mWhichType = mWhichType;
    }

    /**
     * Example: after setWhichType(2), the text goes to mVoice_Permission_Text and mMsg_text is
     * hidden.
     */
    public void setMessage(int _ResId) {
        if (mWhichType == 1) {
            this.mMsg_text.setVisibility(View.VISIBLE);
            this.mVoice_Permission_Text.setVisibility(View.GONE);
            this.mMsg_text.setText(_ResId);
        } else {
            this.mMsg_text.setVisibility(View.GONE);
            this.mVoice_Permission_Text.setVisibility(View.VISIBLE);
            this.mVoice_Permission_Text.setText(_ResId);
        }


    }

    public void setMessage(String _Message) {
        if (mWhichType == 1) {
            this.mMsg_text.setVisibility(View.VISIBLE);
            this.mVoice_Permission_Text.setVisibility(View.GONE);
            this.mMsg_text.setText(_Message);
        } else {
            this.mMsg_text.setVisibility(View.GONE);
            this.mVoice_Permission_Text.setVisibility(View.VISIBLE);
            this.mVoice_Permission_Text.setText(_Message);
        }
    }

    /**
     * Replaces any earlier listener; a click does not dismiss the dialog, so the listener must
     * call closeDialog if it should close.
     */
    public void setPositiveButton(int _ResId, View.OnClickListener listener) {
        this.mSure_Text.setText(_ResId);
        this.mSure_Text.setOnClickListener(listener);
    }

    public void setNegativeButton(int _ResId, View.OnClickListener listener) {
        this.mCancel_Text.setText(_ResId);
        this.mCancel_Text.setOnClickListener(listener);
    }

    /**
     * Nulls the dialog, so setCanceledOnTouchOutside must not be called after this.
     */
    public void closeDialog() {
        if (this.mAlertDialog != null && this.mAlertDialog.isShowing()) {
            this.mAlertDialog.dismiss();
            this.mAlertDialog = null;
        }
    }

    public void setCanceledOnTouchOutside(boolean _Flag) {
        this.mAlertDialog.setCanceledOnTouchOutside(_Flag);
    }
}
