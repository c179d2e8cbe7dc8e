/*
 * Binds one list row per video folder, showing the folder name with its video count and a cover
 * thumbnail taken from that folder's video path. The constructor installs a PauseOnScrollListener
 * that forwards scroll events back to this adapter, so thumbnails are requested for the visible
 * rows once on the first onScroll that has visible rows, and after that each time scrolling goes
 * idle. getView tags each cover ImageView with its video path and records its measured size in a
 * shared Point, which loadBitmaps uses to size requests and find views. Tapping a row opens that
 * folder's video screen.
 */
package com.norrorix.mv.store.adapter.video;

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
import com.norrorix.mv.store.a.video.show.ImportVideoShowActivity;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

// 导入视频文件夹界面的Adapter
public class ImportVideoCategoryAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener{

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so positions
	 * in getView, loadBitmaps and the click listener all index the caller's list.
	 */
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();

	private ListView mListView;

	private Context mContext;

	private ScrollCustomFilter mCustomFilter;

	/**
	 * Shared by every row: each cover's measure callback overwrites it, and it stays (0,0) until
	 * the first cover has been measured.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	private int mVideoType;// 视频类型
	/**
	 * Last range reported by onScroll, kept so that onScrollStateChanged can load the same visible
	 * rows once scrolling stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Cleared after the first load so that later onScroll calls leave loading to the idle state.
	 */
	private boolean mIsFirst = true;

	private int mScrollTop;// 滚动到顶部的位移距离
	private int mScrollPos;// 滚动到的位置

	@SuppressWarnings("deprecation")
	public ImportVideoCategoryAdapter(Context context,
			ScrollCustomFilter filter, ListView listview,
			ArrayList<VideoInfo> videoList,int videotype) {
		this.mContext = context;
		this.mCustomFilter = filter;

		this.mListView = listview;

		this.mVideoList = videoList;
		this.mVideoType = videotype;

		// 滑动时暂停ImageLoader的加载，并把滚动事件转给本Adapter
		this.mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
		if (mIsFirst && visibleItemCount > 0) {
			loadBitmaps(firstVisibleItem, visibleItemCount);
			mIsFirst = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mVideoList.size() != 0) {
			View first_view = mListView.getChildAt(0);
			// Pixel top of the first child, e.g. -40 when that row is scrolled 40 px above the
			// list's top. It stays 0 when there is no child.
			mScrollTop = first_view == null ? 0 : first_view.getTop();
		}
		// 仅当ListView静止时才去加载图片
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 获取当前位置
			mScrollPos = mListView.getFirstVisiblePosition();
			// Reports the first visible position and its pixel offset to the filter on every stop.
			// Together they describe the current scroll position.
			mCustomFilter.getScroll(mScrollPos, mScrollTop);
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	/**
	 * 加载Bitmap对象。为屏幕中所有可见的ImageView加载视频缩略图，
	 * 已取得的Bitmap直接设置，其余的在加载完成后通过回调设置。
	 * 
	 * @param firstVisibleItem
	 *            第一个可见的ImageView的下标
	 * @param visibleItemCount
	 *            屏幕中总共可见的元素数
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		Bitmap bitmap = null;
		// For example, firstVisibleItem 3 with visibleItemCount 5 covers positions 3 to 7.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			try {
				final VideoInfo mVideoInfo = mVideoList.get(i);
				
				// The callback finds the view by path tag. If the row has since been recycled for
				// another video, no view matches and the bitmap is dropped.
				bitmap = NativeImageLoader.getInstance().loadNativeImage(mContext,mVideoInfo.mVideoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView iamgeview = (ImageView) mListView
									.findViewWithTag(mVideoInfo.mVideoPath);
							if (bitmap != null
									&& iamgeview != null) {
								iamgeview.setImageBitmap(bitmap);
							}
						}
					});
				ImageView iamgeview = (ImageView) mListView
						.findViewWithTag(mVideoInfo.mVideoPath);
				// A non-null result is available at once, so it is set here instead of waiting for
				// the callback.
				if (bitmap != null) {
					iamgeview.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends this pass, so the remaining visible positions are skipped.
				break;
			}
		}
	}

	/**
	 * 给ImageView设置一个Bitmap对象，如果内存缓存中已经有这个Bitmap，就直接设置给ImageView，
	 * 否则显示默认图片。
	 * 
	 * @param videoPath
	 *            视频的绝对路径
	 * @param imageview
	 *            显示视频缩略图的ImageView
	 */
	public void setImageForImageView(String videoPath, ImageView imageview) {
		// Reads only the memory cache and starts no load. Thumbnails that are not cached wait for
		// loadBitmaps.
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
				videoPath);
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		} else {
			imageview.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoInfo mVideoInfo = mVideoList.get(position);// 视频的属性实体类
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_photo_category_item, null);
			holder.mItem_View = (RelativeLayout) convertView
					.findViewById(R.id.item_view);
			holder.mCover_Image = (MyImageView) convertView
					.findViewById(R.id.cover_image);
			holder.mFolderName_Text = (TextView) convertView
					.findViewById(R.id.folderName_text);

			// Registered only when a row is inflated. Recycled rows keep the same listener, which
			// writes into the shared mPoint.
			holder.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mFolderName_Text.setText(mVideoInfo.mFolderName + "("
				+ mVideoInfo.mVideoCounts + ")");
		String videopath = mVideoInfo.mVideoPath;
		// The tag must match the path used in loadBitmaps, because both the immediate set and the
		// callback find the view by this tag.
		holder.mCover_Image.setTag(videopath);
		holder.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
		setImageForImageView(videopath, holder.mCover_Image);
		holder.mItem_View
				.setOnClickListener(new OnItemClickListenerImpl(position));
		return convertView;
	}

	public class ViewHolder {
		RelativeLayout mItem_View;
		MyImageView mCover_Image;
		TextView mFolderName_Text;
	}

	private class OnItemClickListenerImpl implements View.OnClickListener {
		private int position;

		public OnItemClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The cast below requires mContext to be an Activity, otherwise a ClassCastException
			// is thrown after the activity has started.
			if(!Util.isFastDoubleClick()){
				VideoInfo mVideoInfo = mVideoList.get(position);
				Intent mIntent = new Intent(mContext, ImportVideoShowActivity.class);
				mIntent.putExtra("currentFolderName", mVideoInfo.mDirPath);
				mIntent.putExtra("folderName", mVideoInfo.mFolderName);
				mIntent.putExtra("videotype", mVideoType);
				mContext.startActivity(mIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
