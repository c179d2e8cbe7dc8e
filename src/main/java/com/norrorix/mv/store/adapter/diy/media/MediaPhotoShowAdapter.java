/*
 * Shows photos in a grid under sticky date headers, lets the user select or unselect each one, and
 * opens a viewer on tap. Selection is kept in PhotoDao: getView reads it back on every bind, and
 * the choose listener writes it and mirrors each change into PhotoMainFragment. mType picks the
 * mode. Type 1 hides selection and opens the user photo viewer, type 2 caps selections at 3, and
 * any other type caps them at 60. Each new adapter is published in a static field, so DragAdapter
 * can call clearChoose after a photo is removed there.
 */
package com.norrorix.mv.store.adapter.diy.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageScaleActivity;
import com.norrorix.mv.store.a.user.UserPhotoScaleActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.db.diy.DiyPictureDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaPhotoShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

	private Context mContext;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private LayoutInflater mInflater;
	private StickyGridHeadersGridView mGridView;
	/**
	 * Size last reported by any cover image's measure callback, shared by all cells and passed to
	 * the native loader as the target size; it stays 0,0 until a cover image has been measured.
	 */
	private Point	mPoint = new Point(0, 0);
	private int mType;
	/**
	 * Set in the constructor, so it holds the most recently created adapter.
	 */
	public static MediaPhotoShowAdapter mIntance;
	private int mMaxCount;
	
	public static MediaPhotoShowAdapter getIntnance(){
		return mIntance;
	}
	
	public MediaPhotoShowAdapter(Context mContext,ArrayList<PhotoInfo> mPhotoList,StickyGridHeadersGridView mGridView,int mType){
		mIntance = this;
		this.mContext = mContext;
		this.mPhotoList = mPhotoList;
		this.mGridView  = mGridView;
		this.mType = mType;
		// Example: mType 2 gives 3; mType 1 or 0 gives 60.
		this.mMaxCount = (mType==2)?3:60;
		mInflater = LayoutInflater.from(mContext);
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


	/**
	 * Cells whose photos share the same mSection value share one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return mPhotoList.get(position).mSection;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		ViewHolder vh;
	    // The holder is built once per inflated view and reused through the view's tag; the
	    // measure listener is attached only at that time.
	    if (convertView == null) {
	    	vh = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.layout_photo_show_item, null);
	    	vh.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
	    	vh.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);
		    vh.mChoose_Image = (ImageView) convertView.findViewById(R.id.choose_image);
		    vh.mChoose_View = (RelativeLayout) convertView.findViewById(R.id.choose_view);  
		    vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {	
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			}); 		    				
	        convertView.setTag(vh);                  		        
        }else{        	
        	vh = (ViewHolder) convertView.getTag();        	      	
        }
        // The selection comes from PhotoDao on every bind and overwrites mIsChoose, so a row
        // deleted elsewhere, as by clearChoose, shows as unselected after the next refresh.
        if(mType!=1){
            vh.mChoose_View.setVisibility(View.VISIBLE);
            boolean flag = PhotoDao.getInstan(mContext).isExistByPath(mPhotoInfo.mPhotoPath,"");
    		if(flag){
    			mPhotoInfo.mIsChoose = 1;
    	        vh.mChoose_Image.setImageResource(R.drawable.ic_pictures_select_icon_selected);
    	        // #77000000 is translucent black, which dims a selected cover.
    	        vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
    		}else{
    			mPhotoInfo.mIsChoose = 0;
    	        vh.mChoose_Image.setImageResource(R.drawable.ic_pictures_select_icon_unselected);
    	        vh.mCover_Image.setColorFilter(null);
    		}        	
        }else{
        	vh.mChoose_View.setVisibility(View.GONE);
        }
        // Set before loading starts, so a cell since rebound to another path no longer matches,
        // and a late bitmap for the old path does not appear in it.
        vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
        
        // the callback finds the image view by its path tag once loading finishes
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if(bitmap != null && mImageView != null){
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
        
        // A bitmap returned at once is shown right away; otherwise the default placeholder stays
        // until the callback sets the image.
        setImageForImageView(vh.mCover_Image, bitmap);
        // The listeners are recreated on each bind so that they carry this position and this
        // PhotoInfo.
        vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
        vh.mChoose_View.setOnClickListener(new onChooseClickListenerImpl(mPhotoInfo,vh));
        return convertView;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
        HeaderViewHolder vh;
        if (convertView == null) {
        	vh = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header, parent, false);
            vh.mDate_Text = (TextView) convertView.findViewById(R.id.date_text);
            vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }
        // The header text comes from this photo's mLastModified, which RelativeDateFormat splits
        // into "date" and "week" strings.
        HashMap<String,String> map = RelativeDateFormat.chageToDate2(mPhotoInfo.mLastModified);
        vh.mDate_Text.setText(map.get("date"));
        vh.mWeek_Text.setText(map.get("week"));
        return convertView;
	}
	
    public class HeaderViewHolder {
        public TextView mDate_Text,mWeek_Text;
    }
	
	public class ViewHolder{
		public MyImageView mCover_Image;
		public ImageView mChoose_Image;
		public RelativeLayout mChoose_View;
		public FrameLayout mItem_View;
	}
	
	/**
	 * A null bitmap falls back to the default placeholder drawable.
	 */
	public void setImageForImageView(ImageView mImageView,Bitmap mBitmap) {
		if (mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);			
		} else {
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}
	
	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;
		public onItemClickListenerImpl(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			PhotoInfo mPhotoInfo = mPhotoList.get(position);
			// mContext must be an Activity, since it is cast for the transition. Type 1 opens
			// UserPhotoScaleActivity with an "imgpath" extra, and other types open
			// ImageScaleActivity with "filePath".
			if(mType!=1){
				Intent intent = new Intent(mContext, ImageScaleActivity.class);
				intent.putExtra("filePath", mPhotoInfo.mPhotoPath);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_bottom_top, 0);
			}else{
				Intent intent = new Intent(mContext, UserPhotoScaleActivity.class);
				intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	private class onChooseClickListenerImpl implements View.OnClickListener {
		private PhotoInfo mPhotoInfo;
		private ViewHolder vh;
		public onChooseClickListenerImpl(PhotoInfo mPhotoInfo,ViewHolder vh) {
			this.mPhotoInfo = mPhotoInfo;
			this.vh = vh;
		}
		@Override
		public void onClick(View v) {
			DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			if(mPhotoInfo.mIsChoose == 0){
				// The cap compares the count stored in PhotoDao with mMaxCount. Example: with
				// mType 2 and 3 photos stored, the next tap only shows the toast and selects
				// nothing.
				if(PhotoDao.getInstan(mContext).getPhotoCount() == mMaxCount){
					Util.toastMessage((Activity)mContext, "选择图片数量已经超过"+mMaxCount+"张");
				}else{
					vh.mChoose_Image.setImageResource(R.drawable.ic_pictures_select_icon_selected);
		            vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));		            
		            mPhotoInfo.mIsChoose = 1;	            
		            // The cell is marked first and the row inserted next, and PhotoMainFragment is
		            // told only when it exists.
		            PhotoDao.getInstan(mContext).insertPhoto(mPhotoInfo);
		            if(PhotoMainFragment.getIntance()!=null){
		            	PhotoMainFragment.getIntance().addPhoto(mPhotoInfo);
		            }
				}				
			}else{
				// Unselecting clears the stored diy_covername string and removes the path from
				// both DiyPictureDao and PhotoDao before PhotoMainFragment is told.
				DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
		        vh.mChoose_Image.setImageResource(R.drawable.ic_pictures_select_icon_unselected);
		        vh.mCover_Image.setColorFilter(null);
		        mPhotoInfo.mIsChoose = 0;
		        DiyPictureDao.getInstan(mContext).deleteDiyPictureByPhotoPath(mPhotoInfo.mPhotoPath);
		        PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoInfo.mPhotoPath,"");
		        if(PhotoMainFragment.getIntance()!=null){
		        	PhotoMainFragment.getIntance().removePhoto(mPhotoInfo);
		        }
			}
		}
	}
	
	public void clearChoose(String mPhotoPath){
		// With a null or empty list it returns without deleting the PhotoDao row.
		if(mPhotoList==null||mPhotoList.size()==0){
			return;
		}
		PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoPath,"");
        // The refresh makes getView read PhotoDao again, so the removed path shows as unselected.
        notifyDataSetChanged();
	}
}
