/*
 * Renders a JSONArray of scenes, one RecyclerView row per element, each labelled with its 1-based
 * scene number. onBindViewHolder reads the element's "type" and uses JsonDataUtil to pull the
 * image names (argument 2), the texts (argument 1) or both into mResourceImage and mResourceText.
 * showRecyclerView then lays out the row: type 1 shows images in a GridView through
 * VoiceRecordGridViewAdapter, type 2 shows text lines above the images, and type 3 shows text
 * only. The two list fields only carry data from a bind into showRecyclerView and are cleared
 * afterwards, so each bind relies on fetch and display running back to back.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class VoiceRecordImageAdapter extends RecyclerView.Adapter<VoiceRecordImageAdapter.MyViewHolder>{
	
	private Context mContext;
	private LayoutInflater mInflater;
	 
	/**
	 * Each element becomes one row; the constructor assigns the caller's array, so getItemCount
	 * follows its current length.
	 */
	private JSONArray mResourceList = new JSONArray();
	private ArrayList<String> mResourceImage;
	private ArrayList<String> mResourceText;
	
	public VoiceRecordImageAdapter(Context context,JSONArray resourceList){
		this.mContext = context;
		this.mResourceList = resourceList;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		public TextView mScence_Text;
		public LinearLayout mTextContent_Text;
		public GridView mGrid_View;

		public MyViewHolder(View itemView) {
			super(itemView);
			mScence_Text = (TextView) itemView.findViewById(R.id.scence_text);
			mTextContent_Text = (LinearLayout) itemView.findViewById(R.id.textcontent_view);
			mGrid_View = (GridView) itemView.findViewById(R.id.grid_view);
		}
	}
	
	/*****自定义RecyclerView的3个方法******/
	//创建ViewHolder容纳整个Item的View
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.layout_normal_recyclerview_wrapcontent, parent, false));
	}


	//设置TextView的显示内容
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Row 0 is shown as scene 1.
		holder.mScence_Text.setText("场景" + (position + 1) );
		JSONObject sencePosition;
		try {
			sencePosition = (JSONObject) mResourceList.get(position);
			// A missing or non-integer "type" throws JSONException, which is caught below, so
			// showRecyclerView is skipped and the row keeps its label only.
			int imageMode = sencePosition.getInt("type");
			// Type 1 fetches images only; any type other than 1 or 2 falls to the else branch and
			// fetches text only.
			if (imageMode == 1) {
				mResourceImage = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(mContext, sencePosition, 2));
			} else if (imageMode == 2) {
				mResourceText = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(mContext, sencePosition, 1));
				mResourceImage = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(mContext, sencePosition, 2));
			} else {
				mResourceText = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(mContext, sencePosition, 1));
			}
			// Must run after the fetch above because showRecyclerView reads the list fields, not
			// parameters.
			showRecyclerView(imageMode,holder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getItemCount() {
		return mResourceList.length();
	}
	
	// type: 1 图片, 2 文字和图片, 3 文字
	private void showRecyclerView(int type,MyViewHolder holder){
		View view;
		TextView text;
		// 复用的ViewHolder可能残留上次添加的文字
		holder.mTextContent_Text.removeAllViews();
		// For a type outside 1 to 3, only the removal above runs, and visibility stays as the
		// holder's previous bind left it.
		switch (type) {
		case 1:
			holder.mTextContent_Text.setVisibility(View.GONE);
			holder.mGrid_View.setVisibility(View.VISIBLE);
			// A new grid adapter is built on every bind; the grid is passed in so its image
			// callbacks can find cells by tag.
			holder.mGrid_View.setAdapter(new VoiceRecordGridViewAdapter(mContext,mResourceImage,holder.mGrid_View));
			break;
		case 2:
			holder.mTextContent_Text.setVisibility(View.VISIBLE);
			// Each text gets its own inflated item_voice_text_image view in which only char_text
			// is shown, indented by two leading spaces.
			for (int i = 0; i < mResourceText.size(); i++) {
				view = mInflater.inflate(R.layout.item_voice_text_image, null);
				text = (TextView) view.findViewById(R.id.char_text);
				text.setText("  " + mResourceText.get(i));
				text.setVisibility(View.VISIBLE);
				holder.mTextContent_Text.addView(view);
			}
			holder.mGrid_View.setVisibility(View.VISIBLE);
			holder.mGrid_View.setAdapter(new VoiceRecordGridViewAdapter(mContext,mResourceImage,holder.mGrid_View));
			break;
		case 3:
			holder.mGrid_View.setVisibility(View.GONE);
			holder.mTextContent_Text.setVisibility(View.VISIBLE);
			for (int i = 0; i < mResourceText.size(); i++) {
				view = mInflater.inflate(R.layout.item_voice_text_image, null);
				text = (TextView) view.findViewById(R.id.char_text);
				text.setText("  " + mResourceText.get(i));
				text.setVisibility(View.VISIBLE);
				holder.mTextContent_Text.addView(view);
			}
			break;
		}
		// Cleared so the next bind cannot reuse this element's lists; a type 2 element therefore
		// needs both lists fetched in its own bind.
		mResourceImage = null;
		mResourceText = null;
	}
}
