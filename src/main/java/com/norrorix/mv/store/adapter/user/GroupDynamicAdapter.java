/*
 * Shows a feed of GroupDynamicInfo entries, each with the poster's avatar, name, chapter title and
 * formatted time. Entries of type 0 announce a newly created album and show a cover image sized to
 * the screen width by the cover's aspect ratio. Other types show only a sentence naming the
 * chapter. The cover bitmap comes from NativeImageLoader, and the RecyclerView is searched by tag
 * so an async result lands on the view still showing that path. Clicks open the chapter detail
 * screen or the poster's homepage, passing the entry's ids as extras.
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
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.GroupDynamicInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 作品动态的适配器
 *
 */
public class GroupDynamicAdapter extends RecyclerView.Adapter<GroupDynamicAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, so item count and binding follow the caller's list.
     */
    private ArrayList<GroupDynamicInfo> mMsgInfos = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Decode size for the cover, rewritten in each type-0 bind just before loadImages reads it.
     */
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;
    private DisplayImageOptions mUserOptions;
    private RecyclerView mRecycler_View;
    private int mScreenWidth, mMargin, mItemWidth;

    public GroupDynamicAdapter(Context mContext, RecyclerView mRecycler_View, ArrayList<GroupDynamicInfo> mMsgInfos) {
        this.mContext = mContext;
        this.mRecycler_View = mRecycler_View;
        this.mInflater = LayoutInflater.from(mContext);
        this.mMsgInfos = mMsgInfos;

        mScreenWidth = Util.getScreenWidth(mContext);
        // Cover width is the screen width less 4dp. With a 1080 px screen and dip2px(4) returning
        // 12, the cover is 1068 px wide.
        mItemWidth = mScreenWidth - Util.dip2px(mContext, 4);
        // Margin of 5dp applied on all four sides of the cover image.
        mMargin = Util.dip2px(mContext, 5);

        // Avatars and covers use separate placeholders. The avatar is loaded through ImageLoader
        // here, and the cover through NativeImageLoader in loadImages.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_group_dynamics, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        GroupDynamicInfo mInfo = mMsgInfos.get(position);
        // The avatar is shown for every entry type, while the cover is loaded only in the type-0
        // branch.
        ImageLoader.getInstance().displayImage(mInfo.mAvatarImgPath, vh.mUser_Img, mUserOptions);

        vh.mTitle_Text.setText(mInfo.mChapterInfo.mTitle);
        vh.mName_Text.setText(mInfo.mUserName);
        vh.mTime_Text.setText(DateUtil.chuliTime(mInfo.mAddTime));

        // Type 0 is the new-album entry. Its title and cover views are shown here and hidden in
        // the else branch, so each bind sets their visibility, which a recycled holder needs.
        if (mInfo.mType == 0) {
            vh.mTitle_Text.setVisibility(View.VISIBLE);
            vh.mDisplay_View.setVisibility(View.VISIBLE);
            vh.mType_Text.setText("我刚刚创建了一个新纪念册，大家快来一起制作吧！");

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.mCover_Img.getLayoutParams();
            layoutParams.width = mItemWidth;
            try {
                // Height keeps the cover's aspect ratio by multiplying before the integer
                // division. A 800x600 cover at width 1068 gives 1068*600/800 = 801. A stored width
                // of 0 throws ArithmeticException, and the catch falls back to a square of
                // mItemWidth.
                layoutParams.height = (mItemWidth * mInfo.mChapterInfo.mCoverImageHeight) / mInfo.mChapterInfo.mCoverImageWidth;
            } catch (Exception e) {
                layoutParams.height = mItemWidth;
            }
            layoutParams.setMargins(mMargin, mMargin, mMargin, mMargin);
            // The final size is copied into mPoint right before loadImages, so the decode targets
            // the size this row will display.
            mPoint.set(layoutParams.width, layoutParams.height);

            //加载图片
            loadImages(vh, mInfo.mChapterInfo.mCoverImage, mPoint);
        } else {
            vh.mTitle_Text.setVisibility(View.GONE);
            vh.mDisplay_View.setVisibility(View.GONE);
            // For other types the cover stays hidden and no image is requested; the sentence
            // embeds the chapter title in book-title marks.
            vh.mType_Text.setText("我在《" + mInfo.mChapterInfo.mTitle + "》中添加了新的照片。");
        }

        // Four views get the same listener type, and onClick picks the screen to open from the
        // clicked view's id.
        vh.mType_Text.setOnClickListener(new MyOnClickListener(mInfo));
        vh.mUser_View.setOnClickListener(new MyOnClickListener(mInfo));
        vh.mTitle_Text.setOnClickListener(new MyOnClickListener(mInfo));
        vh.mDisplay_View.setOnClickListener(new MyOnClickListener(mInfo));
    }

    @Override
    public int getItemCount() {
        return mMsgInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle_Text, mName_Text, mType_Text, mTime_Text;

        private CircleImageView mUser_Img;
        private ImageView mCover_Img;
        private RelativeLayout mDisplay_View, mUser_View;

        public MyViewHolder(View view) {
            super(view);

            mTitle_Text = (TextView) view.findViewById(R.id.title_text);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mType_Text = (TextView) view.findViewById(R.id.type_text);
            mTime_Text = (TextView) view.findViewById(R.id.time_text);

            mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);
            mCover_Img = (ImageView) view.findViewById(R.id.cover_img);

            mDisplay_View = (RelativeLayout) view.findViewById(R.id.display_view);
            mUser_View = (RelativeLayout) view.findViewById(R.id.user_view);
        }
    }

    private void loadImages(final MyViewHolder vh, final String imagePath, Point point) {
        //加载网络图片
        vh.mCover_Img.setTag(imagePath);
        // The cover's tag is set to the path first, so the callback's findViewWithTag reaches the
        // view still showing that path. A null lookup or null bitmap leaves the view unchanged.
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, point, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // A bitmap returned at once is shown directly; otherwise the image placeholder stays until
        // the callback runs.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    /**
     * 按钮事件
     */
    public class MyOnClickListener implements View.OnClickListener {

        private GroupDynamicInfo mDInfo;

        public MyOnClickListener(GroupDynamicInfo mDInfo) {
            this.mDInfo = mDInfo;
        }

        @Override
        public void onClick(View v) {
            if (!Util.isFastDoubleClick()) {
                // Type text, title and cover all open the chapter detail screen with mWorkId as
                // chapterId. The user area opens the poster's homepage with mUserId as userId.
                // Clicks that Util.isFastDoubleClick reports as too quick are skipped.
                switch (v.getId()) {
                    case R.id.type_text:
                    case R.id.title_text:
                    case R.id.display_view:
                        Intent intentC = new Intent(mContext, UserChapterDetailActivity.class);
                        intentC.putExtra("chapterId", mDInfo.mWorkId);
                        mContext.startActivity(intentC);
                        Util.openActivity(mContext);
                        break;
                    case R.id.user_view:
                        Intent intentP = new Intent(mContext, UserMineHomepagerActivity.class);
                        intentP.putExtra("userId", mDInfo.mUserId);
                        mContext.startActivity(intentP);
                        Util.openActivity(mContext);
                        break;
                }
            }
        }
    }
}
