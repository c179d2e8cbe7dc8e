/*
 * Builds and immediately shows a custom two-button AlertDialog, then lets callers fill in the
 * title, message, button texts and listeners through the setters. Only the close button is wired
 * to this class: a tap dismisses the dialog unless Util.isFastDoubleClick flags it. The positive,
 * negative and background buttons act only through the listeners the caller passes in. A BGPHOTO
 * flag stored through FileStorageXML decides whether the background button is shown, and reading
 * it true resets it to false. So only the first dialog built after the flag is set shows that
 * button.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

/**
 * 两个按钮的对话框
 */
public class NormalDialog implements View.OnClickListener{

    private Context mContext;

    private AlertDialog mAlertDialog;
    private TextView mTitle_Text,mMessage_Text;
    private Button mSure_Btn,mCancel_Btn,mClose_Btn,mBgphoto;

    public NormalDialog(Context context) {
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // show() runs before setContentView, so the custom layout goes into the already created
        // window, and every view field looked up below depends on that layout.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_2_normal_dialog);
        mTitle_Text = (TextView) window.findViewById(R.id.title);
        mMessage_Text = (TextView) window.findViewById(R.id.message);
        mSure_Btn = (Button) window.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) window.findViewById(R.id.cancelbtn);
        mClose_Btn = (Button) window.findViewById(R.id.close_btn);
        mBgphoto = (Button) window.findViewById(R.id.bgbtn);
        // The flag is read with a default of false and at once written back as false, so a true
        // value shows the background button on this one dialog only; otherwise the button keeps
        // the visibility the layout gives it.
        if (FileStorageXML.readXmlFile(mContext,"BGPHOTO","istrue",false)) {
            FileStorageXML.saveXmlFile(mContext,"BGPHOTO","istrue",false);
            mBgphoto.setVisibility(View.VISIBLE);
        }
        addEventListener();
    }

    /**
     * Only the close button is registered here; the other buttons get their listeners from the
     * setter methods.
     */
    private void addEventListener(){
        mClose_Btn.setOnClickListener(this);
    }

    public void setTitle(int resid) {
        mTitle_Text.setText(resid);
        // Each title setter also applies the diytitle colour and a size of 20, which
        // TextView.setTextSize takes as scaled sp units.
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }
    public void setTitle(String title) {
        mTitle_Text.setText(title);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }
    public void setMessage (String mm) {
        // Both message overloads style the text the same way: size 16 in the colorgray colour.
        mMessage_Text.setText(mm);
        mMessage_Text.setTextSize(16);
        mMessage_Text.setTextColor(mContext.getResources().getColor(R.color.colorgray));
    }

    public void setMessage (int resid) {
        mMessage_Text.setText(resid);
        mMessage_Text.setTextSize(16);
        mMessage_Text.setTextColor(mContext.getResources().getColor(R.color.colorgray));
    }

    /**
     * Clearing the reference makes repeated calls do nothing; setCanceledOnTouchOutside
     * dereferences it, so call that before dismissing.
     */
    public void dismiss () {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }


    /**
     * The listener replaces any earlier one and nothing here closes the dialog, so the listener
     * must call dismiss if the tap should close it.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        mSure_Btn.setText(text);
        mSure_Btn.setOnClickListener(listener);
    }


    public void setPositiveButton(int text, View.OnClickListener listener) {
        mSure_Btn.setText(text);
        mSure_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mCancel_Btn.setText(text);
        mCancel_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mCancel_Btn.setText(text);
        mCancel_Btn.setOnClickListener(listener);
    }

    /**
     * The background button stays hidden unless the BGPHOTO flag was set when this dialog was
     * built, so this listener may never fire.
     */
    public void setBGButton(int text, View.OnClickListener listener) {
        mBgphoto.setText(text);
        mBgphoto.setOnClickListener(listener);
    }

    public void setBGButton(String text, View.OnClickListener listener) {
        mBgphoto.setText(text);
        mBgphoto.setOnClickListener(listener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mAlertDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * GONE removes the close button from the layout space rather than only hiding it.
     */
    public void setCloseBtnShow (boolean type) {
        mClose_Btn.setVisibility(type ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as fast double clicks are ignored.
        if (!Util.isFastDoubleClick()) {
            // Only the close button is matched, as it is the only view given this listener.
            switch (v.getId()) {
                case R.id.close_btn:
                    dismiss();
                    break;
            }
        }
    }
}
