/*
 * Binds a list of ActionInfo entries to RecyclerView rows, each showing the entry's name in a text
 * view. A click on a row's layout hands the row's position and the clicked view to the
 * InterfaceActionChoose callback passed to the constructor, so the caller decides what choosing an
 * action does.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diyhigh.ActionInfo;
import com.norrorix.mv.store.utils.diy.diyhigh.InterfaceActionChoose;

import java.util.ArrayList;

public class GridRecycleViewAdapter extends RecyclerView.Adapter<GridRecycleViewAdapter.MyViewHolder> {

	private ArrayList<ActionInfo> mList=new ArrayList<ActionInfo>();
	private Activity activity;
	private InterfaceActionChoose mActionChoose;
	
	public GridRecycleViewAdapter(ArrayList<ActionInfo> list,Activity activity,InterfaceActionChoose ActionChoose) {
		
		// The caller's list object is kept, not copied, so the caller must notify the adapter
		// after changing it.
		this.mList=list;
		this.activity=activity;
		this.mActionChoose=ActionChoose;
	}
	
	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		
		// The new ActionInfo is replaced at once by the list element, and only that element's name
		// is shown.
		ActionInfo mActionInfo=new ActionInfo();
		mActionInfo=mList.get(position);
		String text=mActionInfo.name;
		vh.tv.setText(text);
		// A fresh listener is made on every bind and keeps the position passed to this bind, which
		// is the value reported on click.
		vh.tvLayout.setOnClickListener(new VTLayoutListener(position));
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent view.
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_text_item, null));
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		public TextView tv;
		public RelativeLayout tvLayout;
		public MyViewHolder(View itemView) {
			super(itemView);
			tv=(TextView) itemView.findViewById(R.id.action_text);
			tvLayout=(RelativeLayout) itemView.findViewById(R.id.action_text_layout);
		}
	}
	
	class VTLayoutListener implements View.OnClickListener
	{
		private int position;
		public VTLayoutListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			mActionChoose.ActionDismess(position,v);
		}
	}
}
