/*
 * Shows a list of images, one ImageView per ImageInfo, by handing each entry's mImagePath to
 * Universal Image Loader, which loads it asynchronously into the row. The adapter keeps the
 * caller's list and holds no image state of its own.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PublishMsgDetailAdapter extends RecyclerView.Adapter<PublishMsgDetailAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ImageInfo> mImageInfos = new ArrayList<>();

    public PublishMsgDetailAdapter(Context context, ArrayList<ImageInfo> imageInfos) {
        this.mContext = context;
        this.mImageInfos = imageInfos;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public PublishMsgDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PublishMsgDetailAdapter.MyViewHolder(mInflater.inflate(R.layout.item_one_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(PublishMsgDetailAdapter.MyViewHolder holder, int position) {

        // The two-argument displayImage uses the loader's configured default options. The loader
        // tracks the latest URI per ImageView, so a load that finishes for an earlier URI on a
        // recycled view is not shown.
        ImageLoader.getInstance().displayImage(mImageInfos.get(position).mImagePath,holder.mCover_Img);

    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list; an empty list shows no rows.
        return mImageInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mCover_Img;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
        }
    }
}
