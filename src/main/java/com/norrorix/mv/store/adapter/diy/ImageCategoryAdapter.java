/*
 * Lists image folders as cover thumbnails with a name and file count, and makes each row an entry
 * point to either the device camera or ImageShowActivity for that folder. Covers come from
 * NativeImageLoader, which can return a cached bitmap at once or deliver it later through a
 * callback. The adapter matches late results to rows through view tags looked up in the
 * RecyclerView. All holders write their measured cover size into one shared Point, which is passed
 * to the loader as the target size.
 */
package com.norrorix.mv.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageShowActivity;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.MyViewHolder> {
	 
	 private Context mContext;
	 private LayoutInflater mInflater;
	 private DisplayImageOptions mOptions;
	 private ArrayList<ImageInfo> mImageList = new ArrayList<>();
	 private RecyclerView mRecycler_View;
	 /**
	  * Shared by all rows: each cover's measure callback overwrites it, and loadImages passes
	  * whatever size was measured last. It stays 0,0 until some cover has been measured.
	  */
	 private Point mPoint = new Point(0,0);
	 
	 public ImageCategoryAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> imageList) {
		  this.mContext = context;
		  this.mRecycler_View = recycler_View;
		  this.mImageList = imageList;
		  this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		  this.mInflater = LayoutInflater.from(mContext);
	 }
	 
	 @Override
	 public int getItemCount() {
		  return mImageList.size();
	 }

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 return new MyViewHolder(mInflater.inflate(R.layout.item_image_category, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		  ImageInfo imageInfo = mImageList.get(position);
			
		  holder.mFolderName_Text.setText(imageInfo.mFolderName);
		  
		  // A first entry with zero files and an empty directory path is treated as the take-photo
		  // entry: it shows no count and a fixed camera icon, and loads nothing. Any other entry
		  // shows its count in parentheses, e.g. 12 files gives "(12)".
		  if(position==0&&imageInfo.mFileCounts==0&&imageInfo.mDirPath.length()==0){
		      holder.mFolderCount_Text.setVisibility(View.GONE);
		      holder.mCover_Img.setImageResource(R.mipmap.ic_take_photo);
		  }else{
			  holder.mFolderCount_Text.setVisibility(View.VISIBLE);
			  holder.mFolderCount_Text.setText("("+imageInfo.mFileCounts+")");
			  holder.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
			  loadImages(holder,imageInfo);
		  }
		 
		  holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(position));
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder {
		
		 public RelativeLayout mItem_View;
		 public MyImageView_full mCover_Img;
		 public TextView mFolderName_Text;
		 public TextView mFolderCount_Text;
		 
		 public MyViewHolder(View itemView) {
			  super(itemView);
			  
			  mItem_View = (RelativeLayout)itemView.findViewById(R.id.item_view);
			  mCover_Img = (MyImageView_full)itemView.findViewById(R.id.cover_img);
			  
			  // Registered once per holder, so recycled holders keep feeding their measured size
			  // into the shared Point.
			  mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					  mPoint.set(width, height);
				}
			  });
			  
			  mFolderName_Text = (TextView)itemView.findViewById(R.id.foldername_text);
			  mFolderCount_Text = (TextView)itemView.findViewById(R.id.foldercount_text);
		 }
	}
	
	private class OnItemClickListenerImpl implements View.OnClickListener {

		 private int position;
		 
		 public OnItemClickListenerImpl(int position) {
			  this.position = position;
		 }

		 @Override
		 public void onClick(View arg0) {
			  if(Util.isFastDoubleClick())return;
			  
			  ImageInfo imageInfo = mImageList.get(position);
			  Intent intent = new Intent();
			  // Same take-photo test as in onBindViewHolder; the two must agree or the icon and
			  // the action would not match.
			  if(position==0&&imageInfo.mFileCounts==0&&imageInfo.mDirPath.length()==0){
			      try{
			      	  // Starts the still-image camera with request code 10, so the hosting
			      	  // Activity's onActivityResult receives that code. If no app handles the
			      	  // action, the exception is caught and a toast is shown instead.
			      	  intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				      ((Activity)mContext).startActivityForResult(intent, 10);
			      }catch (Exception e) {
			      	  Util.toastMessage(((Activity)mContext),R.string.jm_camera_error_str);
  			  	}
			  }else{
				  intent.setClass(mContext, ImageShowActivity.class);
				  // The folder path travels under the "dirPath" extra, and Util.openActivity runs
				  // after the start call.
				  intent.putExtra("dirPath", imageInfo.mDirPath);
			      mContext.startActivity(intent);
			      Util.openActivity(mContext);
			  }
		 }
	}

	/**
	 * Tags the cover with the file path before loading, so the asynchronous callback can find the
	 * row with findViewWithTag. If the holder has since been rebound to another path, the lookup
	 * no longer finds it and the late bitmap is not applied to it.
	 */
	private void loadImages(MyViewHolder holder,ImageInfo imageInfo) {

		holder.mCover_Img.setTag(imageInfo.mFilePath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageInfo.mFilePath, mPoint,
				mOptions, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});

		// A non-null return means the bitmap was available immediately; otherwise the placeholder
		// stays until the callback arrives.
		if (bitmap != null) {
			holder.mCover_Img.setImageBitmap(bitmap);
		} else {
			holder.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}
}
