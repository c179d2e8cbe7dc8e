/*
 * Lists widgets that are already stored locally and lets the user delete them. Every row shows a
 * delete label, but for types 1 and 2 the first ten positions are shown in a different color and
 * get no click listener. Covers are loaded from local paths. A confirmed delete removes the stored
 * copy according to `mType`, drops the item from the shared list at the position recorded when the
 * row was bound, and rebinds all rows.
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
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MoreWidgetLocalAdapter extends RecyclerView.Adapter<MoreWidgetLocalAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Shared target size for image loads. It starts at 0,0 and is overwritten by whichever cover
     * view is measured last.
     */
    private Point mPoint = new Point(0,0);
    private RecyclerView mRecycler_View;
    /**
     * This is the caller's own list object, not a copy, so deletions made here also shrink the
     * caller's list.
     */
    private ArrayList<WidgetInfo> mWidgetInfos = new ArrayList<WidgetInfo>();
    private int mType;

    public MoreWidgetLocalAdapter(Context context, int type, RecyclerView recycler_View, ArrayList<WidgetInfo> widgetInfos) {
        mContext = context;
        mType = type;
        mRecycler_View = recycler_View;
        mInflater = LayoutInflater.from(mContext);
        mWidgetInfos = widgetInfos;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_more_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WidgetInfo widgetInfo = mWidgetInfos.get(position);

        loadImages(holder, widgetInfo.mPicturePath);
        // For types 1 and 2, positions 0–9 are not deletable; position 10 and later are. Other
        // types allow deleting every row.
        if(mType ==1||mType ==2){
            if(position<10){
                holder.mAction_Text.setBackgroundColor(mContext.getResources().getColor(R.color.color_cover_bg));
                // The listener is cleared explicitly because a recycled holder may still carry a
                // `DeleteListener` from a deletable row.
                holder.mAction_Text.setOnClickListener(null);
            }else{
                holder.mAction_Text.setBackgroundColor(mContext.getResources().getColor(R.color.color_title_headbg));
                // The position is captured at bind time. This works because every delete calls
                // `notifyDataSetChanged`, which rebinds all rows with fresh positions.
                holder.mAction_Text.setOnClickListener(new DeleteListener(widgetInfo.mTextimgpath,position));
            }
        }else{
            holder.mAction_Text.setBackgroundColor(mContext.getResources().getColor(R.color.color_title_headbg));
            holder.mAction_Text.setOnClickListener(new DeleteListener(widgetInfo.mTextimgpath,position));
        }
        holder.mAction_Text.setText(mContext.getResources().getString(R.string.jm_delete_str));
        // Padding is in pixels, not dp, and is applied on every bind.
        holder.mAction_Text.setPadding(0,5,0,5);
    }
    /**
     * Type 3 treats `name` as a file path and deletes it directly. Types 1 and 2 remove the entry
     * from their JSON list; that call's result is ignored.
     */
    private void delLocialWidget(String name,int position){
        if(mType == 3){
            FileUtil.getIntance().deleteFile(name);

        }else if(mType == 1){
            String path = PathControlUtil.getmTieZhiLableSo(mContext);
            if (JsonDataUtil.getIntance().jsonDelWidget(mContext,path, name)) {

            }
        }else if(mType == 2){
            String path = PathControlUtil.getmTextLableSo(mContext);
            if (JsonDataUtil.getIntance().jsonDelWidget(mContext,path, name)) {

            }
        }
        // The list entry is removed regardless of whether the stored copy was actually deleted.
        // For example, deleting position 12 of 15 leaves 14 items, and the old item 13 is rebound
        // as position 12.
        mWidgetInfos.remove(position);
        notifyDataSetChanged();
    }

    private void loadImages(MyViewHolder vh, String imagePath) {
        vh.mCover_Img.setTag(imagePath);
        // Unlike the online adapter, this loads from a local path via `loadNativeImage`. Tag
        // matching in the callback keeps recycled rows from showing the wrong bitmap.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (null != bitmap && null != imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (null != bitmap) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            // Shown while the loader works asynchronously, or if it returns nothing.
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public int getItemCount() {
        return mWidgetInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public MyImageView_full mCover_Img;
        public TextView mAction_Text;
        public MyViewHolder(View itemView) {
            super(itemView);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mAction_Text = (TextView) itemView.findViewById(R.id.action_text);

            // Any holder's measurement updates the adapter-wide `mPoint` used for later loads.
            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int w, int h) {
                    mPoint.set(w, h);
                }
            });
        }
    }

    class DeleteListener implements View.OnClickListener {
        private String name;
        /**
         * Adapter position at bind time, used to remove the item once the user confirms.
         */
        private int position;
        public DeleteListener(String name,int position){
            this.name = name;
            this.position=position;
        }
        public void onClick(View v) {

            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.setMessage("是否删除动画");
            normalDialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.closeDialog();
                }
            });

            // Only "yes" deletes, after the dialog has been closed. "No" just closes it.
            normalDialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.closeDialog();
                    delLocialWidget(name,position);


                }
            });

        }
    }
}
