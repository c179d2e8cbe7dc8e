/*
 * Shows a message in a styled dialog near the bottom of the screen and closes it after mMaxTime
 * milliseconds through a Handler post. A touch outside, Back or closeDialog can close it sooner.
 */
package com.norrorix.mv.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

public class ToastDialog extends Dialog {

    private TextView mMsg_Text;
    /**
     * Auto-close delay in milliseconds; 3000 is three seconds.
     */
    private int mMaxTime = 3000;
    /**
     * Bound to the looper of the thread that builds the dialog, so mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private int mScreenWidth;
    private int mTop;

    public Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            closeDialog();
        }
    };

    public ToastDialog(Context _context) {
        super(_context, R.style.jmDialog);
        this.setContentView(R.layout.dialog_toast);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        mScreenWidth = _context.getResources().getDisplayMetrics().widthPixels;
        mTop = Util.getStatusHeight(_context);
    }


    public void showDialog(String _Error_String) {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        //设置参数
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // With bottom gravity, y is measured up from the bottom edge, so the toast sits one
        // status-bar height above the bottom.
        params.y = mTop;
        params.width = mScreenWidth;
        this.mMsg_Text = (TextView) findViewById(R.id.msg_text);
        this.mMsg_Text.setText(_Error_String);
        this.show();
        // Each call posts another timeout; removeCallbacks in closeDialog cancels every pending
        // post of mRunnable.
        mHandler.postDelayed(mRunnable, mMaxTime);
    }

    public void closeDialog() {
        if (this.isShowing()) {
            // Cancels the pending timeout; if the dialog was dismissed by touch instead, the later
            // run finds it not showing and does nothing.
            mHandler.removeCallbacks(mRunnable);
            this.dismiss();
        }
    }

}
