/*
 * Binds videos into a sticky-header grid. Cells are grouped by each video's mSection, and each
 * group is labelled with the date and weekday of its item's mLastModified. Unlike the folder list,
 * every getView call asks NativeImageLoader for the thumbnail directly, sized by a Point that the
 * cover views' measure callbacks keep updated. A returned bitmap is shown at once; otherwise the
 * default image stays until the loader's callback finds the view by its path tag. Each cell shows
 * its mVideoTime as a relative date, and tapping the cover opens the player for that video.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.video.show.ImportVideoPlayActivity;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// 视频展示界面的Adapter，按日期分组显示
public class ImportVideoShowAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private Context mContext;
	private StickyGridHeadersGridView mGridView;
	private int mVideoType;// 视频类型
	private LayoutInflater mInflater;
	/**
	 * Shared by all cells and overwritten by each cover's measure callback. It stays (0,0) until
	 * the first cover is measured, which is the size passed with early requests.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	public ImportVideoShowAdapter(Context context,
			StickyGridHeadersGridView gridview, ArrayList<VideoInfo> videoList,int videotype) {
		this.mContext = context;
		this.mVideoList = videoList;
		this.mGridView = gridview;
		this.mVideoType = videotype;
		this.mInflater = LayoutInflater.from(mContext);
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

	/**
	 * Adjacent positions with equal ids share one header. For example, sections 0,0,1 give two
	 * headers, and the first spans positions 0 and 1.
	 */
	@Override
	public long getHeaderId(int position) {
		return mVideoList.get(position).mSection;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final VideoInfo mVideoInfo = mVideoList.get(position);// 视频的属性实体类
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_photo_show_item,
					null);
			holder.mItem_View = (FrameLayout) convertView
					.findViewById(R.id.item_view);
			holder.mCover_Image = (MyImageView) convertView
					.findViewById(R.id.cover_image);
			holder.videoTime_View = (RelativeLayout) convertView
					.findViewById(R.id.videoTime_view);
			holder.videoTime_Text = (TextView) convertView
					.findViewById(R.id.videoTime_text);
			RelativeLayout chooseView = (RelativeLayout) convertView
					.findViewById(R.id.choose_view);
			// The item layout has a selection overlay that this screen never uses. It is hidden
			// only at inflation, and recycled cells keep it hidden.
			chooseView.setVisibility(View.GONE);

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
		// Set before the load so the callback can find this view by path. When the cell is
		// recycled, its tag changes, so a late callback for the old path finds no view.
		holder.mCover_Image.setTag(mVideoInfo.mVideoPath);
		Bitmap bmp = NativeImageLoader.getInstance().loadNativeImage(
				mContext, mVideoInfo.mVideoPath, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {

						// Looks up the path passed to the callback, which the null check below
						// allows to match no view.
						ImageView iamgeview = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null
								&& iamgeview != null) {
							iamgeview.setImageBitmap(bitmap);
						}
					}
				});
		// A null result shows the default image until the callback replaces it.
		setImageForImageView(holder.mCover_Image, bmp);
		holder.videoTime_View.setVisibility(View.VISIBLE);
		holder.videoTime_Text.setText(RelativeDateFormat
				.format(mVideoInfo.mVideoTime));
		holder.mCover_Image
				.setOnClickListener(new onItemClickListenerImpl(position));
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final VideoInfo mVideoInfo = mVideoList.get(position);// 视频的属性实体类
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			holder.mDate_Text = (TextView) convertView
					.findViewById(R.id.date_text);
			holder.mWeek_Text = (TextView) convertView
					.findViewById(R.id.week_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The returned map is read under the keys "date" and "week".
		HashMap<String, String> map = RelativeDateFormat
				.chageToDate2(mVideoInfo.mLastModified);
		holder.mDate_Text.setText(map.get("date"));
		holder.mWeek_Text.setText(map.get("week"));
		return convertView;
	}

	/**
	 * GridView的头部Item类
	 * */
	public class HeaderViewHolder {
		public TextView mDate_Text;
		public TextView mWeek_Text;
	}

	/**
	 * GridView的子Item类
	 * */
	public class ViewHolder {
		public FrameLayout mItem_View;
		public MyImageView mCover_Image;
		public RelativeLayout videoTime_View;
		public TextView videoTime_Text;
	}

	/**
	 * 给ImageView设置一个Bitmap对象，Bitmap为空时显示默认图片。
	 * 
	 * @param imageview
	 *            显示视频缩略图的ImageView
	 * @param bmp
	 *            视频缩略图
	 */
	public void setImageForImageView(ImageView imageview,
			Bitmap bmp) {
		if (bmp != null) {
			imageview.setImageBitmap(bmp);
		} else {
			imageview.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;

		public onItemClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The cast below requires mContext to be an Activity. The position is the one captured
			// when the cell was last bound.
			if(!Util.isFastDoubleClick()){
			Intent mIntent = new Intent(mContext, ImportVideoPlayActivity.class);
			VideoInfo mVideoInfo = mVideoList.get(position);
			mIntent.putExtra("videopath", mVideoInfo.mVideoPath);
			mIntent.putExtra("videotype", mVideoType);
			mContext.startActivity(mIntent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
