/*
 * Shows the photos picked for a post as fixed 90dp squares in a RecyclerView, each with a delete
 * button. Images load through NativeImageLoader's native path, sized by mPoint, which the image
 * view updates as it is measured. A late bitmap is matched to its view through a path tag inside
 * the RecyclerView. Deleting a photo removes it at the same index from this adapter's list and
 * from DiyInfo's image list and then rebinds every row, so the two lists must hold the same photos
 * in the same order.
 */
package com.norrorix.mv.store.adapter.user;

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
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MakeStateMentPhotoAdapter extends RecyclerView.Adapter<MakeStateMentPhotoAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    private ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;
    private int mWidth = 0;
    /**
     * One LayoutParams instance, built once, is set on every row's parent view, so all rows share
     * the same 90dp square size.
     */
    private RelativeLayout.LayoutParams mParams;

    public MakeStateMentPhotoAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> imageInfos) {
        mContext = context;
        mRecycler_View = recycler_View;
        mImageInfos = imageInfos;
        mInflater = LayoutInflater.from(mContext);
        // This overload takes no placeholder id; loadFMImage sets the placeholder itself when no
        // bitmap is ready.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,ImageScaleType.IN_SAMPLE_INT, 0);
        mWidth = Util.dip2px(mContext,90);
        mParams = new RelativeLayout.LayoutParams(mWidth,mWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_only_one_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        ImageInfo imageInfo = mImageInfos.get(position);

        holder.mParent_View.setLayoutParams(mParams);

        String imagePath = imageInfo.mMd5Path;

        loadFMImage(holder.mImage_View, imagePath);

        holder.mImage_View.setVisibility(View.VISIBLE);

        // Both views get a listener that carries the bind-time position; only the delete button's
        // id has a case in onClick.
        holder.mDelete_Img.setOnClickListener(new MyOnCliskListener(position));
        holder.mImage_View.setOnClickListener(new MyOnCliskListener(position));

    }

    @Override
    public int getItemCount() {
        return mImageInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView_full mImage_View;
        public ImageView mDelete_Img;
        public RelativeLayout mParent_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImage_View = (MyImageView_full) itemView.findViewById(R.id.photo_img);
            mDelete_Img = (ImageView) itemView.findViewById(R.id.delete_img);
            // In this adapter the delete button is shown on every row.
            mDelete_Img.setVisibility(View.VISIBLE);
            mParent_View = (RelativeLayout)itemView.findViewById(R.id.parent_view);
            mImage_View.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // mPoint is shared by all rows, so the last measured size is the one passed to
                    // later loads.
                    mPoint.set(width, height);// 用于返回此视图的大小，即使它尚未布置
                }
            });
        }

    }

    // 图片缓存
    private void loadFMImage(MyImageView_full imageView, final String imagePath) {
        // The tag is set before loading so the callback can find this view by its path through
        // findViewWithTag.
        imageView.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
                imagePath, mPoint, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView imageView = (ImageView) mRecycler_View
                                .findViewWithTag(path);
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return is an immediate result; otherwise the placeholder shows until the
        // callback delivers.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    private class MyOnCliskListener implements View.OnClickListener {

        private int position;

        public MyOnCliskListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(!Util.isFastDoubleClick()){
                switch (v.getId()){
                    case R.id.delete_img:
                        // Both lists are trimmed at the same index to keep them aligned; for
                        // example, deleting the second of three photos removes index 1 from each
                        // and leaves two.
                        mImageInfos.remove(position);
                        DiyInfo.getmImageList().remove(position);
                        // Rebinding every row gives each one a listener with its new position;
                        // without it, rows after the removed one would keep stale positions and
                        // could delete the wrong photo or index past the end.
                        notifyDataSetChanged();
                        break;
                }

            }
        }

    }
}
