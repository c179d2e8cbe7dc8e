/*
 * Popup with three text items (automatic, manual and stop) whose click listeners the caller
 * supplies through the setters. It inflates its layout, looks up the items, and uses an alpha
 * animation when it shows and hides.
 */
package com.norrorix.mv.store.view.adver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.BasePopupWindow;

@SuppressLint("ViewConstructor")
public class AdverPopupWindow extends BasePopupWindow {
	private TextView automaticTextView , manualTextView , stopTextView;

	public AdverPopupWindow(Context mContext, int customWidth, int customHeight) {
		super(LayoutInflater.from(mContext).inflate(
				R.layout.adver_popupwindow_item, null), customWidth,
				customHeight);
		// The setters use these fields, so the lookup must finish before any setter is called.
		initViews();
		this.setAnimationStyle(R.style.Popup_Animation_Alpha);
	}

	@Override
	public void initViews() {
		automaticTextView=(TextView) findViewById(R.id.automaticTextView);
		manualTextView=(TextView) findViewById(R.id.manualTextView);
		stopTextView=(TextView) findViewById(R.id.stopTextView);
	}

	@Override
	public void initEvents() {
		
	}
	
	public void setAutomaticButton(View.OnClickListener automaticClickListener){
		automaticTextView.setOnClickListener(automaticClickListener);
	}
	
	public void setManualButton(View.OnClickListener manualClickListener){
		manualTextView.setOnClickListener(manualClickListener);
	}
	
	public void setStopButton(View.OnClickListener stopClickListener){
		stopTextView.setOnClickListener(stopClickListener);
	}

	
/**
 * Simply dismisses the popup.
 */
public void cancel() {
		
		dismiss();
	}

}
