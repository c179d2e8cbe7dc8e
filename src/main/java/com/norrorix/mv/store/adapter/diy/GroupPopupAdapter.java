/*
 * Shows the DIY group names in a popup as a row of equal-width labels, where the last list entry
 * acts as the add-group action. The constructor derives one label width from the screen width and
 * the entry count. onBindViewHolder applies that width and attaches a per-position click listener.
 * The listener either opens ImageCategoryActivity or stores the chosen group index in DiyInfo and
 * asks the live GroupMainActivity to refresh. Every click that passes the double-click guard ends
 * by dismissing the shared popup.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.GroupMainActivity;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.popup.BasePopupWindow;

import java.util.ArrayList;

/**
 * diy 组别
 */
public class GroupPopupAdapter extends RecyclerView.Adapter<GroupPopupAdapter.MyViewHolder> {

	private Context mContext;
	private ArrayList<String> mStringList;
	/**
	 * Number of label slots the width is divided by; an empty list counts as one, so the
	 * constructor's division never divides by zero.
	 */
	private int mNormalCount;
	private int mItemWidth;
	private BasePopupWindow mPopupWindow;

	public GroupPopupAdapter(Context context, ArrayList<String> stringList, BasePopupWindow popupWindow) {
		this.mContext = context;
		this.mStringList = stringList;
		this.mNormalCount = stringList.size() == 0 ? 1 : stringList.size();
		// Screen width minus one pixel per entry and one more, split evenly; e.g. 1080 px with 3
		// entries gives (1080 - 3 - 1) / 3 = 358 px per label, and integer division drops the
		// remainder. The list size is read only here, so entries added later do not change the
		// label width.
		this.mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - mNormalCount - 1) / mNormalCount;
		this.mPopupWindow = popupWindow;
	}

	@Override
	public int getItemCount() {
		return mStringList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_popup_top, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		
		// Every entry but the last shows a split line after it; the last one, the add-group slot,
		// hides it.
		if (position < mStringList.size() - 1){
			holder.mGroupName_Text.setText(mContext.getString(R.string.jm_group_str));
			holder.mSplitLine_View.setVisibility(View.VISIBLE);
		} else{
			holder.mGroupName_Text.setText(R.string.jm_add_group_str);
			holder.mSplitLine_View.setVisibility(View.GONE);
		}
		
		// Mutates the inflated label's layout params in place, so each label gets the width
		// computed in the constructor.
		holder.mGroupName_Text.getLayoutParams().width = mItemWidth;
		holder.mGroupName_Text.setText(mStringList.get(position));
		
		holder.mGroupName_Text.setOnClickListener(new OnGroupNameClickListenerImpl(position));
	}
	
	/**
	 * Captures the adapter position at bind time; onClick compares it with the current list size,
	 * so it relies on the list not changing between binding and the click.
	 */
	public class OnGroupNameClickListenerImpl implements View.OnClickListener {

		private int position;

		public OnGroupNameClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			if (Util.isFastDoubleClick())return;
			
			Intent intent = new Intent();
			// Clicking the last entry stores switch type 2 in DiyInfo and then opens
			// ImageCategoryActivity.
			if (position == mStringList.size() - 1) {
				DiyInfo.setmSwitchType(mContext, 2);
				intent.setClass(mContext, ImageCategoryActivity.class);
				mContext.startActivity(intent);
			} else if (position != DiyInfo.getmGroupIndex(mContext)){
				DiyInfo.setmSceneIndex(mContext,0);
				DiyInfo.setmGroupIndex(mContext, position);
				
				if (GroupMainActivity.getIntance() != null){
					GroupMainActivity.getIntance().refreshRecyclerView();
				}
			}
			// The reference is cleared after dismissing, so a later click from this adapter skips
			// dismissal.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView mGroupName_Text;
		public View mSplitLine_View;
		public MyViewHolder(View itemView) {
			super(itemView);
			mGroupName_Text = (TextView)itemView.findViewById(R.id.groupname_text);
			mSplitLine_View = itemView.findViewById(R.id.splitline_view);
		}
	}

}
