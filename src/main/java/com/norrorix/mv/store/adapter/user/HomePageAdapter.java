/*
 * Shows chapters as image cards in a RecyclerView, each card half the screen wide and as tall as
 * the chapter's cover proportions call for. onBindViewHolder works out the card size and stores it
 * in the shared mPoint as the target size for NativeImageLoader, then sets the title and a click
 * listener. A cover may come back at once from the loader or later through a callback, which finds
 * the image view by its path tag inside the RecyclerView. Tapping a card opens
 * UserChapterDetailActivity with the chapter id and position.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserChapterDetailActivity;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HomePageAdapter extends
        RecyclerView.Adapter<HomePageAdapter.MyViewHolder> {

    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private int mScreenWidth;
    private int mItemWidth;
    private int mMargin;
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;

    public HomePageAdapter(Context context, RecyclerView recycler_View,
                           ArrayList<ChapterInfo> chapterList, int userid) {
        mContext = context;
        mRecycler_View = recycler_View;
        mChapterList = chapterList;
        mScreenWidth = Util.getScreenWidth(mContext);
        // Half the screen width less a 4dp gap; for example, a 1080px screen where dip2px(4) gives
        // 12 makes each card 528px wide.
        mItemWidth = (mScreenWidth / 2) - Util.dip2px(mContext, 4);
        // A 1dp margin is applied on all four sides of each card.
        mMargin = Util.dip2px(mContext, 1);
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.mipmap.ic_image_before_loading, false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mChapterList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(
                R.layout.item_homepager_hot_city, parent, false));
    }

    // 绑定View 和数据
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        ChapterInfo chapterInfo = mChapterList.get(position);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mCover_Img
                .getLayoutParams();
        params.width = mItemWidth;
        try {
            // Multiplying before dividing keeps integer precision: 528 × 900 / 600 = 792px for a
            // 600×900 cover. A zero cover width throws ArithmeticException, which falls back to a
            // square card.
            params.height = mItemWidth * chapterInfo.mCoverImageHeight
                    / chapterInfo.mCoverImageWidth;
        } catch (Exception e) {
            params.height = mItemWidth;
        }
        holder.mItem_View.setLayoutParams(params);
        params.setMargins(mMargin, mMargin, mMargin, mMargin);

        // mPoint is shared and overwritten on each bind, so it holds only the size from the most
        // recent bind.
        mPoint.set(params.width, params.height);
        loadImages(holder, chapterInfo.mCoverImage, mPoint);

        holder.mTitle_Text.setText(chapterInfo.mTitle);
        holder.mItem_View.setOnClickListener(new OnClickListenerImpl(
                chapterInfo, position));

    }

    // 图片缓存
    private void loadImages(MyViewHolder vh, final String imsgPath, Point point) {
        // The tag lets the callback find this view later by its path.
        vh.mCover_Img.setTag(imsgPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(
                imsgPath, point, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // findViewWithTag matches tags by equals, so a view that now carries
                        // another path is not found and the late bitmap is skipped.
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
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img
                    .setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    // 点击事件
    public class OnClickListenerImpl implements View.OnClickListener {

        private ChapterInfo mChapterInfo;
        private int mPosition;

        public OnClickListenerImpl(ChapterInfo chapterInfo, int position) {
            mChapterInfo = chapterInfo;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that Util.isFastDoubleClick flags are ignored.
            if (!Util.isFastDoubleClick()) {
                switch (v.getId()) {
                    // The listener is attached only to mItem_View, which was found by this id, so
                    // this case handles every click the listener receives.
                    case R.id.item_view:
                        Intent intent = new Intent(mContext, UserChapterDetailActivity.class);// 单个漫画详情
                        intent.putExtra("chapterId", mChapterInfo.mChapterId);
                        intent.putExtra("mPosition", mPosition);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mItem_View;
        public ImageView mCover_Img;
        public TextView mTitle_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mTitle_Text = (TextView) itemView.findViewById(R.id.name_text);
        }

    }

}
