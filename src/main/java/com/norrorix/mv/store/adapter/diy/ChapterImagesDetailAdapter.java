/*
 * Shows a list of ImageInfo entries as square thumbnails and reports the tapped position back
 * through the OneIntFilter passed in. The constructor sizes one shared LayoutParams to a third of
 * the screen width. Every bind applies that LayoutParams to the row's parent view before Universal
 * Image Loader fills the photo from mImagePath. A tap passes the bound position to mFilter unless
 * Util.isFastDoubleClick() returns true.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ChapterImagesDetailAdapter extends RecyclerView.Adapter<ChapterImagesDetailAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    private OneIntFilter mFilter;
    private DisplayImageOptions mOptions;
    private int mScreenWidth;
    /**
     * One instance is shared by all rows, and it is public, so any change made to it from outside
     * resizes every row bound after that change.
     */
    public RelativeLayout.LayoutParams mParams;
    private Point mPoint = new Point();//图片显示的尺寸

    public ChapterImagesDetailAdapter(Context context, OneIntFilter filter, RecyclerView recyclerView, ArrayList<ImageInfo> photoInfos) {
        this.mContext = context;
        this.mFilter = filter;
        // The caller's list is stored by reference and replaces the empty list created at
        // declaration, so it must not be null. getItemCount and onBindViewHolder read whatever
        // that list holds at the time of the call.
        this.mImageList = photoInfos;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
        // This is the side of each square cell. For example, on a 1080 px wide screen it is 360,
        // which gives 360x360 cells.
        mScreenWidth = Util.getScreenWidth(mContext) / 3;
        mParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
        mPoint.set(mScreenWidth, mScreenWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.item_only_one_photo2, parent, false));
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder vh, final int position) {
        ImageInfo photoInfo = mImageList.get(position);
        ImageLoader.getInstance().displayImage(photoInfo.mImagePath, vh.mPhoto_Img, mOptions);
        vh.mParent_view.setLayoutParams(mParams);
        // A new listener is attached on every bind, so it carries the position of the current
        // binding rather than the position a recycled holder had before.
        vh.mPhoto_Img.setOnClickListener(new MyOnClickListener(position));
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (!Util.isFastDoubleClick()) {
                // Only clicks from the photo_img view reach the filter; any other view id falls
                // through the switch and does nothing.
                switch (view.getId()) {
                    case R.id.photo_img:
                        mFilter.oneIntFilter(position);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mParent_view;
        public ImageView mPhoto_Img;

        public MyViewHolder(View itemView) {
            super(itemView);
            mParent_view = (RelativeLayout) itemView.findViewById(R.id.parent_view);
            mPhoto_Img = (ImageView) itemView.findViewById(R.id.photo_img);
        }
    }
}
