/*
 * Shows, on construction, a dialog that turns an amount typed in the cash field into a coin amount
 * and a ratio label. The constructor builds, shows and binds every view, so the button setters and
 * dismiss act on those views and do nothing when the context was null. TextWatcherImpl
 * recalculates on each edit and shares the radio field with the rest of the class.
 */
package com.norrorix.mv.store.myui.advert;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;

import java.text.DecimalFormat;

public class AdverDialog {
	private int radio = 25;
	private Context context;
	private AlertDialog dialog;
	/**
	 * The "#" pattern prints no fraction digits, so converted amounts show as whole numbers.
	 */
	private DecimalFormat df = new DecimalFormat("#");
	private EditText cashEditText,magicCoinEditText;
	private TextView balCountTextView,ratioTextView,okTextView,cancelTextView;
	public AdverDialog(Context context){
		try {
			if (context!=null) {
				this.context = context;
				dialog = new AlertDialog.Builder(context).setView(LayoutInflater.from(context).inflate(R.layout.layout_adverrevenue, null)).create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				Window window = dialog.getWindow();
				// The content is set again after show(), and the lookups below go through this
				// window, so they find the views of this second inflation.
				window.setContentView(R.layout.layout_adverrevenue);
				balCountTextView = (TextView) window.findViewById(R.id.balCountTextView);
				cashEditText = (EditText) window.findViewById(R.id.cashEditText);
				cashEditText.addTextChangedListener(new TextWatcherImpl());
				magicCoinEditText = (EditText) window.findViewById(R.id.magicCoinEditText);
				ratioTextView = (TextView) window.findViewById(R.id.ratioTextView);
				okTextView = (TextView) window.findViewById(R.id.okTextView);
				cancelTextView = (TextView) window.findViewById(R.id.cancelTextView);
			}
		} catch (Exception e) {
		}
		
	}
	
	public void setPositiveButton(View.OnClickListener listener){
		try {
			if (context!=null) {
				okTextView.setOnClickListener(listener);
			}
		} catch (Exception e) {
		}
		
	}
	
	public void setNegativeButton(View.OnClickListener listener){
		try {
			if (context!=null) {
				cancelTextView.setOnClickListener(listener);
			}
		} catch (Exception e) {
		}
		
	}
	
	public void dismiss(){
		try {
			if (context!=null&&dialog!=null) {
				dialog.dismiss();
				// Clearing dialog makes any later dismiss call skip its body.
				dialog = null;
			}
		} catch (Exception e) {
		}
		
	}
	
	
	public class TextWatcherImpl implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			String string = s.toString();
			if(string!=null&&string.length()!=0){
				double editNum = Double.valueOf(string);
				// Amounts above 100 use 30 and all others use 25. For example, 150 gives 150/30 =
				// 5, shown as "5", and 80 gives 80/25 = 3.2, shown as "3". Exactly 100 stays at 25
				// and gives 4.
				radio = (editNum > 100) ? 30 : 25;
				ratioTextView.setText(radio + ":1");
				magicCoinEditText.setText("" + df.format(editNum / radio));
			}else{
				magicCoinEditText.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
	}
}
