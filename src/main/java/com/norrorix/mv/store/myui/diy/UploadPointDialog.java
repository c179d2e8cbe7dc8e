/*
 * Shows a dialog whose check image toggles the stored "uploadPoint" flag through DiyData, and
 * whose head layout and bottom image close it. The constructor sets the cancel rules and calls
 * init() only when the context is non-null. Each step catches its own exceptions, so a failed
 * setup raises nothing to the caller.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;

public class UploadPointDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private ImageView checkImageView,bottomImageView;
	private LinearLayout headLayout;
	public UploadPointDialog(Context context) {
		super(context,R.style.pointdialog);
		if (context!=null) {
			try {
				this.context = context;
				setCancelable(true);
				// The back button closes the dialog, but touches outside it do not.
				setCanceledOnTouchOutside(false);
				init();
			} catch (Exception e) {
			}
			
		}
	}

	private void init() {
		try {
			if (context!=null) {
				setContentView(R.layout.layout_uploadpoint_dialog);
				headLayout = (LinearLayout)findViewById(R.id.headlayout);
				headLayout.setOnClickListener(this);
				checkImageView = (ImageView)findViewById(R.id.checkImageView);
				checkImageView.setOnClickListener(this);
				bottomImageView = (ImageView)findViewById(R.id.bottomImageView);
				bottomImageView.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	
	}
	
	public void dialogDisMiss(){
		try {
			if (context!=null) {
				if(this.isShowing()){
					this.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick() flags are dropped before any case runs, so a quick
		// second tap cannot toggle the flag straight back.
		if(Util.isFastDoubleClick()) {return;}
		switch (v.getId()) {
		case R.id.headlayout:
			dialogDisMiss();
			break;
		case R.id.checkImageView:
			boolean flag = DiyData.getIntance().getBoolean(context, "uploadPoint", false);
			// A stored true switches to the normal image and saves false. A stored false, or a
			// missing value, switches to the checked image and saves true.
			if(flag){
				checkImageView.setBackgroundResource(R.drawable.upload_check_normal);
				DiyData.getIntance().insertBooleanData(context, "uploadPoint", false);
			}
			else{
				checkImageView.setBackgroundResource(R.drawable.upload_check_checked);
				DiyData.getIntance().insertBooleanData(context, "uploadPoint", true);
			}
			break;
		case R.id.bottomImageView:
			dialogDisMiss();
			break;
		default:
			break;
		}
		
	}
}
