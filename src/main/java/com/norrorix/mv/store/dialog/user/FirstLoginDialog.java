/*
 * Shows a modal notice that the Back key and outside taps cannot cancel. Its checkbox row flips
 * mHasNext and swaps the checkbox image. Its confirm button saves mHasNext as a boolean preference
 * under "mIsNeedNotify_mv" and then dismisses the dialog. Taps that Util.isFastDoubleClick rejects
 * are dropped.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;

public class FirstLoginDialog implements View.OnClickListener {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private TextView mSure_Btn;
	
	private LinearLayout mChoose_View;
	private ImageView mChoose_Img;

	
	/**
	 * Starts true with the unchecked image, so the saved value stays true unless the user ticks
	 * the box; one tap stores false, a second tap stores true again.
	 */
	private boolean mHasNext = true;
	
	public FirstLoginDialog(Context context){
		this.mAlertDialog = new AlertDialog.Builder(context).create();
		this.mAlertDialog.setCancelable(false);				 //设置是否可以通过点击Back键取消
		this.mAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog 
		// The dialog is shown before initUI sets its content view, because showing an AlertDialog
		// installs its own layout and would replace a view set earlier.
		this.mAlertDialog.show();
		
		this.mContext = context; 
		
		initUI();
		addEventListener();
	}
	
	private void initUI(){
		Window window = this.mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_first_login);
		
		mSure_Btn = (TextView) window.findViewById(R.id.sure_btn);
		mChoose_View = (LinearLayout) window.findViewById(R.id.choose_view);
		mChoose_Img = (ImageView) window.findViewById(R.id.choose_img);
	}
	
	private void addEventListener(){
		mChoose_View.setOnClickListener(this);
		mSure_Btn.setOnClickListener(this);
	}
	
	public void closeDialog(){
		// The preference is written before the dismiss check, so it is saved on every call, even
		// when the dialog is already gone.
		SharedPreferenceUtil.getIntance().insertBooleanData(mContext, "mIsNeedNotify_mv", mHasNext);
		if(this.mAlertDialog != null && this.mAlertDialog.isShowing()){
			this.mAlertDialog.dismiss();
			this.mAlertDialog = null;
		}
	}
	
	private void chooseAction(){
		// The flag is flipped first, and the image then matches the new value: false shows the
		// green tick and true shows the empty box.
		mHasNext = !mHasNext;
		if(mHasNext){
			mChoose_Img.setBackgroundResource(R.mipmap.ic_check_no);
		}else{
			mChoose_Img.setBackgroundResource(R.mipmap.ic_true_green);
		}
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.choose_view:
			chooseAction();
			break;
		case R.id.sure_btn:
			closeDialog();
			break;
		default:
			break;
		}
		
	}
	
}
