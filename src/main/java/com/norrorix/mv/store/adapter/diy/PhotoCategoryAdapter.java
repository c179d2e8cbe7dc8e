/*
 * Lists photo folders, each with a cover thumbnail and a name with its image count; position 0
 * opens the camera instead of a folder. getView recycles rows through ViewHolder, shows a
 * memory-cached cover or a placeholder, and tags the image with its photo path. loadBitmaps fills
 * the visible rows by that tag on the first onScroll that has visible rows and each time scrolling
 * stops. When scrolling stops, the first visible position and its top offset go to the
 * ScrollCustomFilter. Tapping any other row passes its directory to PhotoMainFragment.
 */
package com.norrorix.mv.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	
	private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private Context mContext;
	/**
	 * Set by the measure listener and passed to NativeImageLoader as the target size; it stays 0,0
	 * until a row is measured.
	 */
	private Point mPoint = new Point(0, 0);
	private ListView mListView;
	private ScrollCustomFilter mCustomFilter;
	private boolean mIsFirst = true;
	private int mFirstVisibleItem,mVisibleItemCount;
	/**
	 * mScrollTop is refreshed on every state change while the list is non-empty, but mScrollPos
	 * only when scrolling goes idle.
	 */
	private int mScrollPos,mScrollTop;

	
	public PhotoCategoryAdapter(Context context,ScrollCustomFilter scrollCustomFilter,List<PhotoInfo> list,ListView listView) {
		this.mContext = context;
		this.mCustomFilter = scrollCustomFilter;
		this.mPhotoList = list;
		this.mListView = listView;
		// PauseOnScrollListener pauses Universal Image Loader while scrolling and forwards each
		// event to this adapter.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		// Loads the first screen once, since no idle state arrives before the user scrolls.
		if (mIsFirst && mVisibleItemCount > 0) {
			loadBitmaps();
			mIsFirst = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (mPhotoList.size() != 0) {
			
			// The first child is the topmost visible row, and its top is negative when that row is
			// partly scrolled off.
			View v = mListView.getChildAt(0);
			// 获取顶部的偏移量
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// 保存当前第一条数据的下标
			mScrollPos = mListView.getFirstVisiblePosition();
			// The position and offset reach the filter only when scrolling stops.
			mCustomFilter.getScroll(mScrollPos, mScrollTop);
			loadBitmaps();
		}
	}
	
	/**
	 * For example, first 0, count 5 and size 3 skip position 0, load positions 1 and 2, then break
	 * at 3. Position 0 is always skipped, which matches the camera entry that onClick treats
	 * specially.
	 */
	private void loadBitmaps() {
		try {
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem
					+ mVisibleItemCount; i++) {
				if (i == mPhotoList.size())
					break;
				if (i != 0) {
					final PhotoInfo mPhotoInfo = mPhotoList.get(i);

					Bitmap mBitmap = NativeImageLoader.getInstance()
							.loadNativeImage(mPhotoInfo.mPhotoPath, mPoint,
									new NativeImageLoader.NativeImageCallBack() {

										@Override
										public void onImageLoader(
												Bitmap bitmap, String path) {
											ImageView mImageView = (ImageView) mListView
													.findViewWithTag(mPhotoInfo.mPhotoPath);

											if (bitmap != null
													&& mImageView != null) {

												mImageView
														.setImageBitmap(bitmap);
											}
										}
									});
					// A bitmap returned at once is applied now; otherwise the callback applies it
					// once it is loaded.
					ImageView mImageView = (ImageView)mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
					if(mBitmap!=null && mImageView!=null){
					mImageView.setImageBitmap(mBitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		
		ViewHolder vh;
		// Only newly inflated rows build a holder and attach the measure listener; recycled rows
		// reuse both.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.layout_photo_category_item, null);
			vh.mItem_View = (RelativeLayout)convertView.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView)convertView.findViewById(R.id.cover_image);
			vh.mFolderName_Text = (TextView)convertView.findViewById(R.id.folderName_text);
			vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});

			// 给view绑定一个viewHolder，方便后期取出
			convertView.setTag(vh);
		} else {
			// 通过view的tag就能取出其绑定的viewHolder，提高效率
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The tag is reset on every bind because a recycled row may still carry another folder's
		// path.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		// An entry whose name contains the marker text and has zero images shows the camera icon
		// and a name without a count.
		if (mPhotoInfo.mFolderName.contains("我要拍照") && mPhotoInfo.mImageCounts == 0) {
			vh.mFolderName_Text.setText( mPhotoInfo.mFolderName);
			vh.mCover_Image.setImageResource(R.drawable.take_photo_icon);
		} else {

			vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName + " " + "(" + mPhotoInfo.mImageCounts + ")");

			// Reads only the memory cache; loadBitmaps supplies the cover later on a miss.
			setImageForImageView(mPhotoInfo.mPhotoPath, vh.mCover_Image);
		}

		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		return convertView;
	}
	
	public void setImageForImageView(String mImagepath,ImageView mImageView) { 
        
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache( mImagepath ); 
        if( bitmap != null ) {
            mImageView.setImageBitmap( bitmap );
        } else {
            mImageView.setImageResource(R.drawable.jm_image_bg_default);
        }
}
	
	public class ViewHolder {
		public RelativeLayout mItem_View;
		public MyImageView mCover_Image;
		public TextView mFolderName_Text;
	}
	
	private class onItemClickListenerImpl implements View.OnClickListener{

		private int position;
		
		public onItemClickListenerImpl(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Util.isFastDoubleClick drops rapid repeated taps.
			if( !Util.isFastDoubleClick() ){
				if (position == 0) {
					// Position 0 starts the still-image camera with request code 10 for the
					// hosting activity's result. Any exception, such as no activity handling the
					// action, shows a toast instead.
					try {
						intent
								.setAction("android.media.action.STILL_IMAGE_CAMERA");
						((Activity)mContext).startActivityForResult(intent, 10);
					} catch (Exception e) {
						Util.toastMessage(((Activity)mContext), "打开相机出错");
					}
				} else {
					// The folder's directory is handed over only when a PhotoMainFragment instance
					// exists; otherwise the tap does nothing.
					if( PhotoMainFragment.getIntance() != null ){
						PhotoMainFragment.getIntance().putData(1, mPhotoList.get(position).mDirPath);
					}
				}
			}
		}
	}

}
