/*
 * Shows a plain, cancellable dialog whose one invite view forwards its clicks to the caller's
 * listener. The dialog never dismisses itself on that click, so the caller must call closeDialog.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;

//去邀请弹框
public class GotoInviteDialog {
	
	private TextView mInvite_View;
	
	private AlertDialog mAlertDialog;
	private View.OnClickListener mListener;
	
	public GotoInviteDialog(Context context,View.OnClickListener listener){
		
		this.mAlertDialog = new AlertDialog.Builder(context).create();
		this.mAlertDialog.show();
		this.mListener = listener;
		
		initUI();
	}
	
	private void initUI(){
		Window window = this.mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_goto_invite);
		
		this.mInvite_View = (TextView) window.findViewById(R.id.invites_view);
		
		// mListener is assigned in the constructor before initUI runs, so the view receives the
		// caller's listener rather than null.
		this.mInvite_View.setOnClickListener(mListener);
		
	}

	
	public void closeDialog(){
		if(this.mAlertDialog != null && this.mAlertDialog.isShowing()){
			this.mAlertDialog.dismiss();
			this.mAlertDialog = null;
		}
	}
	
	

}
