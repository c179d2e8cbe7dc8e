/*
 * Shows an upload progress dialog with a round progress bar and a line of text. The constructor
 * shows the dialog and binds the views. Callers then push progress values and message text, and
 * finally call closeDialog. After that the reference is cleared, so setOnCancelListener and
 * further closeDialog calls do nothing.
 */
package com.norrorix.mv.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.RoundProgressBar;

/***
 * 上传进度条
 */
public class UploadDialog {
	
	
	private RoundProgressBar mProgress_Bar;//进度条
	private AlertDialog mAlertDialog;
	private TextView mProgress_Text;
	
	public UploadDialog(Context context) {
		mAlertDialog = new AlertDialog.Builder(context).create();  
		// The back key cancels the dialog, but touches outside it do not.
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();  
        initUI();
	}
	
	
	private void initUI(){
		 Window window = mAlertDialog.getWindow();  
		 window.setContentView(R.layout.dialog_upload);
		 mProgress_Bar = (RoundProgressBar) window.findViewById(R.id.progress_bar);
		 // Progress is measured against 100, so setProgress(45) fills 45 of 100 steps.
		 mProgress_Bar.setMax(100);
		 mProgress_Text = (TextView) window.findViewById(R.id.progress_text);
	}


	/**
     * @param progress
     */
	public synchronized void setProgress(int progress) { 
		mProgress_Bar.setProgress(progress); 
     }
	
	/**
     * @param cancelListener
     */
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) { 
        // A cancel listener is attached only while the dialog is showing.
        if(mAlertDialog!=null&&mAlertDialog.isShowing()){
        	mAlertDialog.setOnCancelListener(cancelListener); 
        }
     }
	
    public void closeDialog(){
    	if (mAlertDialog != null && mAlertDialog.isShowing()){
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    }
    
    /**
     * @param resid
     * 设置提示文字
     */
    public void setMessage(int resid){
    	mProgress_Text.setText(resid);
    }
}
