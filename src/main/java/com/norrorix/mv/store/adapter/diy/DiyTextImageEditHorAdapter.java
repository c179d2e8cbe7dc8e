/*
 * Shows one fixed-size square cell per image file name in the given list and opens a preview
 * through the supplied GotoPreviewPhotosFilter when an image is tapped. File names are joined to
 * the directory from DiyInfo.getmImgPath before loading. Loading goes through NativeImageLoader
 * with a placeholder until the bitmap arrives, and the view tag matches each late result to its
 * row.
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
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyTextImageEditHorAdapter extends RecyclerView.Adapter<DiyTextImageEditHorAdapter.MyViewHolder> {


    private Context mContext;
    /**
     * Receives the tapped index; its type is the callback interface declared in
     * DiyTextImageEditVerAdapter.
     */
    private DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter mFilter;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Size hint for the loader, overwritten by each holder's measured image size.
     */
    private Point mPoint;
    private RecyclerView mRecycler_View;
    private ArrayList<String> mImageList;
    /**
     * A single square LayoutParams of mWidth by mWidth pixels, shared by the parent view of every
     * row.
     */
    private RelativeLayout.LayoutParams mParams;
    private int mWidth;

    public DiyTextImageEditHorAdapter(Context context, DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter mFilter, RecyclerView recyclerView, ArrayList<String> imageList) {
        mPoint = new Point(0, 0);
        mImageList = new ArrayList<String>();
        mWidth = 0;
        mContext = context;
        this.mFilter = mFilter;
        mRecycler_View = recyclerView;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept by reference, so the empty list created above is discarded.
        mImageList = imageList;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        // 85 dp converted to pixels by Util.dip2px; it is the side of each square cell.
        mWidth = Util.dip2px(mContext, 85);
        mParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_only_one_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every bind resets the cell to the square size, whatever the layout file sets.
        holder.mParent_View.setLayoutParams(mParams);
        String imageName = mImageList.get(position);
        // The full path is the directory string followed directly by the name, with nothing
        // inserted between them.
        loadFMImage(holder.mImage_View, DiyInfo.getmImgPath(mContext) + imageName);
        holder.mImage_View.setVisibility(View.VISIBLE);
        holder.mImage_View.setOnClickListener(new MyOnCliskListener(position));
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView_full mImage_View;
        public RelativeLayout mParent_View;

        public MyViewHolder(View view) {
            super(view);
            mImage_View = (MyImageView_full) view.findViewById(R.id.photo_img);
            mParent_View = (RelativeLayout) view.findViewById(R.id.parent_view);
            mImage_View.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Each holder writes its measured size into the shared mPoint read by later
                    // loads.
                    mPoint.set(width, height);
                }
            });
        }

    }

    private void loadFMImage(MyImageView_full imageView, String path) {

        // The tag marks the path this view should show; the callback looks the view up by it, so a
        // late result for a path no view is tagged with is dropped.
        imageView.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

            public void onImageLoader(Bitmap mBitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (mBitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });
        // A non-null return is shown at once; otherwise the placeholder stays until the callback
        // delivers the bitmap.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
    }

    private class MyOnCliskListener implements View.OnClickListener {

        private int position;

        public MyOnCliskListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Taps that Util.isFastDoubleClick reports as too quick are dropped, so a double tap
            // opens one preview.
            if (!Util.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.photo_img:
                        // The position is the one captured at bind; this adapter never reorders
                        // its list, so it matches the image's index.
                        mFilter.gotoPreviewPhotos(position);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
