/*
 * Builds and shows a preview dialog in its constructor that can be cancelled with the back key or
 * a touch outside. Setters then fill in the title and message, label four action buttons and
 * attach the caller's listeners to them. The dialog handles only two of its own clicks: the tip
 * layout, which it hides, and the close button, which dismisses it. The bottom view is registered
 * as well, but no case acts on it. The constructor flag decides whether the tip layout starts out
 * visible.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

/**
 * Description:预览对话框
 */

public class PreviewDialog implements View.OnClickListener {

    private LinearLayout buttonlayout;

    private Context mContext;

    private AlertDialog mAlertDialog;

    private TextView mTitle_Text;

    private TextView mMessage_Text;

    private Button mBG_Btn;

    private Button bgokbtn;

    private Button bgcancelbtn;

    private Button bgeditbtn;

    private LinearLayout bgbuttonlayout;

    private LinearLayout bottom_view;

    private LinearLayout mTip_View;

    private Button mClose_Btn;

    public PreviewDialog(Context context, boolean isEestival) {
        this.mContext = context;
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // The content is set after show because showing an AlertDialog installs its own layout
        // into the window. Setting the layout afterwards makes the custom one the layout that is
        // displayed.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_dialog_preview);
        mTitle_Text = window.findViewById(R.id.title);
        mMessage_Text = window.findViewById(R.id.message);
        mBG_Btn = window.findViewById(R.id.bgbtn);
        bgokbtn = window.findViewById(R.id.bgokbtn);
        bgcancelbtn = window.findViewById(R.id.bgcancelbtn);
        bgeditbtn = window.findViewById(R.id.bgeditbtn);
        bgbuttonlayout = window.findViewById(R.id.bgbuttonlayout);
        bottom_view = window.findViewById(R.id.bottom_view);
        mTip_View = window.findViewById(R.id.tiplayout);
        // When isEestival is true the tip layout shows; tapping it later hides it through onClick.
        mTip_View.setVisibility(isEestival ? View.VISIBLE : View.GONE);
        mClose_Btn = window.findViewById(R.id.close_btn);
        addEventListener();
    }

    private void addEventListener() {
        mTip_View.setOnClickListener(this);
        mClose_Btn.setOnClickListener(this);
        // Taps on bottom_view reach onClick but fall to the default branch and change nothing.
        bottom_view.setOnClickListener(this);
    }

    public void setTitle(int resid) {
        mTitle_Text.setText(resid);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20f);
    }
    public void setTitle(String tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20f);
    }
    public void setMessage(int resid) {
        mMessage_Text.setText(resid);
        mMessage_Text.setTextSize(16f);
        mMessage_Text.setTextColor(mContext.getResources().getColor(R.color.colorgray));
    }

    /**
     * The field is set to null after dismissing, so repeat calls, including one from the close
     * button, do nothing; the setters keep working on the detached views.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * This button, and the other three set below, gets the caller's listener directly. The fast
     * double click check in onClick therefore does not apply to any of them.
     */
    public void setPreviewButton(int resid, View.OnClickListener lis) {
        bgokbtn.setText(resid);
        bgokbtn.setOnClickListener(lis);
    }

    public void setVideoButton(int resid, View.OnClickListener lis) {
        bgcancelbtn.setText(resid);
        bgcancelbtn.setOnClickListener(lis);
    }
    // 设置背景按钮
    public void setBGButton(int resid, View.OnClickListener lis) {
        mBG_Btn.setText(resid);
        mBG_Btn.setOnClickListener(lis);
    }

    public void setEditTextButton(int resid, View.OnClickListener lis) {
        bgeditbtn.setText(resid);
        bgeditbtn.setOnClickListener(lis);
    }

    @Override
    public void onClick(View view) {
        // A click that Util.isFastDoubleClick flags as a fast double click is dropped before any branch
        // runs.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // GONE removes the tip layout from the layout as well, so it no longer takes up space.
            case R.id.tiplayout:
                mTip_View.setVisibility(View.GONE);
                break;
            case R.id.close_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

}
