/*
 * Shows local images in a grid under sticky date headers and lets the user pick them in one of
 * three modes chosen by the switch type read from DiyInfo. Type 12 opens the clip screen for the
 * tapped image. Other types below 90 toggle multi-selection, which is kept in DiyInfo's shared
 * image list and bounded by imageCount. Types 90 and above keep a single pick in mImageInfo and
 * report it through the custom filter. getView rebuilds each cell's selected look from that state
 * on every bind, and thumbnails come from NativeImageLoader, either at once from its cache or
 * later through a callback that finds the cell by its path tag.
 */
package com.norrorix.mv.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserClipActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.ImageChooseCustomFilter;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private TwoIntFilter mTitleFilter;
    /**
     * One size shared by every cell: each cover's measure callback overwrites it, and it is passed
     * to the loader as the decode target, so it holds whichever cover measured last.
     */
    private Point mPoint = new Point(0,0);
    private int mSwitchType;
    private int mImgCanAddNum;
    private DisplayImageOptions mOptions;
    private GridView mGrid_View;
    private ImageChooseCustomFilter mCustomFilter;

    /**
     * Current single pick for switch types 90 and above; null means nothing is picked. getView
     * matches it to items by file path, not by reference.
     */
    public ImageInfo mImageInfo;

    public ImageShowAdapter(Context context, ImageChooseCustomFilter imageChooseCustomFilter, TwoIntFilter mTitleFilter, GridView mGrid_View, ArrayList<ImageInfo> mImageList,String mKeyDir) {
        super();
        this.mContext = context;
        this.mCustomFilter = imageChooseCustomFilter;
        this.mTitleFilter = mTitleFilter;
        this.mGrid_View = mGrid_View;
        //GridView滑动时暂停加载图片
        mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        this.mImageList = mImageList;
        this.mSwitchType = DiyInfo.getmSwitchType(mContext);
        this.mImgCanAddNum = DiyInfo.getmImgCanAddNum();
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        // The inflater is set only when a context is given; getView and getHeaderView depend on
        // it.
        if (mContext!=null)
        {
            mInflater = LayoutInflater.from(mContext);
        }
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same mSection share one sticky header, so the list must keep each
        // section's items next to each other.
        return mImageList.get(position).mSection;
    }

    private class OnClickListenerImpl implements View.OnClickListener {
        private ViewHolder vh ;
        private ImageInfo imageInfo;

        public OnClickListenerImpl(ViewHolder vh, ImageInfo imageInfo) {
            this.vh = vh;
            this.imageInfo = imageInfo;
        }

        @Override
        @SuppressLint("NewApi")
        public void onClick(View v)
        {

            // Taps that come too soon after the last one are dropped, so a double tap cannot add
            // and then remove the same image.
            if (!Util.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        if (mSwitchType!=12) {//相册选取图片处理
                            if (mSwitchType < 90) {
                                if (imageInfo.mIsChoose == 0) {
                                    // imageCount shows its own toast when a limit is hit and
                                    // returns false, which leaves the item unpicked.
                                    if (imageCount()) {
                                        imageInfo.mIsChoose = 1;
                                        vh.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
                                        // This translucent black overlay marks a picked cell;
                                        // getView draws the same colour, so the two places must
                                        // match.
                                        vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                                        DiyInfo.addImage(imageInfo);
                                        mTitleFilter.twoIntFilter(2, DiyInfo.getmImageList().size());
                                        DiyInfo.setmAllImageCount(2, 0);
                                    }
                                } else {
                                    DiyInfo.setmAllImageCount(1, 0);
                                    imageInfo.mIsChoose = 0;
                                    vh.mChoose_Img.setImageResource(R.mipmap.ic_null);
                                    vh.mCover_Img.setColorFilter(null);
                                    DiyInfo.deleteImage(imageInfo);
                                    mTitleFilter.twoIntFilter(2,DiyInfo.getmImageList().size());
                                }
                            } else {
                                // 封面带灰色滤镜表示已选中，再次点击取消选中
                                if (vh.mCover_Img.getColorFilter() == null) {
                                    mImageInfo = imageInfo;
                                } else {
                                    mImageInfo = null;
                                }

                                // On deselect the filter receives null, which lets the listener
                                // clear its own pick too.
                                mCustomFilter.chooseImage(mImageInfo);
                                // A full rebind redraws the cell picked before, which loses its
                                // overlay because getView compares paths with the new mImageInfo.
                                notifyDataSetChanged();
                            }
                        }else{
                            // Switch type 12 does no picking: it hands the tapped image's path to
                            // the clip screen under the "filePath" extra.
                            Intent aIntent = new Intent(mContext, UserClipActivity.class);
                            aIntent.putExtra("filePath", imageInfo.mFilePath);
                            mContext.startActivity(aIntent);
                            Util.openActivity(mContext);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        final ImageInfo imageInfo = (ImageInfo)getItem(position);
        if (convertView==null)
        {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_image_show, parent, false);
            vh.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Img = (MyImageView_full) convertView.findViewById(R.id.cover_img);
            vh.mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            vh.mChoose_Img = (ImageView) convertView.findViewById(R.id.choose_img);
            vh.mChoose_View = (RelativeLayout) convertView.findViewById(R.id.choose_view);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        if (mSwitchType<90){
            if (mSwitchType!=12) {//相册选取图片处理
                // DiyInfo decides the state, and mIsChoose is rewritten to match on every bind, so
                // a recycled cell never shows an old item's check mark.
                if (DiyInfo.isExist(imageInfo)) {
                    imageInfo.mIsChoose = 1;
                    vh.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
                    vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    imageInfo.mIsChoose = 0;
                    vh.mChoose_Img.setImageResource(R.mipmap.ic_null);
                    vh.mCover_Img.setColorFilter(null);
                }
            }else{
                // In clip mode the check mark area is hidden because tapping opens the clip screen
                // and never picks.
                vh.mChoose_View.setVisibility(View.GONE);
            }
        }else{
            if (mImageInfo!=null&&imageInfo.mFilePath.equals(mImageInfo.mFilePath)){
                vh.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
                vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
            }else {
                vh.mChoose_Img.setImageResource(R.mipmap.ic_null);
                vh.mCover_Img.setColorFilter(null);
            }
        }
        loadImages(vh,imageInfo);
        // A new listener is attached on each bind so that it holds this bind's holder and item
        // instead of those from the view's earlier use.
        vh.mItem_View.setOnClickListener(new OnClickListenerImpl(vh,imageInfo));
        return convertView;
    }

    private void loadImages(final ViewHolder viewHolder,final ImageInfo imageInfo) {
        // The path tag is set before the load starts, so the async callback can find the cell with
        // findViewWithTag. If the cell has since been rebound to another path, the lookup returns
        // null and the late bitmap is dropped.
        viewHolder.mCover_Img.setTag(imageInfo.mFilePath);
        // The loader returns a cached bitmap at once or null; when it returns null the callback
        // supplies the bitmap later.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageInfo.mFilePath,mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {//设置图片加载监听
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView) mGrid_View.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            viewHolder.mCover_Img.setImageBitmap(bitmap);
        } else {
            viewHolder.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder vh;
        final  ImageInfo imageInfo = (ImageInfo)getItem(position);
        if (convertView==null)
        {
            vh = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_image_show_header, parent, false);
            vh.mTime_Text = (TextView) convertView.findViewById(R.id.time_text);
            vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(vh);
        }else{
            vh = (HeaderViewHolder)convertView.getTag();
        }
        // The modified time is turned into a map; the header reads its "date" and "week" entries.
        HashMap<String,String> mMap = DateUtil.chageToDate2(imageInfo.mLastModified);
        vh.mTime_Text.setText(mMap.get("date"));
        vh.mWeek_Text.setText(mMap.get("week"));
        return convertView;
    }

    public class HeaderViewHolder
    {
        public TextView mTime_Text;
        public TextView mWeek_Text;
    }

    public class ViewHolder
    {
        public MyImageView_full mCover_Img;
        public ImageView mChoose_Img;
        public FrameLayout mItem_View;
        public RelativeLayout mChoose_View;
    }

    /**
     * Checks whether one more image may be picked, using the limits set for each switch type.
     * Types 4, 5 and 7 check both the per-session cap and the overall total of 100, types 10 and
     * 11 check only the cap, and every other type checks only the total. For example, with
     * mImgCanAddNum 3 and 3 images already picked, 3 <= 3 shows the limit toast and returns false.
     */
    private boolean imageCount(){
        boolean isAdd = false;
        switch (mSwitchType) {
            case 4:
            case 5:
            case 7:
                // ImgCanAddNum：可以加的图片张数
                if (mImgCanAddNum <= DiyInfo.getmImageList().size()) {
                    Util.toastMessage(mContext, "图片数量超出限制");
                } else if (DiyInfo.getmAllImageCount() >= 100) {
                    Util.toastMessage(mContext, R.string.jm_images_maxcount_str);
                } else {
                    isAdd = true;
                }
                break;
            case 10:
            case 11:
                // 图片张数达到上限则不能添加
                if (mImgCanAddNum <= DiyInfo.getmImageList().size()) {
                    Util.toastMessage(mContext, "图片数量超出限制");
                } else {
                    isAdd = true;
                }
                break;
            default:
                if(DiyInfo.getmAllImageCount() >= 100){
                    Util.toastMessage(mContext, R.string.jm_images_maxcount_str);
                } else {
                    isAdd = true;
                }
                break;
        }
        return  isAdd;
    }
}
