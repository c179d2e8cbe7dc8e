/*
 * Shows images in a three-column grid of square cells and lets the user toggle images in or out of
 * the selection list held by DiyInfo. Tapping an unselected cell adds it unless DiyInfo's list has
 * already reached mMaxCount, and tapping a selected cell removes it. The choice is also stored in
 * ImageInfo.mIsChoose, so rebinding restores the checkmark and dark overlay. Cell size is computed
 * once from the screen width.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DeleteChapterImagesAdapter extends RecyclerView.Adapter<DeleteChapterImagesAdapter.MyViewHolder>{

	/**
	 * Number of columns, used to split the screen width into cells.
	 */
	private final int mNum = 3;
	private ArrayList<ImageInfo> mImageList = new ArrayList<>();
	private Context mContext;
	private Point mPoint = new Point(0, 0);
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private int mWidth,mHight;
	private RelativeLayout.LayoutParams mParams;
	private int mMargin,mMaxCount;
	
	public DeleteChapterImagesAdapter(Context context, RecyclerView recyclerview, ArrayList<ImageInfo> imagelist)
	{
		mContext = context;
		mRecycler_View = recyclerview;
		mImageList = imagelist;
		mInflater = LayoutInflater.from(mContext);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		// Example: on a 1080-pixel screen where 6 dp is 18 pixels, each cell is (1080 - 18) / 3 =
		// 354 pixels wide, and the height copies it to make a square.
		mWidth = (Util.getScreenWidth(mContext) - Util.dip2px(mContext, 6.0F)) / mNum;
		mHight = mWidth;
		// The same cell size is the target size passed to the image loader.
		mPoint.set(mWidth, mHight);
		// One LayoutParams object is shared by every cell. Its margins are set again on each bind
		// before it is applied.
		mParams = new RelativeLayout.LayoutParams(mWidth, mHight);
		// A 2 dp left margin on each of three cells adds up to the 6 dp taken off the width above.
		mMargin = Util.dip2px(mContext, 2.0F);
		// at least one image must be kept
		mMaxCount = mImageList.size() - 1;
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{

		public RelativeLayout mChoose_View,mItem_View;
		public ImageView mCover_Img,mChoose_Img;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			
			mItem_View = (RelativeLayout)itemView.findViewById(R.id.item_view);
			mCover_Img = (ImageView)itemView.findViewById(R.id.cover_img);
			mChoose_Img = (ImageView)itemView.findViewById(R.id.choose_img);
			mChoose_View = (RelativeLayout)itemView.findViewById(R.id.choose_view);
		}
	}
	
	
	public class OnClickListenerImpl implements View.OnClickListener{

		private MyViewHolder mHolder;
		private ImageInfo mImageInfo;
		
		public OnClickListenerImpl(MyViewHolder holder,ImageInfo imageinfo)
		{
			mHolder = holder;
			mImageInfo = imageinfo;
		}
		
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.item_view:
				if(mImageInfo.mIsChoose == 0)
				{
					// Example: when mMaxCount is 4 and DiyInfo's list already holds 4 images, the
					// tap shows a toast and changes nothing.
					if(DiyInfo.getmImageList().size() >= mMaxCount)
					{
						Util.toastMessage(mContext, "请至少保留一张照片！");
						return ;
					}
					
					mImageInfo.mIsChoose = 1;
					mHolder.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
					// This overlay marks the cell as chosen. onBindViewHolder applies the same
					// colour, so a rebound cell looks the same.
					mHolder.mCover_Img.setColorFilter( Color.parseColor("#77000000"));
					DiyInfo.addImage(mImageInfo);
					
				}else{
					
					mImageInfo.mIsChoose = 0;
					mHolder.mChoose_Img.setImageResource(R.mipmap.ic_null);
					mHolder.mCover_Img.setColorFilter(null);
					DiyInfo.deleteImage(mImageInfo);
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	public DeleteChapterImagesAdapter.MyViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {

		return new MyViewHolder(mInflater.inflate(R.layout.item_image_show2, parent, false));
	}

	@Override
	public void onBindViewHolder(DeleteChapterImagesAdapter.MyViewHolder holder,
			int position) {
		
		ImageInfo categoryinfo = mImageList.get(position);
		
		mParams.setMargins(mMargin, mMargin, 0, 0);
		holder.mItem_View.setLayoutParams(mParams);
		loadImages(holder, categoryinfo.mImagePath);
		// Holders are recycled, so both the selected and unselected looks are set here explicitly
		// from mIsChoose.
		if(categoryinfo.mIsChoose == 1)
		{
			holder.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
			holder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
		}else{
			holder.mChoose_Img.setImageResource(R.mipmap.ic_null);
			holder.mCover_Img.setColorFilter(null);
		}
		holder.mItem_View.setOnClickListener(new OnClickListenerImpl(holder, categoryinfo));
		
	}

	@Override
	public int getItemCount() {

		return mImageList.size();
	}
	
	private void loadImages(MyViewHolder vh, String imagePath){
		
		// Tagging with the path lets the async callback find the right view with findViewWithTag.
		// A recycled holder carries a new tag, so a late result for the old path is not drawn into
		// it.
		vh.mCover_Img.setTag(imagePath);
		Bitmap bitmap =NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				
				ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		}else {
			// This adapter uses the image placeholder rather than the user placeholder used by the
			// contact adapters.
			vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
		}
	}

}
