/*
 * Shows a dialog as soon as it is constructed and fills three edit fields from a MusicInfo. The
 * caller then sets the title and both button listeners, and reads the edited text back through the
 * three getters. The buttons do nothing until setPostButton or setNaveButton attaches a listener,
 * so closing the dialog is left to those listeners calling dismiss.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.MusicInfo;

/**
 * Description:diy背景音乐信息编辑对话框
 */

public class MusicEditDialog {
    private Context mContext;

    private AlertDialog mAlertDialog;

    private TextView mTitle_Text;

    private Button mSure_Btn;

    private Button mCancel_Btn;

    private EditText mSongName_Edit;

    private EditText mYcName_Edit;

    private EditText mFcName_Edit;

    public MusicEditDialog(Context mContext, MusicInfo mMusicInfo) {
        this.mContext = mContext;

        // The inflated view goes to the builder, but after show the window content is replaced
        // with a fresh copy of the same layout. Every view below is looked up from the window, so
        // they all belong to that second copy.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bmusic_info_item,null);
        mAlertDialog = new AlertDialog.Builder(mContext).setView(view).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_bmusic_info_item);
        mTitle_Text = window.findViewById(R.id.msgtitle);
        mSure_Btn = window.findViewById(R.id.okbtn);
        mCancel_Btn = window.findViewById(R.id.cancelbtn);
        mSongName_Edit = window.findViewById(R.id.musicname_edittext);
        mYcName_Edit = window.findViewById(R.id.singername_edittext);
        mFcName_Edit = window.findViewById(R.id.resinger_edittext);

        // songname and ycname must be non-null because contains is called on them. A value that
        // contains "<unknown>" anywhere, not only one equal to it, shows as an empty field.
        mSongName_Edit.setText(mMusicInfo.songname.contains("<unknown>") ? "" : mMusicInfo.songname);

        // The length is taken after trim, so the cursor lands at the very end only when the name
        // has no outer spaces; for "abc " it is 3, which puts the cursor before the trailing
        // space.
        int mLength = mSongName_Edit.getText().toString().trim().length();

        mSongName_Edit.setSelection(mLength);

        mYcName_Edit.setText(mMusicInfo.ycname.contains("<unknown>") ? "" : mMusicInfo.ycname);
        // fcname is copied as is, without the "<unknown>" check.
        mFcName_Edit.setText(mMusicInfo.fcname);
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing; the getters still read
     * the detached edit fields.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setTitle(int resid) {
        mTitle_Text.setText(resid);
        mTitle_Text.setTextSize(20f);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
    }

    public void setPostButton(int resid, View.OnClickListener lis) {
        mSure_Btn.setText(resid);
        mSure_Btn.setOnClickListener(lis);
    }

    public void setNaveButton(int resid, View.OnClickListener lis) {
        mCancel_Btn.setText(resid);
        mCancel_Btn.setOnClickListener(lis);
    }

    public String getSongName() {
        return mSongName_Edit.getText().toString();
    }

    public String getYcName() {
        return mYcName_Edit.getText().toString();
    }

    public String getFcName() {
        return mFcName_Edit.getText().toString();
    }
}
