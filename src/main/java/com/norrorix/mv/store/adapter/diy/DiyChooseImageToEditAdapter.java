/*
 * Binds a list of ImageInfo entries to square image cells in a RecyclerView and passes a tapped
 * cell's position to a GoToEditImageFilter. Each bound cell is dimmed with a translucent overlay.
 * It shows a crop badge when the entry's mClipping flag is 1, and loads its picture from DiyInfo's
 * image folder through NativeImageLoader. Image views are tagged with their file path, so a late
 * asynchronous load is applied only to a view that still shows that path.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyChooseImageToEditAdapter
	extends RecyclerView.Adapter<DiyChooseImageToEditAdapter.MyViewHolder>{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the list passed to the constructor, so the adapter reads the caller's list
	 * directly and getItemCount follows its current size.
	 */
	private ArrayList<ImageInfo> mImageLists = new ArrayList<ImageInfo>();
	private DisplayImageOptions mOptions;
	private int mWidth = 0;
	/**
	 * Target size handed to NativeImageLoader. It stays 0 by 0 until a MyImageView_full reports
	 * its measured size, and after that every holder's measure callback overwrites this one shared
	 * point.
	 */
	private Point mPoint = new Point(0, 0);
	private RelativeLayout.LayoutParams mParams;
	
	private RecyclerView mRecycler_View;
	private GoToEditImageFilter mFilter;
	
	public DiyChooseImageToEditAdapter(Context context, GoToEditImageFilter filter, RecyclerView recycler_View, ArrayList<ImageInfo> imArrayList){
		mContext = context;
		mFilter = filter;
		mRecycler_View = recycler_View;
		mInflater = LayoutInflater.from(mContext);
		mImageLists = imArrayList;
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		// Cells are square, with a side of half the screen width; for example, a 1080-pixel-wide
		// screen gives 540 by 540. One LayoutParams object is built here and assigned to every
		// bound parent view.
		mWidth = Util.getScreenWidth(mContext) / 2;
		mParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{				
		public MyImageView_full mImage_View;
		public RelativeLayout mParent_View;
        public ImageView mCrop_Img;
	 
	    public MyViewHolder(View itemView){
	        super(itemView);       

	        mImage_View = (MyImageView_full)itemView.findViewById(R.id.photo_img);
	        mParent_View = (RelativeLayout)itemView.findViewById(R.id.parent_view);
	        mCrop_Img = (ImageView)itemView.findViewById(R.id.crop_img);
	        mImage_View.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
				@Override
				public void onMeasureSize(int w, int h) {
					mPoint.set(w, h);
				}
			});
	    }
	}
    
	@Override
	public DiyChooseImageToEditAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_only_one_photo, parent, false));
	}

	@Override
	public void onBindViewHolder(final DiyChooseImageToEditAdapter.MyViewHolder holder, final int position) {
		final ImageInfo imageInfo = mImageLists.get(position);
		// #77000000 is black at alpha 0x77 (119 of 255), which darkens the thumbnail by a little
		// under half.
		holder.mImage_View.setColorFilter(Color.parseColor("#77000000"));
		holder.mParent_View.setLayoutParams(mParams);
		loadFMImage(holder.mImage_View, DiyInfo.getmImgPath(mContext)+imageInfo.mFileName);
		// Views are recycled, so the badge visibility is set in both branches; otherwise a reused
		// cell would keep the previous entry's badge.
		if(imageInfo.mClipping == 1){
			holder.mCrop_Img.setVisibility(View.VISIBLE);
		}else{
			holder.mCrop_Img.setVisibility(View.GONE);
		}
		holder.mImage_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped index is stored in DiyInfo first, then the filter is notified with
				// the same position captured at bind time.
				DiyInfo.setmImageIndex(mContext, position);
				mFilter.goToEditImage(position);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return mImageLists.size();
	}
	
	/**
	 * A bitmap the loader can return at once is shown immediately; otherwise a placeholder is
	 * shown until the callback fires. The path set as the tag lets the callback find, through
	 * findViewWithTag, the view that still displays this path. If that view has since been rebound
	 * to another file, no view matches and the late bitmap is dropped.
	 */
	private void loadFMImage(MyImageView_full mImage_View, String fromPath){
		mImage_View.setTag(fromPath);		
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(fromPath, mPoint, mOptions,
			new NativeImageLoader.NativeImageCallBack() {					
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = null;
					mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
					
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
		});
		
		if (bitmap != null) {
			mImage_View.setImageBitmap(bitmap);
		}else{
			mImage_View.setImageResource(R.mipmap.ic_image_before_loading);
		}    
	}

	public interface GoToEditImageFilter{
		void goToEditImage(int index);
	}
}
