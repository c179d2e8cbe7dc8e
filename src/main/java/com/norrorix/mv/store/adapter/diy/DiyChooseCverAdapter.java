/*
 * Shows cover candidates as half-screen square tiles and lets the user pick at most one of them.
 * Each entry of mImageList is a name appended to the DiyInfo image path, giving the file that
 * NativeImageLoader loads. mCurrentIndex holds the chosen position, or -1 when nothing is chosen.
 * A tap on a tile toggles the choice and reports either the name or a single space through
 * ChooseCoverFilter. It then calls notifyDataSetChanged, so every tile redraws its check mark and
 * dark overlay from mCurrentIndex.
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
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyChooseCverAdapter extends RecyclerView.Adapter<DiyChooseCverAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    private ArrayList<String> mImageList = new ArrayList<>();
    private DisplayImageOptions mOptions;
    private Point mPoint = new Point(0, 0);//图片显示的尺寸
    private ChooseCoverFilter mFilter;
    private String mFilePath = "";
    private int mWidth;
    private int mHight;
    /**
     * -1 means no cover is selected; any other value is a position in mImageList.
     */
    private int mCurrentIndex = -1;

    /**
     * Receives the chosen entry of mImageList without the directory prefix, or a single-space
     * string when the selection is cleared.
     */
    public interface ChooseCoverFilter {
        void chooseCover(String cover);
    }

    public DiyChooseCverAdapter(Context context, ChooseCoverFilter filter, RecyclerView recyclerView, ArrayList<String> imageList) {
        this.mContext = context;
        this.mFilter = filter;
        this.mRecycler_View = recyclerView;
        this.mImageList = imageList;
        mInflater = LayoutInflater.from(mContext);
        mFilePath = DiyInfo.getmImgPath(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
        // The tile side is half the screen width, for example 540 px on a 1080 px screen. Height
        // is set to the same value, so tiles are square.
        mWidth = Util.getScreenWidth(mContext) / 2;
        mHight = mWidth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.item_choosecover, parent, false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, final int position) {
        //设置缩放
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHight);
        // A fresh LayoutParams is built on every bind, so each item view gets the mWidth by mHight
        // size regardless of its layout file.
        vh.mItem_View.setLayoutParams(layoutParams);
        // 加载图片
        loadImages(vh, mFilePath + mImageList.get(position));
        // Selection state is redrawn from mCurrentIndex on every bind, so a recycled holder never
        // keeps another tile's check icon or overlay.
        if (position == mCurrentIndex) {
            vh.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
            vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
        } else {
            vh.mChoose_Img.setImageResource(R.mipmap.ic_null);
            vh.mCover_Img.setColorFilter(null);
        }
        // A new listener per bind holds the holder and position of this binding.
        vh.mCover_Img.setOnClickListener(new OnClickListenerImpl(vh, position));
    }

    public class OnClickListenerImpl implements View.OnClickListener {
        private MyViewHolder vh;
        private int position;

        public OnClickListenerImpl(MyViewHolder vh, int position) {
            this.vh = vh;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cover_img:
                    // Tapping an unselected tile selects it, for example moving mCurrentIndex from
                    // -1 to 3. Tapping the selected tile again clears it back to -1. The
                    // previously selected tile is not touched here; the notifyDataSetChanged below
                    // rebinds it with the cleared look.
                    if (mCurrentIndex != position) {
                        mCurrentIndex = position;
                        vh.mChoose_Img.setImageResource(R.mipmap.ic_check_yes);
                        vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                        mFilter.chooseCover(mImageList.get(position));
                    } else {
                        mCurrentIndex = -1;
                        vh.mChoose_Img.setImageResource(R.mipmap.ic_check_no);
                        vh.mCover_Img.setColorFilter(null);
                        mFilter.chooseCover(" ");
                    }
                    // The rebind that follows redraws every tile from mCurrentIndex, so the icons
                    // set just above are replaced by ic_true_transparent or ic_null.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    private void loadImages(MyViewHolder vh, String fullPath) {
        // The tile is tagged with the full path so that the callback's findViewWithTag only
        // updates a tile still showing this image.
        vh.mCover_Img.setTag(fullPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(fullPath, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView photo_Img = (ImageView) mRecycler_View.findViewWithTag(path);
                        if (bitmap != null && photo_Img != null) {
                            photo_Img.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return is drawn at once. Otherwise the placeholder stays until the callback
        // supplies the bitmap.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mItem_View;
        public MyImageView_full mCover_Img;
        public ImageView mChoose_Img;
        public RelativeLayout mChoose_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
            mChoose_View = (RelativeLayout) itemView.findViewById(R.id.choose_view);
            // Every tile's measurement overwrites the shared mPoint, which later binds pass to the
            // loader as the target size.
            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }
}
