/*
 * Lists text templates as image cells and keeps the chosen one in shared preferences under the key
 * "Category". The cell size depends on DiyInfo.getmChapterType. Each bind reads the stored
 * filename to mark the selected cell with a check icon and a dark tint. It also starts a cover
 * image load whose callback finds the target view by its tag. A click toggles the stored
 * selection, notifies the CategoryChooseCustomFilter only when selecting, and rebinds every cell.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class TextTemplateAdapter extends
		RecyclerView.Adapter<TextTemplateAdapter.MyViewHolder> {
	// 自定义的接口选择
	public interface CategoryChooseCustomFilter {
		public void chooseCategory(TemplateInfo category);
	}

	private List<TemplateInfo> mCategoryList = new ArrayList<TemplateInfo>();
	private Context mContext;
	private int mWidth, mHight;
	private CategoryChooseCustomFilter mFilter;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	/**
	 * Decode target for the covers, set to the cell size at the end of the constructor.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Filename of the selected template as last read from preferences; "-1" means nothing is
	 * selected.
	 */
	private String mCurrentIndex;// 当前当前选择
	private RecyclerView mRecycler_View;

	public TextTemplateAdapter(Context context,
			CategoryChooseCustomFilter filter, RecyclerView recycler_View,
			ArrayList<TemplateInfo> categorylist) {
		this.mContext = context;
		this.mFilter = filter;
		this.mRecycler_View = recycler_View;
		this.mCategoryList = categorylist;
		mInflater = LayoutInflater.from(context);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		// A screen 1080 px wide gives 540 x 360 cells for type 0 (two per row, 3:2), and 360 x 432
		// otherwise (three per row, height 1.2 times width).
		if (DiyInfo.getmChapterType(context) == 0) {// 处理横版
			mWidth = Util.getScreenWidth(context) / 2;
			mHight = (mWidth * 2) / 3;
		} else {
			mWidth = Util.getScreenWidth(context) / 3;
			mHight = mWidth * 120 / 100;
		}
		mPoint.set(mWidth, mHight);
	}

	@Override
	public int getItemCount() {
		System.out.println("TextTemplateAdapter.getItemCount()"
				+ mCategoryList.size());
		return mCategoryList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder viewHolder, int position) {
		System.out.println("TextTemplateAdapter.onBindViewHolder()");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mWidth, mHight);
		viewHolder.mItem_View.setLayoutParams(params);
		TemplateInfo categoryinfo = mCategoryList.get(position);
		// Read again on each bind so the highlight follows whatever the click listener last
		// stored.
		mCurrentIndex = SharedPreferenceUtil.getIntance().getStringData(
				mContext, "Category", "-1");

		// The cover URL is the template's image prefix joined directly to its image name.
		loadImages(viewHolder, categoryinfo.mBgimgprefix
				+ categoryinfo.mBgimgname);
		if (mCurrentIndex.equals(categoryinfo.mFilename)) {
			viewHolder.mChoose_Img
					.setImageResource(R.mipmap.ic_true_transparent);
			viewHolder.mCover_Img.setColorFilter(Color
					.parseColor("#77000000"));
		} else {
			viewHolder.mChoose_Img.setImageResource(R.mipmap.ic_null);
			viewHolder.mCover_Img.setColorFilter(null);
		}

		viewHolder.mItem_View.setOnClickListener(new OnClickListenerImpl(
				categoryinfo, position));
	}

	/**
	 * Tags the cover view with its path before loading so the asynchronous callback can find the
	 * view still showing that path. A view recycled to another path no longer matches the tag, so
	 * a late bitmap is not put into it.
	 */
	private void loadImages(MyViewHolder vh, String imagePath) {
		vh.mCover_Img.setTag(imagePath);

		// 利用NativeImageLoader类加载网络图片
		Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(
				imagePath, mPoint, mOptions,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mRecycler_View
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		// A bitmap returned at once is shown directly; otherwise a placeholder stays until the
		// callback delivers one.
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout mItem_View, mChoose_View;
		public MyImageView_full mCover_Img;
		public ImageView mChoose_Img;

		public MyViewHolder(View view) {
			super(view);
			mItem_View = (RelativeLayout) view.findViewById(R.id.item_view);
			mCover_Img = (MyImageView_full) view.findViewById(R.id.cover_img);
			mChoose_Img = (ImageView) view.findViewById(R.id.choose_img);
			mChoose_View = (RelativeLayout) view.findViewById(R.id.choose_view);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		MyViewHolder viewHolder = new MyViewHolder(mInflater.inflate(
				R.layout.item_texttemplate, viewGroup, false));
		return viewHolder;
	}

	public class OnClickListenerImpl implements View.OnClickListener {
		private TemplateInfo categoryinfo;

		public OnClickListenerImpl(TemplateInfo category, int position) {
			this.categoryinfo = category;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_view:
				// Tapping an unselected template reports it and stores its filename. Tapping the
				// selected one stores "-1", which clears the selection without calling the filter.
				if (!categoryinfo.mFilename.equals(SharedPreferenceUtil
						.getIntance().getStringData(mContext, "Category", "-1"))) {
					mFilter.chooseCategory(categoryinfo);
					SharedPreferenceUtil.getIntance().insertStringData(mContext,
							"Category", categoryinfo.mFilename);
				} else {
					SharedPreferenceUtil.getIntance().insertStringData(mContext,
							"Category", "-1");
				}
				// Rebinds every cell so both the old and the new selection redraw.
				notifyDataSetChanged();
				break;
			}

		}
	}
}
