/*
 * Lists photo folders with a cover image and image count. Position 0 is special: a tap opens the
 * camera, and it is skipped when loading covers. Binding a row only uses the memory cache. Full
 * cover decoding is deferred to loadBitmaps, which runs once when rows first appear and again each
 * time scrolling stops. It covers only the visible window recorded by onScroll. Scroll events come
 * through a PauseOnScrollListener wrapper, and each stop reports the position and offset to the
 * ScrollCustomFilter.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighPhotoShowActivity;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片-相册适配器
 *
 */

public class DiyHighPhotoCategoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Shared with the caller; getView, loadBitmaps and the click listener all index it by list
     * position.
     */
    private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    private Context mContext;
    private ScrollCustomFilter mCustomFilter;
    private ListView mListView;
    /**
     * Set by onScroll; together with mFirstVisibleItem it bounds the positions loadBitmaps
     * decodes.
     */
    private int mVisibleItemCount;
    private int mFirstVisibleItem;
    /**
     * Set when scrolling stops and passed with mScrollTop to the filter so the position can be
     * restored.
     */
    private int mScrollPos;
    private int mScrollTop;
    /**
     * Makes sure the first bitmap load runs once, on the first onScroll that reports visible rows.
     */
    private boolean mIsFirst = true;
    private int from;

    /**
     * Shared by all rows and overwritten by each cover's measure callback; loadBitmaps passes this
     * last measured size as the decode target.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象

    public DiyHighPhotoCategoryAdapter(Context context, ScrollCustomFilter customFilter,
                                       List<PhotoInfo> list, ListView listView, int from) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mPhotoList = list;
        this.mListView = listView;
        this.from = from;
        // The wrapper pauses ImageLoader while the list scrolls or flings and forwards every event
        // to this adapter's own scroll methods.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // Covers the first screen, which would otherwise get no decode until the user scrolls and
        // stops.
        if (mIsFirst && mVisibleItemCount > 0) {
            loadBitmaps();
            mIsFirst = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The top offset of the first child is 0 when no child is attached; with an empty list the
        // previous value is kept.
        if (mPhotoList.size() != 0) {
            View v = mListView.getChildAt(0);
            mScrollTop = (v == null) ? 0 : v.getTop();
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mScrollPos = mListView.getFirstVisiblePosition();
            mCustomFilter.getScroll(mScrollPos, mScrollTop);
            loadBitmaps();
        }
    }

    /**
     * Decodes covers for the visible window, for example first 2 and count 5 gives positions 2 to
     * 6. A bitmap the loader returns at once is set directly. Otherwise the callback sets it
     * later, finding the ImageView by its path tag at that time, so a row recycled for another
     * folder is not overwritten.
     */
    private void loadBitmaps() {
        try {
            for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {
                if (i != 0) {
                    final PhotoInfo mPhotoInfo = mPhotoList.get(i);
                    Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage
                            (mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap mBitmap, String mPath) {
                            ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
                            if (mBitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(mBitmap);
                            }
                        }
                    });
                    ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
                    if (mBitmap != null) {
                        mImageView.setImageBitmap(mBitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        PhotoInfo mPhotoInfo = mPhotoList.get(position);

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_category_item, null);
            vh.mItem_View = (RelativeLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);
            vh.mFolderName_Text = (TextView) convertView.findViewById(R.id.folderName_text);

            vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The path tag is what loadBitmaps and its callback search for; resetting it on each bind
        // moves it off the folder this recycled row showed before.
        vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);

        // The camera entry is recognised by its label text together with a zero image count; it
        // shows the take-photo icon and no count.
        if (mPhotoInfo.mFolderName.contains("我要拍照")
                && mPhotoInfo.mImageCounts == 0) {
            vh.mFolderName_Text.setText(mPhotoInfo.mFolderName);
            vh.mCover_Image.setImageResource(R.drawable.take_photo_icon);
        } else {
            vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
            vh.mFolderName_Text.setText(mPhotoInfo.mFolderName + " " + "(" + mPhotoInfo.mImageCounts + ")");
            // Only a memory-cache hit is shown here; otherwise the default image stays until
            // loadBitmaps decodes the file.
            setImageForImageView(mPhotoInfo.mPhotoPath, vh.mCover_Image);
        }
        vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
        return convertView;
    }

    public void setImageForImageView(String mImagePath, ImageView mImageView) {
        Bitmap mBitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(mImagePath);
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        } else {
            mImageView.setImageResource(R.drawable.jm_image_bg_default);
        }
    }

    public class ViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView mCover_Image;
        public TextView mFolderName_Text;
    }

    /**
     * Captures the row position at bind time; mContext must be an Activity because both branches
     * cast it.
     */
    private class onItemClickListenerImpl implements View.OnClickListener {

        private int position;

        public onItemClickListenerImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Taps that Util.isFastDoubleClick reports as too quick do nothing.
            if (!Util.isFastDoubleClick()) {
                if (position == 0) {
                    try {
                        // Launches a still-image camera for result with request code 10, which the
                        // host activity receives; if launching throws, a toast is shown instead.
                        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                        ((Activity) mContext).startActivityForResult(intent, 10);
                    } catch (Exception e) {
                        Util.toastMessage((Activity) mContext, "打开相机出错");
                    }
                } else {
                    intent.setClass(mContext, DiyHighPhotoShowActivity.class);
                    // Passes the folder's directory path and the adapter's from value through to
                    // the photo grid screen.
                    intent.putExtra("currentFolderName", mPhotoList.get(position).mDirPath);
                    intent.putExtra("from", from);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }
}
