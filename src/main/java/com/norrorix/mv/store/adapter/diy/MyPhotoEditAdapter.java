/*
 * Extends MyPhotoListAdapter into a selectable photo grid with date headers, image cells and a
 * footer. Each cell loads its picture from mFilePath when the source type is 0, otherwise from
 * mImagePath. It shows a checkmark and dark overlay when DiyInfo already holds the image. Tapping
 * a cell toggles the image in DiyInfo, and new picks are refused once 50 are chosen. Grid
 * positions are mapped to mImageList indexes by subtracting the base class's getPosition.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;

import java.util.ArrayList;

/** 
* @ClassName: MyPhotoEditAdapter 
* @Description: 我的相册ADAPTER
*/
public class MyPhotoEditAdapter extends MyPhotoListAdapter {
	/**
	 * 源类型，0为本地，否则为在线
	 */
	private int mFromType;

	public MyPhotoEditAdapter(Context context, RecyclerView recycler_View,
			ArrayList<ImageInfo> imagelist, int mHeadCount, int fromType) {
		super(context, recycler_View, imagelist, mHeadCount);
		this.mFromType = fromType;
	}

	/**
	 * Any type other than 1 or 0 reuses the first footer view, so mFooterViews must hold at least
	 * one view whenever a footer type is returned.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// 1为头部，0为图片项，其余为底部
		return type == 1 ? new HeaderViewHolder(mInflater.inflate(
				R.layout.item_image_show_header, parent, false))
				: type == 0 ? new MyViewHolder(mInflater.inflate(
						R.layout.item_image_show2, parent, false))
						: new ViewHolder(mFooterViews.get(0));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageInfo imgInfo = new ImageInfo();
		// Subtracting this offset maps a grid position to an image index. For example, if
		// getPosition returns 2 for position 5, the cell shows mImageList index 3.
		int COUNT = getPosition(position);
		if (holder instanceof HeaderViewHolder) {
			// The header at position 0 reads the first image; later headers read position minus
			// the offset, and both show that image's mPhotoTime.
			imgInfo = mImageList.get(position != 0 ? position - COUNT : 0);
			ViewGroup.LayoutParams layoutParams = holder.itemView
					.getLayoutParams();
			// Full span makes a header stretch across every column of the staggered grid.
			if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) layoutParams)
						.setFullSpan(true);
			}
			HeaderViewHolder Headholder = (HeaderViewHolder) holder;
			Headholder.mTime_Text.setText(imgInfo.mPhotoTime);
		} else if (holder instanceof MyViewHolder) {
			imgInfo = mImageList.get(position - COUNT);
			// mParams is one shared object from the base class, and every cell gets it with top
			// and left margins of mMargin.
			mParams.setMargins(mMargin, mMargin, 0, 0);
			MyViewHolder Holder = (MyViewHolder) holder;
			Holder.mItem_View.setLayoutParams(mParams);
			if (mFromType == 0) {
				loadImagesLocal(Holder, imgInfo.mFilePath);
			} else {
				loadImagesHttp(Holder, imgInfo.mImagePath);
			}

			// Selection is recomputed from DiyInfo on every bind and written back to mIsChoose, so
			// the listener's toggle starts from the current DiyInfo state.
			if (DiyInfo.isExist2(imgInfo, mFromType)) {
				imgInfo.mIsChoose = 1;
				Holder.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
				Holder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
			} else {
				imgInfo.mIsChoose = 0;
				Holder.mChoose_Img.setImageResource(R.mipmap.ic_null);
				Holder.mCover_Img.setColorFilter(null);
			}

			// The listener holds this holder and item so a tap updates them without rebinding.
			Holder.mItem_View.setOnClickListener(new OnClickListenerImpl(
					Holder, imgInfo, position));
		} else {
			ViewGroup.LayoutParams layoutParams = holder.itemView
					.getLayoutParams();
			// The footer also spans all columns.
			if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) layoutParams)
						.setFullSpan(true);
			}
		}
	}

	public class MyViewHolder extends ViewHolder {
		/**
		 * 基类的展示视图列
		 */
		public RelativeLayout mItem_View;
		/**
		 * 封面展示图片
		 */
		public ImageView mCover_Img;
		/**
		 * 选择框图片
		 */
		public ImageView mChoose_Img;
		/**
		 * 选择框视图
		 */
		public RelativeLayout mChoose_View;

		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
			mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
			mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
			mChoose_View = (RelativeLayout) itemView.findViewById(R.id.choose_view);
		}
	}

	public class HeaderViewHolder extends ViewHolder {
		/**
		 * 时间视图
		 */
		public TextView mTime_Text;
		/**
		 * 周视图
		 */
		public TextView mWeek_Text;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
			mWeek_Text = (TextView) itemView.findViewById(R.id.week_text);
		}
	}

	/**
	 * Plain holder used for the footer and as the base of the other holders.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class OnClickListenerImpl implements View.OnClickListener {
		/**
		 * 复用布局
		 */
		private MyViewHolder mHolder;
		/**
		 * 图片信息
		 */
		private ImageInfo mImageInfo;
		/**
		 * 显示位置
		 */
		private int mPosition;

		public OnClickListenerImpl(MyViewHolder holder, ImageInfo imageInfo,
				int position) {
			this.mHolder = holder;
			this.mImageInfo = imageInfo;
			// The position is converted to an image index the same way as in onBindViewHolder.
			this.mPosition = position - getPosition(position);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_view:
				if (mImageInfo.mIsChoose == 0) {
					// The limit counts every image in DiyInfo; at 50 a toast is shown and the cell
					// stays unselected.
					if (DiyInfo.getmAllImageCount() >= 50) {
						Util.toastMessage(mContext,
								R.string.jm_images_maxcount_str);
						return;
					}
					// The flag, the cell's look and DiyInfo change together, so the next tap takes
					// the other branch.
					mImageInfo.mIsChoose = 1;
					mHolder.mChoose_Img
							.setImageResource(R.mipmap.ic_true_transparent);
					mHolder.mCover_Img.setColorFilter(Color
							.parseColor("#77000000"));
					DiyInfo.addImage(mImageInfo);
				} else {
					// Deselecting clears the overlay and removes the image from DiyInfo; no limit
					// applies here.
					mImageInfo.mIsChoose = 0;
					mHolder.mChoose_Img.setImageResource(R.mipmap.ic_null);
					mHolder.mCover_Img.setColorFilter(null);
					DiyInfo.deleteImage(mImageInfo);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 封面图片显示加载
	 * @param vh
	 * @param imagePath
	 */
	private void loadImagesHttp(final MyViewHolder vh, String imagePath) {
		// Same tag approach as in MyPhotoAdapter: a late callback only updates a view still tagged
		// with this path.
		vh.mCover_Img.setTag(imagePath);
		final Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(
				imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView imageView = (ImageView) mRecycler_View
								.findViewWithTag(path);
						if (bitmap != null) {
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

				});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext,
					R.mipmap.ic_image_before_loading));
		}
	}

	/**
	 * 封面图片显示加载，查看本地
	 * @param vh
	 * @param coverImgPath
	 */
	private void loadImagesLocal(final MyViewHolder vh, String coverImgPath) {
		// Local images go through loadNativeImage with the file path as tag.
		vh.mCover_Img.setTag(coverImgPath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				coverImgPath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView imageView = (ImageView) mRecycler_View
								.findViewWithTag(path);
						if (bitmap != null) {
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

				});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			// The placeholder is set by resource id here, while loadImagesHttp goes through
			// ContextCompat.getDrawable.
			vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

}
