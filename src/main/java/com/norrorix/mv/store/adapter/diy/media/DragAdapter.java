/*
 * Backs a draggable grid of the chosen photos, in which each cell shows a thumbnail and a cancel
 * button that removes that photo. The grid drives dragging through the listener methods:
 * setHideItem blanks the cell being dragged, and reorderItems moves the photo inside the list
 * passed to the constructor, so the caller sees every edit. A delete also clears that photo's
 * selection through MediaPhotoShowAdapter's static instance, then updates MediaMainActivity's
 * bottom view and the count label.
 */
package com.norrorix.mv.store.adapter.diy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.media.MediaMainActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.view.dragGridView.DragGridListener;
import com.norrorix.mv.store.view.dragGridView.DragGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;

public class DragAdapter extends BaseAdapter implements DragGridListener{

	private Context mContext;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private LayoutInflater mInflater;
	private DragGridView mGridView;
	/**
	 * Position of the cell hidden during a drag; -1 matches no position, so every cell is shown.
	 */
	private int mHidePosition = -1;
	private DisplayImageOptions coverOptions;
	private TextView mPhotoCount_Text;
	private int mMaxCount;
	private int mMinCount;
	
	public DragAdapter(Context mContext,ArrayList<PhotoInfo> mPhotoList,DragGridView mGridView,TextView mPhotoCount_Text,int mMinCount,int mMaxCount){
		this.mContext = mContext;
		this.mPhotoList = mPhotoList;
		this.mGridView  = mGridView;
		this.mPhotoCount_Text = mPhotoCount_Text;
		this.mMinCount = mMinCount;
		this.mMaxCount = mMaxCount;
		mInflater = LayoutInflater.from(mContext);
		coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		// A fresh view is inflated on every call and convertView is ignored, so the INVISIBLE
		// state set below never carries over to a cell at another position.
		convertView=mInflater.inflate(R.layout.layout_diymedia_popup_item, null);
		RelativeLayout item_view = (RelativeLayout) convertView.findViewById(R.id.item_view);
		item_view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				mGridView.setItemOnLongClickListener();
				return false;
			}
		});
		ImageView photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView);
		ImageView cancelImageView = (ImageView) convertView.findViewById(R.id.cancelImageView);	
		// The image is loaded only when the view's tag differs from the photo path; the tag then
		// records that path.
		if(!mPhotoInfo.mPhotoPath.equals(photoImageView.getTag())){
			photoImageView.setTag(mPhotoInfo.mPhotoPath);
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mPhotoInfo.mPhotoPath), photoImageView, coverOptions);
		}		
		// The listener keeps the position from bind time; the delete calls notifyDataSetChanged,
		// so the cells are rebound with new positions.
		cancelImageView.setOnClickListener(new deletePhotoOnClickListenerImpl(position));

		// the item being dragged stays hidden in the grid
	    if(position == mHidePosition){
	    	convertView.setVisibility(View.INVISIBLE);
	    }	
		return convertView;
	}

	/**
	 * Moves the photo at oldPosition to newPosition by swapping neighbours one step at a time, so
	 * the items in between shift by one. Example: [A,B,C,D] with 1→3 swaps 1/2, then 2/3, giving
	 * [A,C,D,B]. Equal positions leave the order unchanged.
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		PhotoInfo newInfo = mPhotoList.get(oldPosition);			           
        if(oldPosition < newPosition){  
            for(int i=oldPosition; i<newPosition; i++){
                Collections.swap(mPhotoList, i, i+1);
            }  
        }else if(oldPosition > newPosition){  
            for(int i=oldPosition; i>newPosition; i--){  
                Collections.swap(mPhotoList, i, i-1);  
            }
        }
        // Stores true under the "isadjust" key in DiyData; the delete listener sets the same flag.
        DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
        mPhotoList.set(newPosition, newInfo);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// The refresh makes getView apply the new hidden position.
		notifyDataSetChanged();
	}
	
	public class deletePhotoOnClickListenerImpl implements View.OnClickListener{
		private int position;
		
		public deletePhotoOnClickListenerImpl(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			PhotoInfo mPhotoInfo = mPhotoList.get(position);
			// The list is changed and the grid refreshed before the other screens are told, so the
			// sizes they read below already leave out the removed photo.
			mPhotoList.remove(position);
			notifyDataSetChanged();
			if(MediaPhotoShowAdapter.getIntnance()!=null){
				MediaPhotoShowAdapter.getIntnance().clearChoose(mPhotoInfo.mPhotoPath);
			}
			if(MediaMainActivity.getIntance()!=null){
				// Passes whether at least 8 photos remain after the removal.
				MediaMainActivity.getIntance().showBottomView((mPhotoList.size() >= 8));
			}
			// The label shows the min and max bounds from the constructor and the current photo
			// count.
			mPhotoCount_Text.setText("请添加"+mMinCount+"至"+mMaxCount+"张照片("+mPhotoList.size()+")");
		}
	}
}
