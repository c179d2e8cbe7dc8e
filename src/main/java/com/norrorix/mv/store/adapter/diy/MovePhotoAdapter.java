/*
 * Shows photo groups as rows, each with the group's name and its `mGroupTypeId` as text. Tapping a
 * row reports that id to the supplied `TwoIntFilter`, always with 0 as the first argument. Rapid
 * repeated taps are ignored through `Util.isFastDoubleClick`.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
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
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MovePhotoAdapter extends RecyclerView.Adapter<MovePhotoAdapter.MyViewHolder> {

    
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Fixed target size of 100×100 dp converted to pixels in the constructor, so this adapter does
     * not depend on measuring its views.
     */
    private Point mPoint = new Point();
    private RecyclerView mRecycler_View;
    /**
     * Receives row selections. Its first argument is always 0 here; the second is the group's
     * `mGroupTypeId`.
     */
    private TwoIntFilter mFilter;
    private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<GroupPhotoInfo>();
    private int mType;


    public MovePhotoAdapter(Context context, TwoIntFilter filter, RecyclerView recycler_View, ArrayList<GroupPhotoInfo> photoInfos,int type){
        mContext = context;
        mFilter = filter;
        mRecycler_View = recycler_View;
        mPhotoInfos = photoInfos;
        mInflater = LayoutInflater.from(mContext);
        mPoint.set(Util.dip2px(mContext, 100), Util.dip2px(mContext, 100));
        mType =type;

        // Built once and reused for every load this adapter makes.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

    }
    @Override

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_group_photo,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GroupPhotoInfo photoInfo = mPhotoInfos.get(position);
        holder.mName_Text.setText(photoInfo.mName);
        // The count field is filled with the numeric `mGroupTypeId`, converted to text.
        holder.mCount_Text.setText(String.valueOf(photoInfo.mGroupTypeId));
        // A new listener is created on each bind, so it always carries the group now shown in this
        // recycled row.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(photoInfo));
    }

    @Override
    public int getItemCount() {
        return mPhotoInfos.size();
    }

    /**
     * 自己封装的加载图片
     */
    private void loadImages(MyViewHolder vh, String imagePath) {
        // The path tag lets the asynchronous callback find the view still showing this image and
        // skip views recycled to another path.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // The view is looked up by tag when the bitmap arrives. A null result means the
                // row has scrolled away or been rebound, and the bitmap is not applied.
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (null != bitmap && null != imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (null != bitmap) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            // Placeholder shown until the callback delivers the bitmap, if it does.
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    private class MyOnClickListener implements View.OnClickListener{

        private GroupPhotoInfo mGroupPhotoInfo;

        public MyOnClickListener(GroupPhotoInfo groupPhotoInfo){
            mGroupPhotoInfo = groupPhotoInfo;
        }

        @Override
        public void onClick(View v) {
            // Taps arriving too quickly after the previous one are dropped before any work is
            // done.
            if (Util.isFastDoubleClick()) {
                return;
            }

            switch (v.getId()) {
                // This listener is only attached to `mItem_View`, whose id is `item_view`, so this
                // case is the one that runs. For example, a group with `mGroupTypeId` 7 produces
                // `twoIntFilter(0, 7)`.
                case R.id.item_view:
                    mFilter.twoIntFilter(0,mGroupPhotoInfo.mGroupTypeId);
                    break;

                default:
                    break;
            }



        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View;
        public ImageView mCover_Img;
        public TextView mName_Text;
        public TextView mCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            // `item_view` is the clickable row container that receives `MyOnClickListener` in
            // `onBindViewHolder`.
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mCount_Text = (TextView) itemView.findViewById(R.id.count_text);

        }
    }

}
