/*
 * Backs a draggable grid of photos from which one is picked as the cover, and lets each photo be
 * rotated or opened for editing. getView builds a cell for each position, tags its image with the
 * photo's second path, and shows a memory-cached bitmap or a placeholder. loadBitmaps later fills
 * the visible cells found by that tag, on the first onScroll that has visible items and whenever
 * scrolling stops. The chosen cover path is kept in DiyData under "diy_covername" and toggled by
 * tapping a cell. Rotation runs in ScaleImageAsyncTask and rewrites the cached bitmap, the saved
 * file and the database rows before refreshing the grid, while reorderItems and setHideItem
 * support dragging.
 */
package com.norrorix.mv.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.db.diy.DiyPictureDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.view.MyImageView;
import com.norrorix.mv.store.view.dragGridView.DragGridListener;
import com.norrorix.mv.store.view.dragGridView.DragGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

public class CoverAdapter extends BaseAdapter implements AbsListView.OnScrollListener,DragGridListener{

	/**
	 * The constructor stores the caller's list reference, so reorderItems and the listeners change
	 * the same list the caller holds; every position in this class indexes into it.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

	private Context mContext;
	/**
	 * Written by each cell's measure listener and passed to NativeImageLoader as the target size;
	 * it stays 0,0 until some cover image has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	
	private WaitDialog mWaitDialog;
	/**
	 * mHidePosition of -1 matches no position, so no cell is hidden.
	 */
	private int mFirstVisibleItem,mVisibleItemCount,mHidePosition = -1;
	private DragGridView mGridView;
	private boolean mScaleFlag = false;
	public boolean mIsFirst = true;
	private int mVideoType;

	public CoverAdapter(Context context, ArrayList<PhotoInfo> mlist,DragGridView mGridView,int mVideotype) {
		this.mContext = context;
		this.mPhotoList = mlist;
		this.mGridView = mGridView;
		this.mVideoType = mVideotype;
		// PauseOnScrollListener pauses Universal Image Loader during scroll and fling and forwards
		// each scroll event to this adapter's onScroll and onScrollStateChanged.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;

		// Without this one-time load the first screen would keep placeholders until the user
		// scrolled and stopped, because no idle state arrives before that.
		if (mIsFirst && visibleItemCount > 0) {
			loadBitmaps(firstVisibleItem, visibleItemCount);
			mIsFirst = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// Uses the range saved by the latest onScroll, since this callback carries no
			// positions.
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}

	}

