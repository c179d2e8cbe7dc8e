/*
 * Shows scene photos in a grid and, when from is 10030, lets a tap choose or clear one photo as
 * the cover. The chosen photo's mSecondPath is kept in DiyData under "diy_covername", and each
 * bind compares against it to show the check mark and dark overlay. getView only shows bitmaps
 * already in NativeImageLoader's memory cache. The scroll listener installed by the constructor
 * loads the visible items on first display and again whenever scrolling stops. Loaded bitmaps
 * reach their ImageView by looking it up in the grid through the tag mSceneName + mSecondPath.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.MyImageView;
import com.norrorix.mv.store.view.dragGridView.DragGridListener;
import com.norrorix.mv.store.view.dragGridView.DragGridView;

import java.io.File;
import java.util.ArrayList;

public class DiyHighCoverChooseAdapter extends BaseAdapter implements
		DragGridListener {

	private Activity activity;
	private ArrayList<PhotoInfo> list;

	/**
	 * Updated by every cover image's measure callback and passed to the loader as the target size;
	 * it stays 0,0 until a row has been measured.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	private DragGridView mGridView;// 声明GridView对象，通过它来加载item
	/**
	 * Lets onScroll trigger the initial load once, on the first call that reports visible items;
	 * after that, loads happen only when scrolling goes idle.
	 */
	private boolean isFirstEnterThisActivity = true;

	/**
	 * 来源，为10030时item可点击选择封面
	 */
	private int from;
	private String scenename;

	/**
	 * GridView第一个可见项的索引
	 */
	private int mFirstVisibleItem;
	/**
	 * GridView当前可见项的总数
	 */
	private int mVisibleItemCount;

	/**
	 * @param activity
	 * @param list
	 * @param mGridView
	 * @param from
	 *            来源，为10030时item可点击选择封面
	 */
	public DiyHighCoverChooseAdapter(Activity activity,
			ArrayList<PhotoInfo> list, DragGridView mGridView, int from) {
		this.activity = activity;
		this.list = list;
		this.mGridView = mGridView;
		this.from = from;
		// Reads the current scene name ("allscene" by default) and makes sure that scene's scale
		// folder exists.
		scenename = FileStorageXML.readXmlFile(activity, "DiyMV",
				"nowscenename", "allscene");
		File scale = new File(
				"/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename
						+ "/scale/");
		if (!scale.exists()) {
			scale.mkdirs();
		}
		// Replaces any scroll listener already on the grid; without it, no image beyond the memory
		// cache would ever be loaded.
		mGridView.setOnScrollListener(new OnScrollListenerImpl());
	}

	/**
	 * 加载Bitmap对象
	 * 
	 * @param mFirstVisibleItem
	 * @param mVisibleItemCount
	 */
	private void loadBitmaps(int mFirstVisibleItem, int mVisibleItemCount) {
		// Requests each visible index; for example, first 3 and count 4 give indexes 3 to 6. A
		// bitmap returned at once is shown; otherwise the placeholder is shown and the callback
		// fills the view later. Any exception is printed and ends the remaining items of this
		// pass.
		try {
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem
					+ mVisibleItemCount; i++) {
				final int position = i;
				String mImageUrl = list.get(i).mSecondPath;
				final Bitmap mBitmap = NativeImageLoader.getInstance()
						.loadNativeImage(mImageUrl, mPoint, activity,
								new NativeImageLoader.DiyNativeImageCallBack() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {

										// The view is found by tag when the callback runs instead
										// of being captured. By then a recycled row carries
										// another item's tag and is not found, so a late bitmap
										// never lands on the wrong item.
										ImageView mImageView = (ImageView) mGridView
												.findViewWithTag(list
														.get(position).mSceneName
														+ list.get(position).mSecondPath);
										if (bitmap != null && mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});
				ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(list.get(i).mSceneName
								+ list.get(i).mSecondPath);
				if (mBitmap != null) {
					mImageView.setImageBitmap(mBitmap);
				} else {
					mImageView
							.setImageResource(R.drawable.jm_image_bg_default);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses only the memory cache and returns the cached bitmap, or null when the placeholder was
	 * shown.
	 */
	public Bitmap setImageForImageView(String imagePath, ImageView imageView,
			ImageView rightbtn, int position) {
		// 从内存缓存中获取图片
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
				imagePath);
		if (bitmap != null) {
			// 注意哦，如果内存缓存里面有该图片的缓存数据的话，直接显示出来
			imageView.setImageBitmap(bitmap);
		} else {
			// 显示默认的图片
			imageView.setImageResource(R.drawable.jm_image_bg_default);
		}
		return bitmap;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PhotoInfo info = list.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_cover_choose_item, null);
			holder.cover_image = ((MyImageView) convertView
					.findViewById(R.id.cover_image));
			holder.choose_image = ((ImageView) convertView
					.findViewById(R.id.choose_image));
			holder.item_view = ((RelativeLayout) convertView
					.findViewById(R.id.item_view));
			holder.rightbtn = ((ImageView) convertView
					.findViewById(R.id.right_sacle));
			holder.picEditBtn = ((ImageView) convertView
					.findViewById(R.id.picture_edit));
			holder.cover_image
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {
						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.cover_image
					.setImageResource(R.drawable.jm_image_bg_default);
		}

		// This tag is the key loadBitmaps uses to find the view, so it must stay mSceneName +
		// mSecondPath.
		holder.cover_image.setTag(info.mSceneName + info.mSecondPath);
		holder.rightbtn.setTag(info.mSceneName + position);
		holder.picEditBtn.setTag(info.mSceneName + info.mSecondPath + position);
		holder.rightbtn.setVisibility(View.GONE);
		holder.picEditBtn.setVisibility(View.GONE);
		setImageForImageView(info.mSecondPath,
				holder.cover_image, holder.rightbtn, position);

		// Read on every bind; an empty value means no cover is chosen, so no row is marked.
		String coverName = DiyData.getIntance().getStringData(activity,
				"diy_covername", "");

		if (coverName.length() != 0 && coverName.equals(info.mSecondPath)) {
			holder.choose_image.setVisibility(View.VISIBLE);
			holder.cover_image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.choose_image.setVisibility(View.GONE);
			holder.cover_image.setColorFilter(null);
		}

		// Only from 10030 attaches the click listener; otherwise rows cannot be selected.
		if (from == 10030) {
			holder.item_view.setOnClickListener(new MyFrameLayOutClickLoistener(
					position));
		}

		return convertView;
	}

	class MyFrameLayOutClickLoistener implements View.OnClickListener {

		private int position;

		public MyFrameLayOutClickLoistener(int position) {
			this.position = position;
		}

		/**
		 * Toggles the cover: tapping the current cover stores "", and tapping another photo stores
		 * its path. For example, with cover A, tapping B stores B and tapping B again clears it.
		 * The rebind then moves or removes the check mark on every visible row.
		 */
		@Override
		public void onClick(View v) {
			PhotoInfo info = list.get(position);

			String coverName = DiyData.getIntance().getStringData(activity,
					"diy_covername", "");

			if (coverName.length() != 0 && coverName.equals(info.mSecondPath)) {
				DiyData.getIntance().insertStringData(activity,
						"diy_covername", "");
			} else {
				DiyData.getIntance().insertStringData(activity,
						"diy_covername", info.mSecondPath);
			}
			list.set(position, info);

			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public MyImageView cover_image;
		public ImageView choose_image;
		public RelativeLayout item_view;
		public ImageView rightbtn;
		public ImageView picEditBtn;
	}

	/**
	 * GridView滑动的时候的监听，第一次进入时以及滑动停止时加载可见项的图片
	 */
	class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 将当前第一个可见项 赋值给 mFirstVisibleItem
			mFirstVisibleItem = firstVisibleItem;
			// 将当前可见项的总数 赋值给 mVisibleItemCount
			mVisibleItemCount = visibleItemCount;
			// 下面这个if分句主要是用来控制如果是第一次进入该activity的话，就去加载可见项里面的图片的
			if (isFirstEnterThisActivity && visibleItemCount > 0) {
				loadBitmaps(firstVisibleItem, visibleItemCount);// 加载图片
				isFirstEnterThisActivity = false;// 控制变量
			}

		}

		/**
		 * 当滑动状态改变时，有三种状态 SCROLL_STATE_IDLE,SCROLL_STATE_FLING 和
		 * SCROLL_STATE_TOUCH_SCROLL 分别对应这 静止，飞滑，触摸，如果检测到静止的时候加载图片
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 加载图片
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}

		}
	}

	/**
	 * Both drag callbacks are empty, so dragging never reorders or hides items in the list.
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
	}

	@Override
	public void setHideItem(int hidePosition) {
	}

}
