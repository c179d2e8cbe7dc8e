/*
 * Fills a dialog list that works as a spinner: each row shows one string from the array, and a
 * check image appears only on rows whose text equals spinnertv's current text. Tapping a row
 * writes that string into spinnertv, rebinds the rows so the check image follows the choice, and
 * dismisses the dialog once.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;

//给spinner的组件赋值 
public class SpAdapter extends BaseAdapter {
	
	private String[] arrrs;
	private Activity activity;
	private AlertDialog dialog;
	private TextView spinnertv;
	
	public SpAdapter(String[] arrrs,Activity activity,AlertDialog dialog,TextView spinnertv){
		this.arrrs=arrrs;
		this.activity=activity;
		this.dialog = dialog;
		this.spinnertv=spinnertv;
	}	

	@Override
	public int getCount() {
		return arrrs.length;
	}

	@Override
	public Object getItem(int position) {
		return arrrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The selected row is found by text equality, so if the array holds the same string twice,
		// both rows show the check image.
		String text = arrrs[position];
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_spinner_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.title.setText(arrrs[position]);
		// A new listener is attached on every bind because a recycled row may now show a different
		// position.
		holder.layout.setOnClickListener(new OnLayoutClickImpl(position));


		if (text.equals(spinnertv.getText().toString())) {
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView title;
		public ImageView image;
		public RelativeLayout layout;
	}
	
	//按钮事件监听器
		class OnLayoutClickImpl implements android.view.View.OnClickListener{
			
			private int position;
			public OnLayoutClickImpl(int position){
				this.position=position;
			}

			@Override
			public void onClick(View v) {
				spinnertv.setText(arrrs[position]);
				SpAdapter.this.notifyDataSetChanged();
				if (dialog!=null) {
					dialog.dismiss();
					// Clearing the field means later taps only update the text and rows, without
					// dismissing again.
					dialog = null;
				}
			}
			
		}

}
