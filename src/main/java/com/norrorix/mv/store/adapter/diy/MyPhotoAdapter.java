/*
 * Lists album groups, showing each group's name and its mGroupTypeId. Tapping a row opens
 * DiyMyPhotoListActivity with that group and the adapter's source type. The constructor sets a
 * square decode size and display options once for cover loading through NativeImageLoader. The
 * loader's callback finds the target ImageView by its path tag.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyMyPhotoListActivity;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/** 
* @ClassName: MyPhotoAdapter 
* @Description: 我自己的相册照片显示适配器
*/
public class MyPhotoAdapter extends
		RecyclerView.Adapter<MyPhotoAdapter.MyViewHolder> {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * RecyclerView布局
	 */
	private RecyclerView mRecycler_View;
	/**
	 * 相册组的信息列表
	 */
	private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<GroupPhotoInfo>();
	/**
	 * 布局填充器
	 */
	private LayoutInflater mInflater;
	/**
	 * 源类型
	 */
	private int mFromType;
	/**
	 * 宽高设置对象
	 */
	private Point mPoint = new Point();
	/**
	 * 图片下载配置
	 */
	private DisplayImageOptions mOptions;

	public MyPhotoAdapter(Context context, RecyclerView recycler_View,
			ArrayList<GroupPhotoInfo> photoInfos, int fromType) {
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		this.mPhotoInfos = photoInfos;
		this.mFromType = fromType;
		this.mInflater = LayoutInflater.from(mContext);
		// Width and height get the same converted value, so covers are decoded to a square target.
		mPoint.set(Util.dip2px(mContext, 100), Util.dip2px(mContext, 100));
		// 初始化图片显示
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false,
				true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_group_photo,
				parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		GroupPhotoInfo photoInfo = mPhotoInfos.get(position);
		holder.mName_Text.setText(photoInfo.mName);
		// String.valueOf is needed because setText(int) would treat the number as a string
		// resource id.
		holder.mCount_Text.setText(String.valueOf(photoInfo.mGroupTypeId));
		// A new listener is made on every bind so it holds the group for this position.
		holder.mItem_View.setOnClickListener(new MyOnClickListener(photoInfo));
	}

	@Override
	public int getItemCount() {
		return mPhotoInfos.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		/**
		 * 相册的子item
		 */
		public LinearLayout mItem_View;
		/**
		 * 相册组封面背景图片
		 */
		public ImageView mCover_Img;
		/**
		 * 相册组的相册名字
		 */
		public TextView mName_Text;
		/**
		 * 相册组内的相册数量
		 */
		public TextView mCount_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
			mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			mCount_Text = (TextView) itemView.findViewById(R.id.count_text);
		}
	}

	/**
	 * 监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * 相册分组对象
		 */
		private GroupPhotoInfo mGroupPhotoInfo;

		public MyOnClickListener(GroupPhotoInfo groupPhotoInfo) {
			this.mGroupPhotoInfo = groupPhotoInfo;
		}

		@Override
		public void onClick(View v) {
			// A tap that Util reports as a fast double click returns early, so the activity is not
			// started twice.
			if (Util.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.item_view:
				Intent intentGroup = new Intent(mContext,
						DiyMyPhotoListActivity.class);
				// GroupPhotoInfo travels as an Intent extra, so it must be Serializable or
				// Parcelable.
				intentGroup.putExtra("groupPhotoInfo", mGroupPhotoInfo);
				intentGroup.putExtra("mFromType", mFromType);
				mContext.startActivity(intentGroup);
				Util.openActivity(mContext);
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
	private void loadImages(MyViewHolder vh, String imagePath) {
		// The path tag lets the async callback find the view by path. If the holder has since been
		// rebound to another path, findViewWithTag finds no view for the old path and the late
		// bitmap is dropped.
		vh.mCover_Img.setTag(imagePath);
		final Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath,
				mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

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
		// A bitmap returned at once is shown directly; otherwise the placeholder stays until the
		// callback supplies one.
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext,
					R.mipmap.ic_image_before_loading));
		}
	}
}
