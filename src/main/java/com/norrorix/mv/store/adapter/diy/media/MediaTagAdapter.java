/*
 * Lists tags as coloured buttons, and tapping one toggles whether its label name is saved in
 * SavelabelDao. The second button in each cell is shown only while that label is saved. Saved
 * state is read from and written to SavelabelDao directly, so it lasts across bindings.
 */
package com.norrorix.mv.store.adapter.diy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.TagInfo;
import com.norrorix.mv.store.db.diy.SavelabelDao;

import java.util.ArrayList;

public class MediaTagAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<TagInfo> mTagList = new ArrayList<TagInfo>();
	/**
	 * Backgrounds are indexed by TagInfo.color_id, so color_id must be between 0 and 5, or getView
	 * throws.
	 */
	private Integer[] mArrs={R.drawable.aa_roundbutton_tagone,R.drawable.aa_roundbutton_tagtwo,R.drawable.aa_roundbutton_tagthree,R.drawable.aa_roundbutton_tagfour,R.drawable.aa_roundbutton_tagfive,R.drawable.aa_roundbutton_tagsix};

	public MediaTagAdapter(Context mContext,ArrayList<TagInfo> mTagList){
		this.mContext = mContext;
		this.mTagList = mTagList;
	}
	
	@Override
	public int getCount() {
		return mTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TagInfo info = mTagList.get(position);
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mediatag_show_item, null);
			vh.tagBtn = (Button) convertView.findViewById(R.id.tagbtn);
			vh.tagsBtn = (Button) convertView.findViewById(R.id.tagsbtn);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tagBtn.setText(info.labelname);
        vh.tagBtn.setBackgroundDrawable(mContext.getResources().getDrawable(mArrs[info.color_id]));
		// Visibility is worked out on every bind, since a recycled view still carries the state of
		// its previous tag.
		vh.tagsBtn.setVisibility(SavelabelDao.getInstan(mContext).IsExistLabelName(info.labelname)?View.VISIBLE:View.GONE);
		// toggles whether the label is saved
		vh.tagBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the tag again through the final position captured at bind time.
				TagInfo info = mTagList.get(position);
				if(!SavelabelDao.getInstan(mContext).IsExistLabelName(info.labelname)){
					SavelabelDao.getInstan(mContext).insertSaveLabelInfo(info.labelname);
				}else{
					SavelabelDao.getInstan(mContext).deleteSaveLabelByLabelname(info.labelname);
				}
				// The refresh rebinds the cells, so tagsBtn shows the new saved state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		public Button tagBtn,tagsBtn;
	}
}
