/*
 * Shows a list of ImageInfo images as square thumbnails, sized so that four fit across the screen
 * width. Binding gives each cell fresh layout params with margins that depend on its place within
 * each run of four positions. It then loads the image through NativeImageLoader. The image view is
 * tagged with its path, so the asynchronous callback can find the matching view in the
 * RecyclerView.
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
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupPhotoListDetailAdapter extends RecyclerView.Adapter<GroupPhotoListDetailAdapter.MyViewHolder>
{
    /**
     * Number of thumbnails per row; the cell width is divided by it.
     */
    private final int mNum = 4;
    private Context mContext;
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

    private LayoutInflater mInflater;
    private Point mPoint = new Point(0, 0);
    private int mWidth, mHight;

    private DisplayImageOptions mOptions;
    private RecyclerView mRecycler_View;

    private RelativeLayout.LayoutParams mParams;
    private int mMargin;

    public GroupPhotoListDetailAdapter(Context context, RecyclerView recycler_view, ArrayList<ImageInfo> imagelist)
    {
        mContext = context;
        mRecycler_View = recycler_view;
        mImageList = imagelist;
        mInflater = LayoutInflater.from(context);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);

        // The screen width, less 6dp, is shared by four cells with integer division. For example,
        // a 1080px screen with 6dp as 18px gives (1080 − 18) / 4 = 265px. Height equals width, and
        // mPoint carries the same size as the decode target.
        mWidth = (Util.getScreenWidth(mContext) - Util.dip2px(context, 6)) / mNum;
        mHight = mWidth;

        mPoint.set(mWidth, mHight);

        mParams = new RelativeLayout.LayoutParams(mWidth, mHight);

        mMargin = Util.dip2px(mContext, 2);

    }

    @Override
    public int getItemCount()
    {
        return mImageList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position)
    {
        // (position + 1) % 4 gives 1, 2, 3, 0 for positions 0 to 3. So the second and third cell
        // of each run of four get a left margin, and all cells get the same top margin.
        int currentplace = (position + 1) % 4;
        // A new params object is made per bind because setLayoutParams keeps the reference.
        // Changing one shared instance would shift the margins of every view that uses it.
        mParams = new RelativeLayout.LayoutParams(mWidth, mHight);
        if (currentplace == 2 || currentplace == 3)
        {
            mParams.setMargins(mMargin, mMargin, 0, 0);
        }
        else
        {
            mParams.setMargins(0, mMargin, 0, 0);
        }
        viewHolder.mItem_View.setLayoutParams(mParams);
        ImageInfo categoryinfo = mImageList.get(position);
        loadImages(viewHolder, categoryinfo.mImagePath);
    }

    /**
     * When loadOnLineImage returns no bitmap right away, the placeholder shows until the callback
     * finds the view by its path tag. A recycled view with a new tag is not matched.
     */
    private void loadImages(MyViewHolder vh, String imagePath)
    {
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack()
        {
            @Override
            public void onImageLoader(Bitmap bitmap, String path)
            {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null)
                {

                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null)
        {
            vh.mCover_Img.setImageBitmap(bitmap);
        }
        else
        {
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = mInflater.inflate(R.layout.item_group_photo_details, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout mItem_View;
        public ImageView mCover_Img;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
        }

    }

    /**
     * Keeps the ImageInfo passed in; the position argument is not stored, and no view id is
     * handled in onClick.
     */
    public class OnClickListenerImpl implements View.OnClickListener
    {
        private ImageInfo mImageInfo;

        public OnClickListenerImpl(ImageInfo imageInfo, int position)
        {
            mImageInfo = imageInfo;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {

                default:
                    break;
            }
        }

    }

}