	/**
	 * Covers positions firstVisibleItem to firstVisibleItem + visibleItemCount - 1; for example 4
	 * and 6 give positions 4 to 9. A bitmap returned at once is set directly. Otherwise the
	 * placeholder is shown and the callback sets the image once it is loaded. Any exception, such
	 * as an index past the end, ends the pass.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				PhotoInfo info = mPhotoList.get(i);

				if (info.mSecondPath.length() != 0) {

					Bitmap mBitmap = NativeImageLoader.getInstance()
							.loadNativeImage(info.mSecondPath, mPoint,
									new NativeImageLoader.NativeImageCallBack() {

										@Override
										public void onImageLoader(
												Bitmap bitmap, String path) {
											// The view is looked up again when the callback runs
											// because the cell may have been rebuilt or scrolled
											// away by then; a null lookup skips it.
											ImageView mImageView = (ImageView) mGridView
													.findViewWithTag(info.mSecondPath);
											if (bitmap != null
													&& mImageView != null) {
												mImageView
														.setImageBitmap(bitmap);
											}
										}
									});
					ImageView mImageView = (ImageView)mGridView.findViewWithTag(info.mSecondPath);
					if(mBitmap != null && mImageView != null){
						mImageView.setImageBitmap(mBitmap);
					}else if(mImageView != null){
						mImageView.setImageResource(R.drawable.jm_image_bg_default);
					}
				}
			}
		} catch (Exception e) {
		}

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
	 * Reads only the memory cache and never loads from disk. The scale listener is attached to
	 * rImageView here only on a cache hit.
	 */
	public Bitmap setImageForImageView(String imagePath,ImageView imageView,ImageView rImageView,int position) { 
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache( imagePath ); 
        if( bitmap != null ) {
        	rImageView.setOnClickListener(new ScaleOnClickListenerImpl(position));
            imageView.setImageBitmap( bitmap );
        } else {
            imageView.setImageResource(R.drawable.jm_image_bg_default);
        }
        return bitmap;
}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PhotoInfo info = mPhotoList.get(position);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_cover_choose_item, null);
		MyImageView cover_image = (MyImageView) view.findViewById(R.id.cover_image);
		ImageView choose_image = (ImageView) view.findViewById(R.id.choose_image);
		RelativeLayout item_view = (RelativeLayout) view.findViewById(R.id.item_view);
		ImageView rightbtn = (ImageView) view.findViewById(R.id.right_sacle);
		ImageView picEditBtn = (ImageView)view.findViewById(R.id.picture_edit);
		
		
		
		cover_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			
			@Override
			public void onMeasureSize(int width, int height) {
				mPoint.set(width, height);
			}
		});
		
		// This tag is the key loadBitmaps and its callbacks use to find the cell's image view.
		cover_image.setTag(info.mSecondPath);
		
		setImageForImageView(info.mSecondPath, cover_image, rightbtn,position);
		
		rightbtn.setOnClickListener(new ScaleOnClickListenerImpl(position));

		picEditBtn.setOnClickListener(new PicEditOnClickImpl(position));
		
		
		// When mVideoType is 2, the rotate and edit buttons are hidden for every cell.
		if(mVideoType == 2){
			rightbtn.setVisibility(View.GONE);
			picEditBtn.setVisibility(View.GONE);
		}
	
		
		// An empty stored value means no cover is chosen. The matching cell shows the check image
		// and a translucent dark filter over its picture.
		String diy_covername = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
		if(diy_covername.length() != 0 && diy_covername.equals(info.mSecondPath)){
			choose_image.setVisibility(View.VISIBLE);
			cover_image.setColorFilter(Color.parseColor("#77000000"));
		}else{
			choose_image.setVisibility(View.GONE);
			cover_image.setColorFilter(null);
		}
			
		
		item_view.setOnClickListener(new MyFrameLayOutClickLoistener(position));
		item_view.setOnLongClickListener(
				new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						// Returns false, so this listener leaves the long press unconsumed after
						// asking the grid to start its long-press handling.
						mGridView.setItemOnLongClickListener();
						return false;
					}
				});

		// The cell being dragged stays in the layout but is drawn invisible.
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Tapping the current cover clears "diy_covername" to empty, and tapping any other cell stores
	 * its second path, so at most one cover is chosen; notifyDataSetChanged redraws the check
	 * marks.
	 */
	private class MyFrameLayOutClickLoistener implements View.OnClickListener{

		private int position;
		
		public MyFrameLayOutClickLoistener(int pos){
			position = pos;
		}
		
		public void onClick(View v) {
			PhotoInfo info = mPhotoList.get(position);
	
			 String coverName = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
			if( coverName.length() != 0 && coverName.equals(info.mSecondPath) ){
				DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
			}else{
				DiyData.getIntance().insertStringData(mContext, "diy_covername", info.mSecondPath);
			}
		
			mPhotoList.set(position, info);
			notifyDataSetChanged();
		}
	}

	/**
	 * Moves one element by adjacent swaps, shifting the items between the two positions by one.
	 * For example, with A B C D, old 1 and new 3 swap (1,2) then (2,3), giving A C D B. It also
	 * sets "isadjust" to record that the order changed.
	 */
	public void reorderItems(int oldPosition, int newPosition) {
		PhotoInfo item = mPhotoList.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mPhotoList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mPhotoList, i, i - 1);
			}
		}
		 DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
		mPhotoList.set(newPosition, item);

	}

	/**
	 * Pass -1 to show every cell again.
	 */
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
	
	/**
	 * Rotates the photo at the captured position by the angle stored in PhotoDao on a background
	 * thread. It returns the saved file name, or null when the source cannot be decoded.
	 */
	private class ScaleImageAsyncTask extends AsyncTask<String, Integer, String>{

		private int position;
		
	public ScaleImageAsyncTask(int pos){
		position = pos;
	}
		
		@Override
		protected String doInBackground(String... params) {

			PhotoInfo info = mPhotoList.get(position);
			Matrix matrix = new Matrix();
			// The stored value is used as a rotation in degrees, as Matrix.setRotate expects.
			int roatenum = PhotoDao.getInstan(mContext).getRotatenumByPhotoPath(info.mPhotoPath);
			matrix.setRotate(roatenum);
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync( ImageDownloader.Scheme.FILE.wrap(info.mSecondPath));
			if (bitmap == null) {
				return null;
			}
			 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Replacing the cache entry makes setImageForImageView show the rotated bitmap on the
			// next redraw.
			NativeImageLoader.getInstance().removeBitmapFromMemCache( info.mSecondPath );
			NativeImageLoader.getInstance().addBitmapToMemoryCache( info.mSecondPath, bitmap); 
			 String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap, "/mnt/sdcard/9man/mcomics/recorder/temp/scale/", "", 1);
			String scalepth = "/mnt/sdcard/9man/mcomics/recorder/temp/scale/"+filename;
			 // Records the new scaled path, file name and angle against the photo's second path,
			 // then points the DIY picture row at the new file.
			 PhotoDao.getInstan(mContext).updatePhoto(info.mSecondPath, scalepth, filename, roatenum, info.mPhotoPath, "");
			 
			DiyPictureDao.getInstan(mContext).updateDiyPictureByPhotoPath(info.mPhotoPath, filename);
			
			 
			 // info.mScalePath still names the previous scaled file here, because it is updated
			 // only in onPostExecute.
			 FileHelper.getIntance().deleteTemp(info.mScalePath);
			 
			return filename;
		}
		
		@Override
		protected void onPostExecute(String result) {
			

			// Runs on the UI thread. The dialog and mScaleFlag are cleared before the null check,
			// so a failed rotation still lets the next tap start a new task.
			if(mWaitDialog != null){
	    		mWaitDialog.dismiss();
	    		mWaitDialog = null;
	    	}
	    	
	    	mScaleFlag = false;
			
			if (result == null) {
				return;
			}
			PhotoInfo info = mPhotoList.get(position);
			info.mIsScale = true;
			info.mFileName = result;
			// Builds the scaled path from the same directory the background step saved into.
			info.mScalePath = "/mnt/sdcard/9man/mcomics/recorder/temp/scale/"+info.mFileName;
			mPhotoList.set(position, info);
			 DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			notifyDataSetChanged();
		}
		
	}
	
	private class ScaleOnClickListenerImpl implements View.OnClickListener{

		private int position;

		public ScaleOnClickListenerImpl(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// mScaleFlag stays true until onPostExecute, so taps during a running rotation are
			// ignored.
			if(mScaleFlag == false){
			mScaleFlag = true;
			mWaitDialog = new WaitDialog((Activity)mContext);
        	mWaitDialog.setMessage(R.string.jm_scale_photo_dialog_str);
        	mWaitDialog.setCancelable(false);
        	ScaleImageAsyncTask task = new ScaleImageAsyncTask(position);
			task.execute();
			}
		}
		
	}
	
	private class PicEditOnClickImpl implements View.OnClickListener{

		private int position;

		public PicEditOnClickImpl(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The stored picture info is looked up by the photo's file name and encoded before it
			// goes into the Comic.
			PhotoInfo info = mPhotoList.get(position);
			String picInfo = DiyPictureDao.getInstan(mContext).getDiypictureByFileName(info.mFileName);
			picInfo = StartDiyHighActivityUtils.getInstant().encodeString(picInfo);
			 Comic comic = new Comic();
			 comic.photopath = info.mPhotoPath;
			 // Uses the rotated file when one exists; an empty scale path falls back to the second
			 // path.
			 comic.secondpath = info.mScalePath.length() == 0 ? info.mSecondPath:info.mScalePath;
			 comic.filename = info.mFileName;
			 comic.message = picInfo;
			 comic.hvflag = 1;
			 // Hands the Comic to CheckLocalVersionThread, which runs on its own thread.
			 new CheckLocalVersionThread(mContext, comic, 3).start();
			
		
		}
		
	}

}
