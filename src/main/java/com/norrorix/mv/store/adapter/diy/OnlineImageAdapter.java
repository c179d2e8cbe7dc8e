/*
 * Shows online images in a grid of three square columns and lets the user pick at most one as a
 * background. The choice is kept in mCurrentIndex as the picked image's own mPosition field, not
 * its row in the adapter. A click toggles that choice and reports it to BackGroundImageActivity's
 * singleton. It then rebinds every row, so onBindViewHolder redraws all check marks and dimming
 * from mCurrentIndex.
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
import com.norrorix.mv.store.a.diy.BackGroundImageActivity;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OnlineImageAdapter extends RecyclerView.Adapter<OnlineImageAdapter.MyViewHolder> {
    private ArrayList<ImageInfo> mImageList = new ArrayList();
    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private int mWidth;
    private int mHight;
    private DisplayImageOptions mOptions;
    /**
     * Target size for image loading; it starts at zero and is overwritten by each cover view's
     * measure callback, so the last measured cell sets it for all later loads.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * -1 means no image is chosen.
     */
    private int mCurrentIndex = -1;

    public OnlineImageAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> imageList, int type) {
        this.mContext = context;
        this.mRecycler_View = recycler_View;
        this.mImageList = imageList;
        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        this.mInflater = LayoutInflater.from(this.mContext);
        // Cells are a third of the screen width, e.g. 360px squares on a 1080px-wide screen.
        this.mWidth = (Util.getScreenWidth(mContext)) / 3;
        this.mHight = mWidth;
    }

    @Override
    public int getItemCount() {
        return this.mImageList.size();
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(this.mInflater.inflate(R.layout.item_image_show_online, parent, false));
    }

    public void onBindViewHolder(MyViewHolder vh, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.mWidth, this.mHight);
        vh.mItem_View.setLayoutParams(params);
        ImageInfo imageInfo = (ImageInfo) this.mImageList.get(position);
        loadImages(vh, imageInfo);
        // Marks and dims only the image whose mPosition matches the chosen one, and resets
        // mIsChoose on the others each time a row is bound.
        if (this.mCurrentIndex == imageInfo.mPosition) {
            imageInfo.mIsChoose = 1;
            vh.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
            vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
        } else {
            imageInfo.mIsChoose = 0;
            vh.mChoose_Img.setImageResource(R.mipmap.ic_null);
            vh.mCover_Img.setColorFilter(null);
        }
        vh.mCover_Img.setOnClickListener(new MyOnClickListener(vh, imageInfo));
    }

    private void loadImages(final MyViewHolder vh, ImageInfo imageInfo) {
        vh.mCover_Img.setTag(imageInfo.mMd5Path);
        // The tag is the image's mMd5Path, which is also the key the loader uses and the tag the
        // callback looks up in the RecyclerView.
        Bitmap cacheimg = NativeImageLoader.getInstance().loadOnLineImage(imageInfo.mMd5Path, this.mPoint, this.mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) OnlineImageAdapter.this.mRecycler_View.findViewWithTag(path);
                if (!(bitmap == null || mImageView == null)) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (cacheimg != null) {
            vh.mCover_Img.setImageBitmap(cacheimg);
        } else {
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        public ImageInfo imageInfo;
        public MyViewHolder vholder;

        public MyOnClickListener(MyViewHolder vh, ImageInfo info) {
            this.vholder = vh;
            this.imageInfo = info;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cover_img:
                    // Clicking the chosen image clears the background choice; clicking any other
                    // image makes it the only choice.
                    if (mCurrentIndex == this.imageInfo.mPosition) {
                        BackGroundImageActivity.getIntance().setBgImage(-1, null);
                        mCurrentIndex = -1;
                        this.imageInfo.mIsChoose = 0;
                        this.vholder.mChoose_Img.setImageResource(R.mipmap.ic_check_no);
                        this.vholder.mCover_Img.setColorFilter(null);
                    } else {
                        BackGroundImageActivity.getIntance().setBgImage(1, this.imageInfo);
                        mCurrentIndex = this.imageInfo.mPosition;
                        this.imageInfo.mIsChoose = 1;
                        this.vholder.mChoose_Img.setImageResource(R.mipmap.ic_check_yes);
                        this.vholder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                    }
                    // Rebinding every row clears the mark from the previously chosen cell and
                    // redraws all icons through onBindViewHolder.
                    notifyDataSetChanged();
                    return;
                default:
                    return;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mChoose_Img;
        public MyImageView_full mCover_Img;
        public RelativeLayout mItem_View;

        public MyViewHolder(View view) {
            super(view);
            this.mItem_View = (RelativeLayout) view.findViewById(R.id.item_view);
            this.mCover_Img = (MyImageView_full) view.findViewById(R.id.cover_img);
            // The measured size of the cover view becomes the adapter-wide load size in mPoint.
            this.mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    OnlineImageAdapter.this.mPoint.set(width, height);
                }
            });
            this.mChoose_Img = (ImageView) view.findViewById(R.id.choose_img);
        }
    }
}
