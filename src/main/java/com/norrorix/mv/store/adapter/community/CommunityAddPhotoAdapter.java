/*
 * Fills a GridView with square photo cells from a list of PhotoInfo, where an entry with an empty
 * mSecondPath is an empty slot that shows a fixed drawable. Filled cells get their bitmap from
 * NativeImageLoader, either at once from its return value or later in a callback that finds the
 * cell's views again by tag, and only then wire the rotate and delete buttons. A rotate tap runs
 * ScaleImageAsyncTask, with mScaleFlag keeping it to one task at a time. The task rotates and
 * caches the image, saves it, updates PhotoDao and then refreshes the list entry. Delete removes
 * the photo from PhotoDao and from the list, appends a new PhotoInfo so the cell count stays the
 * same, and redraws.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.cache.NativeImageLoader.NativeImageCallBack;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.view.MyImageView;
import com.norrorix.mv.store.view.MyImageView.OnMeasureListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommunityAddPhotoAdapter extends BaseAdapter {

	public class ViewHolder{
		MyImageView  photoImageView;
		RelativeLayout operatLayout;
		ImageView    scaleImageView,deleteImageView;
	}
	
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private Context              mContext;
	private DisplayImageOptions  mOptions;
	private WaitDialog mWaitDialog;
	/**
	 * Side length in pixels of every photo cell, also used as the width of its button bar.
	 */
	private int                  mWidth;
	/**
	 * Shared by all cells, so it holds whichever photo view was measured last (0,0 until the first
	 * measure); it is the target size passed to loadNativeImage.
	 */
	private Point                mPoint = new Point(0,0);
	private GridView             mGridView;
	/**
	 * True while a rotation task runs; rotate taps do nothing until onPostExecute clears it.
	 */
	private boolean              mScaleFlag = false;
	
	public CommunityAddPhotoAdapter(Context mContext,GridView mGridView,ArrayList<PhotoInfo> mPhotoList,int mWidth){
		this.mContext = mContext;
		this.mPhotoList = mPhotoList;
		this.mGridView = mGridView;
		this.mWidth = mWidth;
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT,0);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder              vh      ;
		final PhotoInfo         mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_postbar_addphoto_item, null);
			vh.photoImageView      = (MyImageView)convertView.findViewById(R.id.photoImageView);
			vh.operatLayout        = (RelativeLayout)convertView.findViewById(R.id.operatelayout);
			vh.scaleImageView      = (ImageView)convertView.findViewById(R.id.scaleImageView);
			vh.deleteImageView     = (ImageView)convertView.findViewById(R.id.deleteImageView);
			// Set only on fresh rows; it keeps mPoint at the latest measured size.
			vh.photoImageView.setOnMeasureListener(new OnMeasureListener() {
				@Override
				public void onMeasureSize(int mWidth, int mHeight) {
					mPoint.set(mWidth,mHeight);
				}
			});
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		setLayoutParams(vh.photoImageView,vh.operatLayout);
		// These tags let the async callback find this cell's views: the photo view by its Integer
		// position, the rotate button by path, and the delete button by path+position. For
		// example, path "/a.jpg" at position 3 gives the delete tag "/a.jpg3".
		vh.photoImageView.setTag(position);
		vh.scaleImageView.setTag(mPhotoInfo.mSecondPath);
		vh.deleteImageView.setTag(mPhotoInfo.mSecondPath+position);
		
		if(mPhotoInfo.mSecondPath.length() > 0){
			final int i = position;
			final PhotoInfo photoInfo = mPhotoInfo;
			vh.operatLayout.setVisibility(View.VISIBLE);
			// The bitmap is returned when it is ready now, otherwise the callback runs later; vh
			// is not used there, since the row may have been rebound, so views are found by tag
			// and any lookup that returns null is skipped.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mSecondPath,mPoint,new NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView photoImageView = (ImageView) mGridView.findViewWithTag(i);
					ImageView scaleImageView = (ImageView) mGridView.findViewWithTag(photoInfo.mSecondPath);
					ImageView deleteView     = (ImageView) mGridView.findViewWithTag(photoInfo.mSecondPath+i);
					if(bitmap != null){
						if(photoImageView != null){
							photoImageView.setImageBitmap(bitmap);
						}
						if(scaleImageView != null){
							scaleImageView.setOnClickListener(new CommpentOnClickListenerImpl(2, i));
						}
						if(deleteView != null){
							deleteView.setOnClickListener(new CommpentOnClickListenerImpl(3, i));
						}
					}
				}
			});
			// On an immediate hit, the image and buttons are set here instead of waiting for a
			// callback.
			if(bitmap != null){
				vh.photoImageView.setImageBitmap(bitmap);
				vh.scaleImageView.setOnClickListener(new CommpentOnClickListenerImpl(2, position));
				vh.deleteImageView.setOnClickListener(new CommpentOnClickListenerImpl(3, position));
			}
		}else{
			vh.operatLayout.setVisibility(View.GONE);
			// Empty slot: the button bar is hidden and the wrapped constant is shown through
			// ImageLoader.
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837606"), vh.photoImageView, mOptions);
		}
		// Every cell, filled or empty, opens PhotoMainActivity when the photo is tapped.
		vh.photoImageView.setOnClickListener(new CommpentOnClickListenerImpl(1, position));
		return convertView;
	}
	
	private void setLayoutParams(ImageView photoImage,RelativeLayout operatLayout) {
		photoImage.getLayoutParams().width  = mWidth;
		photoImage.getLayoutParams().height = mWidth;
		operatLayout.getLayoutParams().width = mWidth;
	}

	/**
	 * Type 1 opens PhotoMainActivity with extra type 2, type 2 starts a rotation and type 3
	 * deletes; Util.isFastDoubleClick screens out rapid repeat taps.
	 */
	public class CommpentOnClickListenerImpl implements OnClickListener{

		private int position,type;
		
		public CommpentOnClickListenerImpl(int type,int position){
			this.type     = type;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(!Util.isFastDoubleClick()){
				switch (type) {
				case 1://拍照
					Intent intent = new Intent(mContext,PhotoMainActivity.class);
					intent.putExtra("type", 2);
					((Activity)mContext).startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 2://旋转
					if(!mScaleFlag){
						mScaleFlag = true;
						// The dialog is kept in mWaitDialog so onPostExecute can dismiss it, and
						// it is made non-cancelable.
						mWaitDialog = new WaitDialog((Activity) mContext);
						mWaitDialog.setMessage(R.string.jm_scale_photo_dialog_str);
						mWaitDialog.setCancelable(false);
						new ScaleImageAsyncTask(position).execute();
					}
					break;
				case 3://删除
					// Removing one entry and appending a new one shifts later photos left and
					// keeps the count; for example [A, B, C] with A deleted becomes [B, C, new].
					PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoList.get(position).mPhotoPath,"");
					mPhotoList.remove(position);
					PhotoInfo photoInfo = new PhotoInfo();
					mPhotoList.add(photoInfo);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Does the rotation off the UI thread and returns the saved file name, or null when the source
	 * bitmap cannot be loaded.
	 */
	private class ScaleImageAsyncTask extends AsyncTask<String, Integer, String>{

		private int position;
		
		public ScaleImageAsyncTask(int position){
			this.position = position;
		}
		
		@Override
		protected String doInBackground(String... params) {
			PhotoInfo info      = mPhotoList.get(position);
			Matrix    matrix    = new Matrix();
			// The angle stored in PhotoDao for mPhotoPath; Matrix.setRotate takes degrees.
			int       roatenum  = PhotoDao.getInstan(mContext).getRotatenumByPhotoPath(info.mPhotoPath);
			matrix.setRotate(roatenum);
			Bitmap    oldbitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(info.mSecondPath),mOptions);
			if (oldbitmap == null) {
				return null;
			}
			Bitmap newbitmap    = Bitmap.createBitmap(oldbitmap, 0, 0,oldbitmap.getWidth(), oldbitmap.getHeight(), matrix, true);
			// The cached bitmap is replaced under the same key, so the next bind of this cell gets
			// the rotated image from loadNativeImage.
			NativeImageLoader.getInstance().removeBitmapFromMemCache(info.mSecondPath);
			NativeImageLoader.getInstance().addBitmapToMemoryCache(info.mSecondPath, newbitmap);
			// The returned name builds the full path that is written to PhotoDao, and the file at
			// the previous mScalePath is then deleted.
			String    mScalefilename = PhotoFileCopyUtils.getIntance().savePicInLocal(newbitmap,"/mnt/sdcard/9man/mcomics/recorder/temp/scale/","",1);
			String    mScalepath  = "/mnt/sdcard/9man/mcomics/recorder/temp/scale/"+mScalefilename;
			PhotoDao.getInstan(mContext).updatePhoto(info.mSecondPath,mScalepath,info.mFileName,roatenum,info.mPhotoPath,"");
			FileHelper.getIntance().deleteTemp(info.mScalePath);
			return mScalefilename;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismissing the dialog and clearing the flag come before the null check, so a failed
			// load still leaves rotation available.
			if(mWaitDialog != null){
				mWaitDialog.dismiss( );
				mWaitDialog = null;
			}
			mScaleFlag = false;
			if (result == null) {
				return;
			}
			// The entry is marked scaled with the new file name and path, then the grid is
			// redrawn.
			PhotoInfo info  = mPhotoList.get(position);
			info.mIsScale    = true;
			info.mFileName   = result;
			info.mScalePath = "/mnt/sdcard/9man/mcomics/recorder/temp/scale/"+info.mFileName;
			mPhotoList.set(position, info);
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	
}
