/*
 * Lists widget categories as rows of names, each taken from the "name" entry of a map in
 * mTypeList. The row whose index equals WidgetClassifyActivity's mFragmentIndex gets the tab
 * highlight colour, the others a transparent background, and the first row hides its divider.
 * Clicking a row's item_view calls mFilter.addFragmentToStack with that row's position and 0. The
 * adapter never notifies itself, so the highlight moves only after the caller changes
 * mFragmentIndex and the rows are rebound.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.WidgetClassifyActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("all")
public class WidgetTypesAdapter extends RecyclerView.Adapter<WidgetTypesAdapter.MyViewHolder>{
	private Context mContext;
	
	private TextTemplateCategroyAdapter.AddFragmentListener mFilter;
	/**
	 * Assigned from the constructor argument, so getItemCount follows the caller's list.
	 */
	private ArrayList<HashMap<String, Object>> mTypeList = new ArrayList<HashMap<String, Object>>();
	
	public WidgetTypesAdapter(Context context,TextTemplateCategroyAdapter.AddFragmentListener filter,ArrayList<HashMap<String, Object>> typeList){
		this.mContext = context;
		// mInflater is declared further down; Java lets the constructor assign a field regardless
		// of where it is declared.
		mInflater = LayoutInflater.from(context);
		this.mTypeList = typeList;
		this.mFilter = filter;
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		public LinearLayout mItem_Layout;
		public TextView mName_Text;
		public View mDivide_Line;

		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_Layout = (LinearLayout) itemView.findViewById(R.id.item_view);
			mName_Text = (TextView) itemView.findViewById(R.id.type_name_text);
			mDivide_Line = itemView.findViewById(R.id.divide_line);
		}
	}
	
	/*****自定义RecyclerView的3个方法******/
	private LayoutInflater mInflater;


	//创建ViewHolder容纳整个Item的View
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_widget_types, parent, false));
	}


	//设置TextView的显示内容
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		if (position == 0) {
			// INVISIBLE rather than GONE keeps the divider's space, so the first row's height
			// matches the others.
			holder.mDivide_Line.setVisibility(View.INVISIBLE);
		} else {
			holder.mDivide_Line.setVisibility(View.VISIBLE);
		}
		
		// The static instance's field is read on every bind, so rows reflect its value at the
		// moment they are bound.
		if (WidgetClassifyActivity.getIntance().mFragmentIndex == position) {
			holder.mName_Text.setBackgroundColor(mContext.getResources().getColor(R.color.color_tab_text_bg));
		} else {
			holder.mName_Text.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		}
		// Each map must hold a String under "name", or the cast fails.
		holder.mName_Text.setText((String) mTypeList.get(position).get("name"));
		// A new listener is created on each bind and captures the position at that moment.
		holder.mItem_Layout.setOnClickListener(new OnClickListenerImpl(position));
	}
	
	@Override
	public int getItemCount() {
		return mTypeList.size();
	}
	
	private class OnClickListenerImpl implements View.OnClickListener{

		private int position;
		
		public OnClickListenerImpl(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only item_view is given this listener, so it is the only id handled.
			switch (v.getId()) {
			case R.id.item_view:
				mFilter.addFragmentToStack(position,0);
				break;
			}
		}
	}
}
