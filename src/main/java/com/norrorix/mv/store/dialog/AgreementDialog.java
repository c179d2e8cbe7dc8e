/*
 * Shows a non-cancelable, fixed-size agreement prompt as soon as it is constructed. The cancel and
 * confirm labels close it and then report to the caller's listener, while the agreement and policy
 * labels each open a WebDialog on top. The AlertDialog is held in a static field, so closeDialog
 * on any instance acts on the most recently shown prompt.
 */
package com.norrorix.mv.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

public class AgreementDialog {

    private String TAG = "trh" + this.getClass().getSimpleName();
    /**
     * This field is static, so only one dialog is kept at a time. It is nulled on close, and a new
     * instance that finds it showing dismisses it and shows a new one with its own context,
     * content and listeners.
     */
    private static AlertDialog mAlertDialog = null;
    private Context mContext;

    private OnClickListener onClickListener;
    private TextView mC_tv_cancel;
    private TextView mC_tv_confirm;
    private TextView mC_tv_agreement;
    private TextView mC_tv_policy;

    private TextView mTv_context;

    /**
     * Each callback runs only after the dialog has already been closed.
     */
    public interface OnClickListener {
        /**
         * 确定按钮回调
         */
        void onConfirmListener();

        void onCancelListener();

    }

    public AgreementDialog(Context _context, OnClickListener _onClickListener) {
        this.onClickListener = _onClickListener;
        mContext = _context;
        // Locking on the class object serializes constructors, so the shared static dialog is
        // replaced by one thread at a time.
        synchronized (AgreementDialog.class) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                try {
                    mAlertDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window of the old Activity is already gone.
                }
            }
            // AlertDialog installs its own layout when first shown, so show runs before initUI
            // sets the custom content view.
            mAlertDialog = new AlertDialog.Builder(_context).create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
            initUI();
        }
    }

    private void bindViews(Window window) {
        mTv_context = (TextView) window.findViewById(R.id.tv_context);
        mC_tv_agreement = (TextView) window.findViewById(R.id.c_tv_agreement);
        mC_tv_policy = (TextView) window.findViewById(R.id.c_tv_policy);
        mC_tv_cancel = (TextView) window.findViewById(R.id.c_tv_cancel);
        mC_tv_confirm = (TextView) window.findViewById(R.id.c_tv_confirm);
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_agreement);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Fixed size of 327 by 225 dp, converted to pixels for the current screen by Util.dip2px.
        p.height = Util.dip2px(mContext, 225);
        p.width = Util.dip2px(mContext, 327);
        window.setAttributes(p);     //设置生效
        // A transparent window background lets the layout's own background form the visible edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bindViews(window);
        addEventListener();
    }

    private void addEventListener() {

        mC_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the static field is already null when the callback runs, so
                // an AgreementDialog created in the callback finds nothing to dismiss.
                closeDialog();
                onClickListener.onCancelListener();
            }
        });

        mC_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                onClickListener.onConfirmListener();
            }
        });

        mC_tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebDialog constructor shows itself; the agreement prompt stays open
                // underneath it.
                WebDialog webDialog = new WebDialog(mContext, "http://docs.example/tip/service.html");
            }
        });

        mC_tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog webDialog = new WebDialog(mContext, "http://docs.example/tip/privacypolicy.html");
            }
        });
    }

    /**
     * Works on the static dialog, which may belong to a newer instance; the field is nulled only
     * when it was showing.
     */
    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

}
