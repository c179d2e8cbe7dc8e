/*
 * Shows one member avatar per row from a UserInfo list. Each bind tags the avatar view with its
 * image path and asks NativeImageLoader for the bitmap. A bitmap returned at once is shown
 * directly; otherwise a user placeholder stays until the async callback fills the view that still
 * carries that tag.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupInfoMationAdapter extends RecyclerView.Adapter<GroupInfoMationAdapter.MyViewHolder> {

    /**
     * Replaced by the list passed to the constructor, which is the one binding and getItemCount
     * read.
     */
    private ArrayList<UserInfo> mUserList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    /**
     * Decode size shared by all rows and set by each avatar's measure listener. It stays 0,0 until
     * an avatar has been measured.
     */
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;

    public GroupInfoMationAdapter(Context mContext, RecyclerView recyclerView, ArrayList<UserInfo> mUserList) {
        this.mContext = mContext;
        this.mRecycler_View = recyclerView;
        this.mUserList = mUserList;
        this.mInflater = LayoutInflater.from(mContext);

        // Options for the avatar load, built with an initImgOptinos overload that takes no
        // placeholder resource.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_groupinfo_member, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        UserInfo mInfo = mUserList.get(position);

        // Only the avatar is bound; no other UserInfo field is shown in this row.
        loadImages(vh, mInfo.mAvatarImage);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView mUser_Img;

        public MyViewHolder(View view) {
            super(view);

            mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);

            // Every holder writes its measured avatar size into the adapter-wide mPoint, so later
            // loads use the most recent measurement.
            mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    private void loadImages(final MyViewHolder vh, final String imagePath) {
        //加载网络图片
        vh.mUser_Img.setTag(imagePath);
        // The tag set just above lets the callback find the avatar view still showing this path.
        // If that view was rebound to another path, the lookup misses and nothing is set.
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            vh.mUser_Img.setImageBitmap(bitmap);
        } else {
            // Falls back to the user placeholder rather than the image placeholder, since this
            // view is an avatar.
            vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_user_before_loading));
        }
    }
}
