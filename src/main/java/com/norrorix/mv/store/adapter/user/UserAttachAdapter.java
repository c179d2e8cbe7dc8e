/*
 * Shows a list of attachments in a RecyclerView, each row labelled by its one-based index with the
 * file name and a formatted size, plus a delete control that removes the entry and redraws the
 * list. The adapter is also the callback of an ItemSlideHelper it attaches to the same
 * RecyclerView, giving the helper the row under a touch point, that row's holder and how far the
 * row may slide.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.helper.ItemSlideHelper;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

public class UserAttachAdapter extends RecyclerView.Adapter<UserAttachAdapter.MyViewHolder> implements ItemSlideHelper.Callback {
	private ArrayList<AttachInfo> mAttachs = new ArrayList<>();
	private Context mContext;
	private LayoutInflater mInflater;
	private RecyclerView mRecyclerView;

	/**
	 * The list passed in is kept by reference, so deletions made here also change the caller's
	 * list.
	 */
	public UserAttachAdapter(Context context, RecyclerView recycler_View, ArrayList<AttachInfo> chapterList) {
		this.mContext = context;
		this.mRecyclerView = recycler_View;
		this.mAttachs = chapterList;
		mInflater = LayoutInflater.from(mContext);

		mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mContext, this));
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_attach_list, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		AttachInfo attach = mAttachs.get(position);
		// The label is the prefix 附件 plus position + 1, so the first row reads 附件1.
		holder.mPosition_Text.setText("附件" + (position + 1));
		holder.mName_Text.setText(attach.mName);
		holder.mSize_Text.setText(Util.getDownloadText(attach.mFileSize));
		holder.mDelete_Text.setOnClickListener(new MyOnClickListener(position));
	}

	@Override
	public int getItemCount() {
		return mAttachs.size();
	}

	@Override
	public int getHorizontalRange(RecyclerView.ViewHolder holder) {
		if (holder.itemView instanceof LinearLayout) {
			ViewGroup viewGroup = (ViewGroup) holder.itemView;
			if (viewGroup.getChildCount() == 2) { return viewGroup.getChildAt(1).getLayoutParams().width; }
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder getChildViewHolder(View childView) {
		return mRecyclerView.getChildViewHolder(childView);
	}

	@Override
	public View findTargetView(float x, float y) {
		return mRecyclerView.findChildViewUnder(x, y);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView mPosition_Text;
		public TextView mName_Text;
		public TextView mSize_Text;
		private TextView mDelete_Text;

		public MyViewHolder(View itemView) {
			super(itemView);

			mPosition_Text = (TextView) itemView.findViewById(R.id.position_text);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			mSize_Text = (TextView) itemView.findViewById(R.id.size_text);
			mDelete_Text = (TextView) itemView.findViewById(R.id.delete_text);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!Util.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.delete_text:
					// The listener's index was captured at bind time. notifyDataSetChanged rebinds
					// every row, so with three rows, deleting index 1 relabels the old third row
					// as 附件2 and gives it index 1.
					mAttachs.remove(position);
					UserAttachAdapter.this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
