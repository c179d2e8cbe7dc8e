/*
 * Shows a report dialog with five tappable rows, each toggling a check image and adding or
 * removing a code from an accumulated string. Each row's image visibility holds its selection
 * state, and mSB mirrors it as the row tokens from mArrs joined in the order they were ticked. The
 * positive and negative buttons run only the caller's listeners, and getEndData returns the
 * current selection with any spaces removed.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 举报用户
 *
 */
public class ReportDialog implements View.OnClickListener{

    /**
     * Holds the selected tokens in tick order rather than row order, with spaces wherever a token
     * was removed from the middle.
     */
    private StringBuffer mSB = new StringBuffer();
    /**
     * Row tokens, index 0 for layout1 through index 4 for layout5; each ends with a comma, so a
     * result such as "1,3," keeps a trailing comma.
     */
    private String[] mArrs = new String[]{"1,","2,","3,","4,","5,"};

    private Context mContext;

    private AlertDialog mAlertDialog;
    private TextView mTitle_Text;
    private LinearLayout mLayout1,mLayout2,mLayout3,mLayout4,mLayout5;
    private ImageView mImage1,mImage2,mImage3,mImage4,mImage5;
    private Button mSure_Btn,mCancel_Btn;

    public ReportDialog(Context context) {
        mContext = context;
        // Replaces the buffer created by the field initialiser, so each dialog starts with nothing
        // selected.
        mSB = new StringBuffer();
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_report_dialog);
        mTitle_Text = (TextView) mWindow.findViewById(R.id.title);
        mLayout1 = (LinearLayout) mWindow.findViewById(R.id.layout1);
        mLayout2 = (LinearLayout) mWindow.findViewById(R.id.layout2);
        mLayout3 = (LinearLayout) mWindow.findViewById(R.id.layout3);
        mLayout4 = (LinearLayout) mWindow.findViewById(R.id.layout4);
        mLayout5 = (LinearLayout) mWindow.findViewById(R.id.layout5);
        mImage1 = (ImageView) mWindow.findViewById(R.id.image1);
        mImage2 = (ImageView) mWindow.findViewById(R.id.image2);
        mImage3 = (ImageView) mWindow.findViewById(R.id.image3);
        mImage4 = (ImageView) mWindow.findViewById(R.id.image4);
        mImage5 = (ImageView) mWindow.findViewById(R.id.image5);
        // All check images start hidden, which onClick reads as "not selected".
        mImage1.setVisibility(View.INVISIBLE);
        mImage2.setVisibility(View.INVISIBLE);
        mImage3.setVisibility(View.INVISIBLE);
        mImage4.setVisibility(View.INVISIBLE);
        mImage5.setVisibility(View.INVISIBLE);
        mSure_Btn = (Button) mWindow.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) mWindow.findViewById(R.id.cancelbtn);
        addEventListener();
    }

    private void addEventListener(){
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mLayout5.setOnClickListener(this);
    }

    public void setTitle(int tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        mSure_Btn.setText(text);
        mSure_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mCancel_Btn.setText(text);
        mCancel_Btn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Unticking replaces the row's token with a space and then trims only the ends; for
        // example, ticking 1, 2, 3 gives "1,2,3,", and unticking 2 leaves "1, 3,".
        switch (v.getId()){
            case R.id.layout1:
                if (mImage1.getVisibility() == View.VISIBLE) {
                    // replaceAll treats the token as a regular expression; the digit-and-comma
                    // tokens have no special characters, so they match literally.
                    String sbs = mSB.toString().replaceAll(mArrs[0]," ");
                    // A new buffer is filled from the edited string because StringBuffer has no
                    // replace-all of its own.
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage1.setVisibility(View.INVISIBLE);
                }else {
                    // Appending at the end is what makes the buffer's order the order of taps.
                    mSB.append(mArrs[0]);
                    mImage1.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout2:
                if (mImage2.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[1]," ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage2.setVisibility(View.INVISIBLE);
                }else {
                    mSB.append(mArrs[1]);
                    mImage2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout3:
                if (mImage3.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[2]," ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage3.setVisibility(View.INVISIBLE);
                }else {
                    mSB.append(mArrs[2]);
                    mImage3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout4:
                if (mImage4.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[3]," ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage4.setVisibility(View.INVISIBLE);
                }else {
                    mSB.append(mArrs[3]);
                    mImage4.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout5:
                if (mImage5.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[4]," ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage5.setVisibility(View.INVISIBLE);
                }else {
                    mSB.append(mArrs[4]);
                    mImage5.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Strips the spaces left by unticking, so "1, 3," becomes "1,3,"; with nothing selected it
     * returns an empty string.
     */
    public String getEndData () {
        return mSB.toString().trim().replaceAll(" ","");
    }
}
