/*
 * Displays a grid of square images, each a quarter of the screen width, one cell per file name in
 * mResource. getView builds or reuses a cell holding a MyImageView, appends the name to the
 * DiyInfo.getmImgPath directory and passes the full path to loadFMImage. loadFMImage tags the view
 * with that path and shows either the bitmap NativeImageLoader returns at once or a placeholder.
 * When the loader's callback fires, it finds the view by tag inside mGrid_View, so a late bitmap
 * lands only on a cell still showing that path. Every cell's measured size goes into the shared
 * mPoint, which the loader receives for each request.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressWarnings("all")
public class VoiceRecordGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	
	private int mWidth;//GridView图片宽高
	private int mHight;
	
	/**
	 * File names relative to the image directory; the constructor assigns the caller's list, so
	 * later changes to it show up in getCount and getView.
	 */
	private ArrayList<String> mResource = new ArrayList<String>();
	/**
	 * Shared by all cells and overwritten by whichever cell measured last; stays 0,0 until the
	 * first measure.
	 */
	private Point mPoint = new Point(0,0);
	private DisplayImageOptions mOptions;
	private GridView mGrid_View;
	
	public VoiceRecordGridViewAdapter(Context context,ArrayList<String> resource,GridView grid){
		this.mContext = context;
		this.mGrid_View = grid;
		this.mInflater = LayoutInflater.from(mContext);
		this.mResource = resource;
		
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		
		//根据手机屏幕像素设置GridView图片宽高
		mWidth = Util.getScreenWidth(mContext) / 4;
		// Cells are square, so a 1080 px wide screen gives 270 x 270.
		mHight = mWidth;
	}
	
	@Override
	public int getCount() {
		return mResource.size();
	}

	@Override
	public Object getItem(int position) {
		return mResource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// The size is applied only when a view is inflated; a recycled view keeps the params
			// it was given then.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, mHight);// 定义每个item的宽高
			convertView = mInflater.inflate(R.layout.item_voice_text_image, null);
			convertView.setLayoutParams(params);
			vh = new ViewHolder();
			vh.mPhoto_Img = (MyImageView) convertView.findViewById(R.id.photo_img);
			// The listener is attached once per new cell and writes into the shared mPoint, not
			// into the holder.
			vh.mPhoto_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The directory and name are joined with nothing added between them.
		String imagePath = DiyInfo.getmImgPath(mContext) + mResource.get(position);
		loadFMImage(vh.mPhoto_Img, imagePath);
		vh.mPhoto_Img.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	// 定义一个内部类，控件管理器
	public class ViewHolder {
		public MyImageView mPhoto_Img;
	}
	
	private void loadFMImage(ImageView imgView, String imgPath) {
		// The tag must be set before the load call so the callback's findViewWithTag can match
		// this view; once a recycled view is retagged, a late result for its old path no longer
		// finds it.
		imgView.setTag(imgPath);
		Bitmap mbitmap = NativeImageLoader.getInstance().loadNativeImage(imgPath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView img_view = (ImageView) mGrid_View.findViewWithTag(path);
				if (bitmap != null && img_view != null) {
					img_view.setImageBitmap(bitmap);
				}
			}
		});
		// A non-null result was available immediately; otherwise the placeholder stays until the
		// callback sets the real bitmap.
		if (mbitmap != null) {
			imgView.setImageBitmap(mbitmap);
		} else {
			imgView.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}
}
