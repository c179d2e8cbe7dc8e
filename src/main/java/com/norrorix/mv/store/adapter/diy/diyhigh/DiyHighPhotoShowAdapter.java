/*
 * Binds a photo grid with sticky date headers, where each cell shows a thumbnail with a selection
 * mark. Whether a photo is selected comes from PhotoDao for the current scene name on every bind.
 * A tap on the choose area writes that state back by inserting or deleting the photo's row, so the
 * database, not the list, decides the mark. Thumbnails come from NativeImageLoader, either at once
 * or later through a callback that finds the view by its path tag. A tap on the cell body opens
 * the photo in ImageScaleActivity.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.norrorix.mv.store.a.diy.ImageScaleActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.utils.customfilter.PhotoChooseCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class DiyHighPhotoShowAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private Context mContext;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private LayoutInflater mInflater;
	private StickyGridHeadersGridView mGridView;
	private PhotoChooseCustomFilter mCustomFilter;
	/**
	 * Size reported by the latest onMeasureSize of any cover image, shared by all cells and passed
	 * to the loader as the target size; it stays (0, 0) until a cover image has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Read once in the constructor from the DiyMV key nowscenename, defaulting to allscene, so a
	 * later scene change is not seen here; it scopes every PhotoDao lookup, insert and delete
	 * below.
	 */
	private String mSceneName;

	public DiyHighPhotoShowAdapter(Context mContext,
			PhotoChooseCustomFilter mCustomFilter, StickyGridHeadersGridView mGridView,
			ArrayList<PhotoInfo> mPhotoList) {
		this.mContext = mContext;
		this.mCustomFilter = mCustomFilter;
		this.mGridView = mGridView;
		this.mPhotoList = mPhotoList;
		this.mSceneName = FileStorageXML.readXmlFile(mContext, "DiyMV",
				"nowscenename", "allscene");
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mPhotoList.size();
	}

	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		// Photos with equal mSection values share one sticky header.
		return mPhotoList.get(position).mSection;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		// A cell is inflated and its child views cached in a ViewHolder tag only when no recycled
		// view is given; a recycled view reuses its holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_photo_show_item,
					null);
			vh.mItem_View = (FrameLayout) convertView
					.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView) convertView
					.findViewById(R.id.cover_image);
			vh.mChoose_Image = (ImageView) convertView
					.findViewById(R.id.choose_image);
			vh.mChoose_View = (RelativeLayout) convertView
					.findViewById(R.id.choose_view);
			// Registered once per inflated cell, so each measure of any cover image overwrites the
			// shared mPoint used by later loads.
			vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Selection is re-read from the database for this path and scene on every bind, so a
		// recycled cell does not keep the previous photo's mark; a match also sets mIsChoose to 1
		// so the choose tap treats the photo as selected.
		boolean flag = PhotoDao.getInstan(mContext).isExistByPath(
				mPhotoInfo.mPhotoPath, mSceneName);
		if (flag) {
			mPhotoInfo.mIsChoose = 1;
			vh.mChoose_Image
					.setImageResource(R.drawable.ic_pictures_select_icon_selected);
			// The #77000000 filter lays translucent black over a selected cover; null removes it
			// for an unselected one.
			vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.mChoose_Image
					.setImageResource(R.drawable.ic_pictures_select_icon_unselected);
			vh.mCover_Image.setColorFilter(null);
		}
		// Tagging the cover with the photo path lets the load callback find it with
		// findViewWithTag; once the cell is recycled for another path the lookup no longer matches
		// it, so a late bitmap only reaches a view still showing that path.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		// A non-null return is a bitmap ready now; otherwise the loader later calls back with the
		// bitmap and the path it was loaded for.
		Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(
				mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
					public void onImageLoader(Bitmap mBitmap,
							String photoInfolist) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(photoInfolist);
						if (mBitmap != null && mImageView != null) {
							mImageView.setImageBitmap(mBitmap);
						}
					}
				});
		// Shows the ready bitmap, or the default placeholder while the callback is pending.
		setImageForImageView(vh.mCover_Image, mBitmap);
		// New listeners are bound on each call because a recycled cell may now stand for a
		// different position.
		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		vh.mChoose_View.setOnClickListener(new onChooseClickListenerImpl(vh,
				position));
		return convertView;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder vh;
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			vh = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			vh.mDate_Text = (TextView) convertView.findViewById(R.id.date_text);
			vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
			convertView.setTag(vh);
		} else {
			vh = (HeaderViewHolder) convertView.getTag();
		}
		// chageToDate2 turns mLastModified into a map whose date and week entries fill the two
		// header texts.
		HashMap<String, String> map = RelativeDateFormat
				.chageToDate2(mPhotoInfo.mLastModified);
		vh.mDate_Text.setText(map.get("date"));
		vh.mWeek_Text.setText(map.get("week"));
		return convertView;
	}

	public void setImageForImageView(ImageView mImageView, Bitmap mBitmap) {
		if (mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);
		} else {
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	private class onItemClickListenerImpl implements View.OnClickListener {

		private int position;

		public onItemClickListenerImpl(int position) {
			this.position = position;
		}

		/**
		 * Uses the position captured at bind time and passes that photo's path as the filePath
		 * extra; the cast below requires the adapter's context to be an Activity.
		 */
		public void onClick(View v) {
			PhotoInfo mPhotoInfo = mPhotoList.get(position);
			Intent intent = new Intent(mContext, ImageScaleActivity.class);
			intent.putExtra("filePath", mPhotoInfo.mPhotoPath);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_bottom_top, 0);
		}
	}

	private class onChooseClickListenerImpl implements View.OnClickListener {

		private int position;
		private ViewHolder vh;

		public onChooseClickListenerImpl(ViewHolder vh, int position) {
			this.position = position;
			this.vh = vh;
		}

		@SuppressWarnings("resource")
		public void onClick(View v) {
			PhotoInfo photoInfo = mPhotoList.get(position);
			// An mIsChoose of 0 means the photo is not selected yet; selecting is refused once the
			// scene holds its allowed number of photos.
			if (photoInfo.mIsChoose == 0) {

				int prefectNum = StartDiyHighActivityUtils.getInstant()
						.prefectPicNum(mSceneName);
				// A limit of 8 or less gets two extra slots, and a larger one stays as it is: a
				// prefectPicNum of 6 allows 8 photos, while 9 allows 9.
				if (prefectNum <= 8) {
					prefectNum += 2;
				}

				// The count is taken from the rows stored for mSceneName, not from the flags in
				// this list.
				if (PhotoDao.getInstan(mContext)
						.getPhotoWhereSencenameList(mSceneName).size() >= prefectNum) {
					final NormalDialogTo mDialogTo = new NormalDialogTo(
							mContext);
					mDialogTo.setMessage("当前页图片数量不能超过"+ prefectNum + "张，《下一页》可添加更多的图片。");
					mDialogTo.setTitle("提示");
					mDialogTo.setNegativeButton("知道了",
							new View.OnClickListener() {
								public void onClick(View v) {
									mDialogTo.dismiss();
								}
							});
					// Returning here leaves the mark, the flag and the database untouched, and
					// skips the ismax call below.
					return;
				}
				// The scene name is set before insertPhoto so that the row is stored under the
				// scene that later lookups use.
				photoInfo.mSceneName = mSceneName;
				vh.mChoose_Image
						.setImageResource(R.drawable.ic_pictures_select_icon_selected);
				photoInfo.mIsChoose = 1;
				vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
				PhotoDao.getInstan(mContext).insertPhoto(photoInfo);
			} else {
				vh.mChoose_Image
						.setImageResource(R.drawable.ic_pictures_select_icon_unselected);
				vh.mCover_Image.setColorFilter(null);
				photoInfo.mIsChoose = 0;
				// Deleting by both path and scene removes only this scene's row for the photo.
				PhotoDao.getInstan(mContext).deletePhotoByPath(
						photoInfo.mPhotoPath, mSceneName);
			}
			// Runs after every accepted select or unselect, never after a refused one.
			mCustomFilter.ismax();
			// Writes the same object back to its position in the list.
			mPhotoList.set(position, photoInfo);
		}

	}

	public class ViewHolder {
		public FrameLayout mItem_View;
		public MyImageView mCover_Image;
		public ImageView mChoose_Image;
		public RelativeLayout mChoose_View;
	}

	public class HeaderViewHolder {
		public TextView mDate_Text;
		public TextView mWeek_Text;
	}

}
