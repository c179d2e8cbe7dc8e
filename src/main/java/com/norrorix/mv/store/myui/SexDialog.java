/*
 * Shows a cancelable dialog that lists "男" and "女" through SpAdapter, which gets the dialog and
 * the target TextView. The dialog opens in the constructor; setTitle styles its title and dismiss
 * closes it.
 */
package com.norrorix.mv.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.SpAdapter;

/**
 * 类似于系统的spinner
 * 自定义Spinner默认
 *
 */
public class SexDialog {
	
	private TextView title;
	private ListView listView;
	private AlertDialog dialog;
	private Activity activity;
	private SpAdapter adapter;
	private String[]  arrs = new String[]{"男","女"};
	
	
	public SexDialog(Activity activity,TextView spinnertv){
		
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity).create();
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		// show() comes first so the window exists before its content is set from layout_spinner
		// and the title and list are found.
		dialog.show();
		
		Window window = dialog.getWindow();
		
		window.setContentView(R.layout.layout_spinner);
		
		title = (TextView) window.findViewById(R.id.title);
		listView = (ListView) window.findViewById(R.id.listView);
		
		// A divider height of 0 draws the list rows with no gap between them.
		listView.setDividerHeight(0);
		
		adapter = new SpAdapter(arrs, activity, dialog, spinnertv);
				
		listView.setAdapter(adapter);
		
	}
	
	
	/**
	 * This overload takes a string resource id rather than literal text.
	 */
	public void setTitle(int tt){
		title.setText(tt);
		title.setTextColor(activity.getResources().getColor(R.color.diytitle));
		title.setTextSize(20);
	}
	
	public void setTitle(String tt){
		title.setText(tt);
		title.setTextColor(activity.getResources().getColor(R.color.diytitle));
		title.setTextSize(20);
	}
	
	public void dismiss(){
		
		dialog.dismiss();
	}

}
