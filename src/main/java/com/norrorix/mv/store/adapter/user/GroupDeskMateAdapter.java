/*
 * Lists UserInfo rows in a RecyclerView, where a row can slide sideways to reveal a delete area.
 * The constructor attaches an ItemSlideHelper to the RecyclerView and passes this adapter as its
 * callback. The helper then asks the adapter for a row's slide range, and finds the row under a
 * touch through the RecyclerView. Binding fills two avatar and name pairs per row from the same
 * user and attaches click listeners. A click on the delete area is handed to the
 * OneIntOneStringFilter given by the caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.helper.ItemSlideHelper;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupDeskMateAdapter extends RecyclerView.Adapter<GroupDeskMateAdapter.MyViewHolder> implements ItemSlideHelper.Callback {

    private DisplayImageOptions mCoverOptions;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by the list passed to the constructor, so the adapter reads the caller's own list
     * and getItemCount follows its size.
     */
    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
    private RecyclerView mRecycler_View;
    private OneIntOneStringFilter mFilter;
    /**
     * Target size passed to loadImages. The measure listener of every holder's first avatar writes
     * to it, so it holds the size of whichever avatar was measured last.
     */
    private Point mPoint = new Point();

    public GroupDeskMateAdapter(Context mContext, OneIntOneStringFilter mFilter, RecyclerView mRecycler_View, ArrayList<UserInfo> mUserInfos) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        this.mRecycler_View = mRecycler_View;
        this.mUserInfos = mUserInfos;
        this.mInflater = LayoutInflater.from(mContext);

        // Registering the slide helper here sends every row gesture on this RecyclerView through
        // it. The helper calls back into getHorizontalRange, getChildViewHolder and
        // findTargetView.
        mRecycler_View.addOnItemTouchListener(new ItemSlideHelper(mContext, this));
    }

    /**
     * 布局样式
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_group_deskmate_right, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * 数据设置
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo mInfo = mUserInfos.get(position);
        //设置数据
        ImageLoader.getInstance().displayImage(mInfo.mAvatarImage, holder.mUser1_Img, mCoverOptions);
        ImageLoader.getInstance().displayImage(mInfo.mAvatarImage, holder.mUser2_Img, mCoverOptions);
        holder.mName1_Text.setText(mInfo.mName);
        holder.mName2_Text.setText(mInfo.mName);

        // Each bind creates new listeners that capture the current position and user, so a
        // recycled holder carries the data of its latest bind.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(position, mInfo));
        holder.mDelete_View.setOnClickListener(new MyOnClickListener(position, mInfo));
    }

    /**
     * items数量
     */
    @Override
    public int getItemCount() {
        return mUserInfos.size();
    }

    /**
     * 表示条目可以左滑的最大值
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The range is the width of the second child, the view revealed by sliding, but only when
        // the row root is a LinearLayout with exactly two children; any other shape gives 0. The
        // width is read from layout params, so it is a pixel count only when the layout declares a
        // fixed width.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup layout = (ViewGroup) holder.itemView;
            if (layout.getChildCount() == 2) {
                return layout.getChildAt(1).getLayoutParams().width;
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Maps a child view found by findTargetView to its holder, so the helper can ask for that
        // row's range.
        return mRecycler_View.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row view under the touch point in RecyclerView coordinates, or null over
        // empty space.
        return mRecycler_View.findChildViewUnder(x, y);
    }

    /**
     * item信息
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView mUser1_Img, mUser2_Img;
        public TextView mName1_Text, mName2_Text;

        public LinearLayout mDelete_View, mItem_View;

        public MyViewHolder(View view) {
            super(view);

            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mDelete_View = (LinearLayout) view.findViewById(R.id.delete_view);
            mUser1_Img = (MyImageView) view.findViewById(R.id.user1_img);
            mUser2_Img = (MyImageView) view.findViewById(R.id.user2_img);
            mName1_Text = (TextView) view.findViewById(R.id.name1_text);
            mName2_Text = (TextView) view.findViewById(R.id.name2_text);

            // Stores the measured size of the first avatar in the adapter-wide mPoint, which
            // loadImages uses as the decode size.
            mUser1_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    /**
     * 添加图片
     */
    private void loadImages(final ImageView user_img, final String imagePath) {
        //加载网络图片
        user_img.setTag(imagePath);
        // The path is set as the view's tag before loading, so the async callback can look up
        // whichever view still carries that path. If no view in the RecyclerView has that tag any
        // more, the bitmap is dropped.
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // A non-null return is a bitmap available at once. Otherwise the placeholder is shown
        // until the callback supplies the image.
        if (bitmap != null) {
            user_img.setImageBitmap(bitmap);
        } else {
            user_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        private int mPosition;
        private UserInfo mUserInfo;

        public MyOnClickListener(int mPosition, UserInfo mUserInfo) {
            this.mPosition = mPosition;
            this.mUserInfo = mUserInfo;
        }

        @Override
        public void onClick(View v) {
            // Clicks that Util.isFastDoubleClick reports as too quick are ignored.
            if (!Util.isFastDoubleClick()) {
                // Only the delete area has a case here; clicks on the item view reach this switch
                // and do nothing.
                switch (v.getId()) {
                    case R.id.delete_view:
                        // Passes the position captured at bind time to the caller's filter,
                        // together with a string built from the user's mPassword plus a fixed
                        // suffix.
                        mFilter.oneIntOneString(mPosition, mUserInfo.mPassword + "haha");
                        break;
                }
            }
        }
    }
}
