/*
 * Shows the images of a DIY edit as rows, each with a change button, and resolves the file names
 * in the list against DiyInfo's image path. fromType decides how rows look and where the button
 * leads. With 1, the button records the row index and a switch type in DiyInfo and opens
 * ImageCategoryActivity; with any other value it opens DiyTextImageEditActivity with fromType 2.
 * Thumbnails load through NativeImageLoader using tags and a callback, sized by one Point shared
 * by all holders.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageNomalEditAdapter extends RecyclerView.Adapter<ImageNomalEditAdapter.MyViewHolder> {
	 
	  private Context mContext;
	  private LayoutInflater mInflater;
	  private ArrayList<String> mImageList;
	  
	  /**
	   * Starts at -1, but the constructor always replaces it with the caller's value.
	   */
	  private int mFromType=-1;
	  private int mCombinationType=0;
	  private RecyclerView mRecycler_View;
	  private Point mPoint = new Point(0,0);
	  private DisplayImageOptions mOptions;
	  
	  public ImageNomalEditAdapter(Context context,int fromType, int comType, ArrayList<String> Image, RecyclerView recycler_View) {
	       this.mContext = context;
	       this.mFromType = fromType;
	       this.mCombinationType =comType;
	       this.mImageList = Image;
	       this.mInflater = LayoutInflater.from(mContext);
		   
	       this.mRecycler_View = recycler_View;
		   this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	  }

	  @Override
	  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		  return new MyViewHolder(mInflater.inflate(R.layout.item_textbgedit, parent, false));
	  }

	  @Override
	  public void onBindViewHolder(MyViewHolder holder, int position) {
		  holder.mChange_Tv.setVisibility(View.VISIBLE);
		  
		  // With fromType 2 the button shows the amend string, and combination type 0 also hides
		  // the text-make image.
		  if(mFromType==2){
			  if(mCombinationType==0)
			  {
			      holder.mTextMake_Img.setVisibility(View.GONE);
			  }
			  holder.mChange_Tv.setText(R.string.jm_amend_str);
		  }
		  
		  String imageName = mImageList.get(position);
		  // Null or blank names skip loading entirely.
		  if(imageName!=null&&!imageName.trim().equals("")){
			  loadFMImage(holder.mImages_Img, DiyInfo.getmImgPath(mContext)+imageName);
		  }

		  holder.mChange_Tv.setOnClickListener(new MyOnClickListener(position));

	  }

	  /**
	   * The tag holds the full path, so the callback's findViewWithTag lookup reaches this row
	   * only while it still shows the same image. A bitmap returned at once is applied
	   * immediately; otherwise the placeholder shows until the callback arrives.
	   */
	  private void loadFMImage(ImageView imageView, String imagePath) {

			imageView.setTag(imagePath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint,
					mOptions, new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.mipmap.ic_image_before_loading);
			}
	 }
	  
      @Override
      public int getItemCount() {
         return mImageList.size();
      }
	
	  public class MyOnClickListener implements View.OnClickListener{
			    private int position;
			    public MyOnClickListener(int position) {
			    	  this.position = position;
			    }
			    @Override
			    public void onClick(View v) {
			    	// Only the change button is given this listener, so the switch has a single
			    	// case.
			    	switch (v.getId())
			    	{
			    	    case R.id.change_tv:
			    	    	Intent intent = new Intent();
			    	    	if(mFromType==1)//直接替换素材
			    	    	{
			    	    		intent.setClass(mContext, ImageCategoryActivity.class);
			    	    	    // The row index and switch type 99 are written to DiyInfo before
			    	    	    // the activity is started.
			    	    	    DiyInfo.setmImageIndex(mContext,position);
	    		  	        	DiyInfo.setmSwitchType(mContext,99);
			    	    	}else//到编辑页面再去替换
			    	    	{
					    	    intent.setClass(mContext, DiyTextImageEditActivity.class);
			    	   	        intent.putExtra("fromType", 2);
			    	    	}
			    	    	mContext.startActivity(intent);
			    	        break;
			    	}
			    }
	   }
	 
	 public class MyViewHolder extends RecyclerView.ViewHolder {
		  
		  public ImageView mTextMake_Img;
		  public TextView mChange_Tv;
		  public MyImageView_full mImages_Img;
		  public View mDivision_View;
		  
		  public MyViewHolder(View itemView) {
			   super(itemView);  
			   mTextMake_Img = (ImageView)itemView.findViewById(R.id.textmake_img);
			   mChange_Tv = (TextView)itemView.findViewById(R.id.change_tv);
			   mImages_Img = (MyImageView_full)itemView.findViewById(R.id.images_img);
			   mDivision_View = itemView.findViewById(R.id.division_view);
               
			   // Every holder writes its measured size into the shared mPoint, so each load uses
			   // the size of the image measured most recently, or 0,0 before any measurement.
			   mImages_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
					
					@Override
					public void onMeasureSize(int width, int height) {
						mPoint.set(width, height);
					}
			   });

		  }
	} 
}
