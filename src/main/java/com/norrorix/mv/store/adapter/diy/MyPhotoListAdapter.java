/*
 * Shows a photo grid of four square columns grouped under date headers, with optional footer views
 * at the end. The adapter discovers header rows lazily in getItemViewType. Each time the section
 * of an image differs from the one before it, that position is recorded in mIndex. getPosition
 * then turns an adapter position into an image index by subtracting the headers before it. Headers
 * are only discovered while positions are asked for in rising order. After the image list changes,
 * call reSetIndex so discovery starts again from position 0.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageListDetailActivity;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyPhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<ImageInfo> mImageList = new ArrayList();
    /**
     * Adapter positions that were found to be date headers, appended in the order they are
     * discovered, which is ascending during a forward scan; getPosition relies on that order.
     */
    protected ArrayList<Integer> mIndex = new ArrayList();
    protected ArrayList<View> mFooterViews = new ArrayList();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected RecyclerView mRecycler_View;
    protected DisplayImageOptions mOptions;
    protected Point mPoint = new Point(0, 0);
    /**
     * Number of grid columns used to size each cell.
     */
    protected final int mNum = 4;
    protected int mHeadCount;
    protected int mWidth;
    protected int mHight;
    protected int mMargin;
    protected RelativeLayout.LayoutParams mParams;
    protected final int mHeadView = 1;
    protected final int mItemView = 0;
    protected final int mFooterView = 3;
    /**
     * Scan state kept between getItemViewType calls: the last position classified and whether it
     * was a header or an item.
     */
    protected int mPrePosition;
    protected int mType;

    public MyPhotoListAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> imagelist, int headCount) {
        this.mContext = context;
        this.mRecycler_View = recycler_View;
        this.mImageList = imagelist;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        this.mHeadCount = headCount;
        // The screen width less 6dp is split four ways, and each cell is a square of that side.
        this.mWidth = (Util.getScreenWidth(mContext)-Util.dip2px(mContext,6))/mNum;
        this.mHight = mWidth;
        this.mPoint.set(mWidth, mHight);
        this.mParams = new RelativeLayout.LayoutParams(mWidth, mHight);
        this.mMargin = Util.dip2px(mContext, 2);
    }

    /**
     * Forgets every discovered header and restarts the scan, so the next getItemViewType call at
     * position 0 rebuilds mIndex from scratch.
     */
    public void reSetIndex() {
        if (mIndex != null) {
            mIndex.clear();
        }
        mPrePosition = 0;
        mType = mItemView;
    }

    /**
     * Replaces the header count used by getItemCount; callers must keep it equal to the number of
     * section headers, or footer positions and image indices drift.
     */
    public void remHeadCount(int num) {
        this.mHeadCount = num;
    }

    @Override
    public int getItemCount() {
        // Images plus headers plus footers; for sections A, A, B with two headers and one footer
        // this gives 3 + 2 + 1 = 6.
        return this.mImageList.size() + this.mHeadCount + getFooterViewsCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ImageInfo categoryinfo=new ImageInfo();
        // Number of headers recorded strictly before this position, used to map a row back to its
        // image.
        int count = getPosition(position);
        if (viewHolder instanceof HeaderViewHolder) {
            // A header shows the date of the image that follows it: a header at position 3 with
            // one earlier header reads image 3 - 1 = 2.
            categoryinfo = (ImageInfo) this.mImageList.get(position == 0 ? 0 : position - count);
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            HeaderViewHolder Headholder = (HeaderViewHolder) viewHolder;
            Headholder.mTime_Text.setText(categoryinfo.mPhotoTime);
        } else if (viewHolder instanceof MyViewHolder) {
            categoryinfo = (ImageInfo) this.mImageList.get(position-count);
            // Gives every grid cell a 2dp left and top margin on the shared square layout params.
            mParams.setMargins(mMargin,mMargin,0,0);
            MyViewHolder holder=(MyViewHolder) viewHolder;
            holder.mItem_View.setLayoutParams(mParams);
            // The click listener keeps the adapter position, not the image index, and converts it
            // again when clicked.
            loadImages(holder,categoryinfo.mImagePath);
            holder.mCover_Img.setOnClickListener(new OnClickListenerImpl(categoryinfo, position));
        }else {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * The view is tagged with the path before loading. An asynchronous result is then applied only
     * to a view still tagged with that path, so a recycled cell is not given another row's bitmap.
     */
    private void loadImages(final MyViewHolder vh, String imagePath) {
        vh.mCover_Img.setTag(imagePath);
        // Returns the bitmap at once when it is cached; otherwise the callback delivers it later
        // and a placeholder is shown meanwhile.
        Bitmap cacheimg = NativeImageLoader.getInstance().loadOnLineImage(imagePath, this.mPoint, this.mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) MyPhotoListAdapter.this.mRecycler_View.findViewWithTag(path);
                if (!(bitmap == null || mImageView == null)) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (cacheimg != null) {
            vh.mCover_Img.setImageBitmap(cacheimg);
        } else {
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == mHeadView) {
            return new HeaderViewHolder(this.mInflater.inflate(R.layout.item_image_show_header, parent, false));
        } else if (viewType == mItemView) {
            return new MyViewHolder(this.mInflater.inflate(R.layout.item_group_photo_details, parent, false));
        } else {
            // Every footer row is built from the first registered footer view.
            return new ViewHolder(this.mFooterViews.get(0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Positions past all images and headers are footers.
        if (position >= this.mImageList.size() + this.mHeadCount) {
            viewType = mFooterView;
        } else if (this.mIndex.contains(position)) {
            mPrePosition = position;
            mType = mHeadView;
            viewType = mHeadView;
        } else if (this.mType == mHeadView || position < mPrePosition || position == mHeadView) {
            mPrePosition = position;
            mType = mItemView;
            viewType = mItemView;
        } else {
            ImageInfo currentInfo, previousInfo;
            mPrePosition = position;
            if (position == 0) {
                this.mIndex.add(Integer.valueOf(position));
                mType = mHeadView;
                viewType = mHeadView;
            } else {
                // The image at this row and the image before it are compared. For sections A, A,
                // B: at position 3 with one header before it, image 2 (B) differs from image 1
                // (A), so 3 becomes a header.
                currentInfo = (ImageInfo) this.mImageList.get(position - getPosition(position));
                previousInfo = (ImageInfo) this.mImageList.get((position - getPosition(position)) - 1);
                if (currentInfo.mSection == previousInfo.mSection) {
                    mType = mItemView;
                    viewType = mItemView;
                } else {
                    this.mIndex.add(Integer.valueOf(position));
                    mType = mHeadView;
                    viewType = mHeadView;
                }
            }
        }
        return viewType;
    }

    /**
     * Position 0 always counts as a header; other positions count only once the scan has recorded
     * them.
     */
    public boolean isHeader(int position) {
        if (position == 0) {
            return true;
        }
        if (this.mIndex == null || this.mIndex.size() == 0) {
            return false;
        }
        return this.mIndex.contains(Integer.valueOf(position));
    }

    public boolean isFooter(int position) {
        int lastPosition = getItemCount() - 1;
        // Only the very last row is a footer, and only when at least one footer view is
        // registered.
        if (getFooterViewsCount() <= 0 || position != lastPosition) {
            return false;
        }
        return true;
    }

    public void addFooterView(View mOurFooterView) {
        if (mOurFooterView == null) {
            // A null footer is rejected before it can reach the list and crash later in
            // onCreateViewHolder.
            throw new RuntimeException("footer is null");
        }
        this.mFooterViews.add(mOurFooterView);
        notifyDataSetChanged();
    }

    public View getFooterView() {
        if (getFooterViewsCount() > 0) {
            return (View) this.mFooterViews.get(0);
        }
        return null;
    }

    public void removeFooterView(View mOurFooterView) {
        this.mFooterViews.remove(mOurFooterView);
        notifyDataSetChanged();
    }

    public int getFooterViewsCount() {
        return this.mFooterViews.size();
    }

    /**
     * Returns the index of the first recorded header at or after the position, which equals the
     * count of headers before it. With mIndex [0, 3], position 2 gives 1 and position 4 gives 2.
     */
    protected int getPosition(int position) {
        int i;
        boolean isChange = true;
        for (i = 0; i < this.mIndex.size() && isChange; i++) {
            if (((Integer) this.mIndex.get(i)).intValue() >= position) {
                return i;
            }
        }
        i = this.mIndex.size();
        return i;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View inflate) {
            super(inflate);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        public TextView mTime_Text;
        public TextView mWeek_Text;

        public HeaderViewHolder(View view) {
            super(view);
            this.mTime_Text = (TextView) view.findViewById(R.id.time_text);
            this.mWeek_Text = (TextView) view.findViewById(R.id.week_text);
        }
    }

    public class MyViewHolder extends ViewHolder {
        public RelativeLayout mItem_View;
        public ImageView mCover_Img;

        public MyViewHolder(View view) {
            super(view);
            this.mItem_View = (RelativeLayout) view.findViewById(R.id.item_view);
            this.mCover_Img = (ImageView) view.findViewById(R.id.cover_img);
        }
    }

    public class OnClickListenerImpl implements View.OnClickListener {
        private ImageInfo mImageInfo;
        private int mPosition;

        public OnClickListenerImpl(ImageInfo imageInfo, int position) {
            this.mImageInfo = imageInfo;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cover_img:
                    Intent intent = new Intent(MyPhotoListAdapter.this.mContext, ImageListDetailActivity.class);
                    intent.putExtra("mImageList", MyPhotoListAdapter.this.mImageList);
                    // The detail screen gets the whole image list and the image index, found by
                    // removing the headers before the clicked row.
                    intent.putExtra("mCurrentIndex", mPosition - getPosition(mPosition));
                    MyPhotoListAdapter.this.mContext.startActivity(intent);
                    Util.openActivity(MyPhotoListAdapter.this.mContext);
                    return;
                default:
                    return;
            }
        }
    }
}
