/*
 * Shows a modal loading dialog with an animated image and optional text, but only when given a
 * live Activity. closeDialog stops the animation and dismisses the dialog, and setCancelable and
 * setOnCancelListener act only while a dialog exists.
 */
package com.norrorix.mv.store.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;

public class WaitDialog {

    private AnimationDrawable mAnimationDrawable;
    private AlertDialog mAlertDialog;
    private TextView mMsg_Text;

    public WaitDialog(Context _context) {
        // The cast requires an Activity context. A null or finishing context creates no dialog, so
        // mMsg_Text stays null and the setMessage methods would throw.
        if (_context != null && !((Activity) _context).isFinishing()) {
            this.mAlertDialog = new AlertDialog.Builder(_context).create();
            this.mAlertDialog.show();
            initUI();
        }
    }

    private void initUI() {
        Window oWindow = this.mAlertDialog.getWindow();
        oWindow.setContentView(R.layout.dialog_wait);
        // Called after show, because setCancelable only acts on a showing dialog.
        this.setCancelable(false);
        this.mMsg_Text = (TextView) oWindow.findViewById(R.id.msg_text);
        ImageView oImageView = (ImageView) oWindow.findViewById(R.id.load_img);
        // The image's drawable must be an AnimationDrawable from the layout; it is started here if
        // it is not already running.
        this.mAnimationDrawable = (AnimationDrawable) oImageView.getDrawable();
        if (!this.mAnimationDrawable.isRunning()) {
            this.mAnimationDrawable.start();
        }
    }

    public void setMessage(int _ResId) {
        this.mMsg_Text.setText(_ResId);
    }

    public void setMessage(String _Msg) {
        this.mMsg_Text.setText(_Msg);
    }

    public void closeDialog() {
        // Dismissal sits inside the animation check, so the dialog is dismissed only when the
        // animation is still running.
        if (this.mAnimationDrawable != null && this.mAnimationDrawable.isRunning()) {
            this.mAnimationDrawable.stop();
            if (this.mAlertDialog != null && this.mAlertDialog.isShowing()) {
                this.mAlertDialog.dismiss();
                this.mAlertDialog = null;
            }
        }
    }

    /**
     * Sets both Back cancellation and outside-touch cancellation to the same flag; this has no
     * effect before show or after close.
     */
    public void setCancelable(boolean _Flag) {
        if (this.mAlertDialog != null && this.mAlertDialog.isShowing()) {
            this.mAlertDialog.setCancelable(_Flag);
            this.mAlertDialog.setCanceledOnTouchOutside(_Flag);
        }
    }

    public void setTextViewVisibility(int _Visibility) {
        this.mMsg_Text.setVisibility(_Visibility);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (this.mAlertDialog != null) {
            this.mAlertDialog.setOnCancelListener(listener);
        }
    }
}
