/*
 * Shows a dialog with three add buttons (picture, picture with text, text) that all report to one
 * caller-supplied click listener, plus a message area made of two alternative text views. The
 * constructor shows the dialog before it inflates the layout and wires the buttons, so the views
 * exist only once it returns. setWhichType only stores the mode. The next setMessage call reads it
 * to decide which text view is visible and filled, so setWhichType must be called first to take
 * effect.
 */
package com.norrorix.mv.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 制作设置，添加图片，图文，文字
 */
public class DiyGroupMainDialog {

	/**添加图片，添加图文，添加文字按钮*/
	private Button mAdd_Picture_Btn, mAdd_PictText_btn, mAdd_Text_Btn;

	/**对话框*/
	private AlertDialog mAlertDialog;

	/**监听器*/
	private android.view.View.OnClickListener mListener;

	/**
	 * 1 selects the plain message view. Any other value selects the voice-permission view.
	 */
	private int mWhichType = 1;

	/**提示文字*/
	private TextView mMsg_text, mVoice_Permission_Text;

	public DiyGroupMainDialog(Context context, android.view.View.OnClickListener listener){
		mListener = listener;
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		initUI();
		addEventListener();
	}

	private void initUI(){
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_group_main);
		mMsg_text = (TextView) window.findViewById(R.id.msg_text);
		mVoice_Permission_Text = (TextView) window.findViewById(R.id.voice_permission_text);
		mAdd_Picture_Btn = (Button) window.findViewById(R.id.add_picture_btn);
		mAdd_PictText_btn = (Button) window.findViewById(R.id.add_picttext_btn);
		mAdd_Text_Btn = (Button) window.findViewById(R.id.add_text_btn);
	}

	private void addEventListener(){
		mAdd_Picture_Btn.setOnClickListener(mListener);
		mAdd_PictText_btn.setOnClickListener(mListener);
		mAdd_Text_Btn.setOnClickListener(mListener);
	}

	/**
	 * 选择提示文字的显示方式
	 * @param whichType  1 显示普通提示，其他值显示声音权限提示
	 */
	public void setWhichType(int whichType){
		mWhichType = whichType;
	}

	/**
	 * @param resid
	 * 设置提示文字
	 */
	public void setMessage(int resid){
		// Exactly one of the two text views is visible after this call. The other is hidden with
		// GONE, so it takes no space.
		if (mWhichType ==1 ){
			mMsg_text.setVisibility(View.VISIBLE);
			mVoice_Permission_Text.setVisibility(View.GONE);
			mMsg_text.setText(resid);
		}else {
			mMsg_text.setVisibility(View.GONE);
			mVoice_Permission_Text.setVisibility(View.VISIBLE);
			mVoice_Permission_Text.setText(resid);
		}
	}

	/**
	 * @param tt
	 * 设置提示文字
	 */
	public void setMessage(String tt){
		if (mWhichType == 1){
			mMsg_text.setVisibility(View.VISIBLE);
			mVoice_Permission_Text.setVisibility(View.GONE);
			mMsg_text.setText(tt);
		}else {
			mMsg_text.setVisibility(View.GONE);
			mVoice_Permission_Text.setVisibility(View.VISIBLE);
			mVoice_Permission_Text.setText(tt);
		}
	}

	/**
	 * The reference is cleared after dismissing, so a second call does nothing.
	 */
	public void closeDialog(){
		if (mAlertDialog != null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
}
