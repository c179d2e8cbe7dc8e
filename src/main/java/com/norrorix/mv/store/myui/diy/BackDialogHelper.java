/*
 * Shows a confirm dialog: confirming dismisses it, finishes the given context as an Activity and
 * plays a right-slide exit animation, while cancelling only dismisses it.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.NormalDialog;

public class BackDialogHelper {

	//关闭DIY对话框
	public void showBackDialog(final Context mContext){
    	 // The context must be an Activity, because it is cast here and again in the confirm
    	 // handler.
    	 final NormalDialog dialog=new NormalDialog((Activity)mContext);	    	 
         dialog.setTitle(R.string.jm_prompt_tips_str);
         dialog.setMessage(R.string.jm_warn_message_str);
         dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
           @Override
           public void onClick(View v) {
          	 // The dialog is dismissed before the activity finishes, so it is closed before its
          	 // window goes away.
          	 dialog.dismiss();
          	 ((Activity)mContext).finish();
          	 ((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
           }
         });
         dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
         });
    }
}
