/*
 * Shows local images in a grid. Tapping an image opens a FastMakePopupWindow whose buttons report
 * the image's position through OneIntFilter, remove it from the list, or just close the popup.
 * Every cell gets the layout params the caller passed in. Images are loaded by NativeImageLoader
 * from each ImageInfo's mMd5Path, and each view is tagged with that path so the asynchronous
 * callback can find it. One MyOnClickListener class serves both the image and the popup buttons by
 * switching on the clicked view's id.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.view.popup.FastMakePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class UploadImageAdapter extends
        RecyclerView.Adapter<UploadImageAdapter.MyViewHolder> {
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One params object is shared by all cells; it is public, so a caller can replace it before
     * the next bind.
     */
    public RelativeLayout.LayoutParams mParams;
    private int mScreenWidth;
    private DisplayImageOptions mOptions;
    /**
     * The popup opened by the latest image tap; each button case dismisses this instance.
     */
    private FastMakePopupWindow mWindow;
    /**
     * Decode size used for every image, set once in the constructor from mScreenWidth.
     */
    private Point mPoint = new Point();
    private OneIntFilter mFilter;
    private RecyclerView mRecycler_View;

    public UploadImageAdapter(Context context,
                              RelativeLayout.LayoutParams mParams, OneIntFilter oneIntFilter,
                              RecyclerView recyclerView, ArrayList<ImageInfo> images) {
        mContext = context;
        mFilter = oneIntFilter;
        mRecycler_View = recyclerView;
        // The caller's list is kept by reference, so a delete in the popup also removes the item
        // from it.
        mImageList = images;
        this.mParams = mParams;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false,
                true, ImageScaleType.IN_SAMPLE_INT, 0);
        mPoint.set(mScreenWidth, mScreenWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        MyViewHolder viewHolder = new MyViewHolder(mInflater.inflate(
                R.layout.item_only_one_photo, viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        ImageInfo imageInfo = mImageList.get(position);
        loadImages(viewHolder, imageInfo, mPoint);
        viewHolder.mParent_view.setLayoutParams(mParams);
        viewHolder.mPhoto_Img.setOnClickListener(new MyOnClickListener(
                position));

    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    private void loadImages(MyViewHolder vh, ImageInfo imageInfo, Point point) {
        // The tag lets the callback find this view by path; once the holder is rebound to another
        // image, a late bitmap for the old path finds no match here.
        vh.mPhoto_Img.setTag(imageInfo.mMd5Path);

        // 利用NativeImageLoader类加载本地图片
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
                imageInfo.mMd5Path, point, mOptions,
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

        // A bitmap available at once is shown directly; otherwise a placeholder stays until the
        // callback supplies one.
        if (bitmap != null) {
            vh.mPhoto_Img.setImageBitmap(bitmap);
        } else {
            vh.mPhoto_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mParent_view;
        public ImageView mPhoto_Img;

        public MyViewHolder(View view) {
            super(view);
            mParent_view = (RelativeLayout) view.findViewById(R.id.parent_view);
            mPhoto_Img = (ImageView) view.findViewById(R.id.photo_img);
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored, and this applies to the popup buttons as well as the
            // image.
            if (!Util.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.photo_img:
                        // The popup gets a new listener with the same position, so its buttons act
                        // on the image that was tapped.
                        mWindow = new FastMakePopupWindow(mContext,
                                new MyOnClickListener(position));
                        mWindow.show();
                        break;
                    case R.id.content_btn:
                        mWindow.dismiss();
                        mFilter.oneIntFilter(position);
                        break;
                    case R.id.delete_btn:
                        mWindow.dismiss();
                        // Removes by the position captured at bind time; notifyDataSetChanged then
                        // rebinds every cell, so the remaining items get listeners with their
                        // shifted positions.
                        mImageList.remove(position);
                        notifyDataSetChanged();
                        break;
                    case R.id.cancel_btn:
                        mWindow.dismiss();
                        break;
                }
            }
        }
    }

}
