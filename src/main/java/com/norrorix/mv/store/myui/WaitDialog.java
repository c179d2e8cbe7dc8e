/*
 * Shows a loading AlertDialog with a custom layout whose image plays a frame animation under an
 * optional message. By default it cannot be cancelled by the back key or an outside touch;
 * setCancelable and setOnCancelListener change that. dismiss closes the dialog only while the
 * animation is still running.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 加载等待对话框
 */

public class WaitDialog {

    private AlertDialog mAlertDialog;
    private TextView mMsg_Text;
    private AnimationDrawable mAnimationDrawable;

    public WaitDialog (Context context) {
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_waitdialog);
        // Called after show() because setCancelable below acts only while the dialog is showing.
        setCancelable(false);
        mMsg_Text = (TextView) mWindow.findViewById(R.id.id_tv_loadingmsg);
        ImageView mWaitView = (ImageView) mWindow.findViewById(R.id.loadImage);
        // The loadImage drawable in the layout must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) mWaitView.getDrawable();
        mAnimationDrawable.start();
    }

    public void setMessage(int text) {
        mMsg_Text.setText(text);
    }

    public void setMessage(String text) {
        mMsg_Text.setText(text);
    }

    public void dismiss () {
        // The dialog is closed only inside this check, so after a first call stops the animation,
        // later calls return without touching the dialog.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
            if(mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    /**
     * One flag controls both back-key cancelling and outside-touch cancelling.
     */
    public void setCancelable(boolean flag) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(flag);
            mAlertDialog.setCanceledOnTouchOutside(flag);
        }
    }

    /**
     * The listener fires only on a cancel allowed by setCancelable; dismiss() does not trigger it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (mAlertDialog != null) {
            mAlertDialog.setOnCancelListener(listener);
        }
    }
}
