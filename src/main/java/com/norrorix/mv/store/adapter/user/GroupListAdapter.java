/*
 * Shows a list of groups in a RecyclerView, one row per GroupInfo, and opens a group's detail
 * screen when a row is tapped. onBindViewHolder fills each row's texts and icons, then hands the
 * cover path to loadImages, which shows a bitmap the loader returns at once or a placeholder until
 * NativeImageLoader calls back. The cover size passed to the loader comes from mPoint, which every
 * holder's measure listener overwrites. The constructor's fromType picks the per-mode extras: a
 * result count under the last row for search and nearby lists, or a right-hand image for the
 * choose mode.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserjoinGroupInfoMationActivity;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.MyViewHolder> {

    /**
     * Shared by all rows: each cover's measure callback stores its width and height here, so the
     * loader gets the last measured size, and (0,0) before any cover has been measured.
     */
    private Point mPoint = new Point();

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<>();

    private RecyclerView mRecycler_View;

    private DisplayImageOptions mCoverOptions;

    /**
     * Values accepted for mFromType; any other value skips both the count text and the right image
     * in onBindViewHolder.
     */
    private final int SEARCHGROUP = 1, NEARGROUP = 2, CHOOSEGROUP = 3;

    private int mFromType;

    public GroupListAdapter(Context context, RecyclerView recyclerView, ArrayList<GroupInfo> groupInfos, int fromType) {

        this.mContext = context;

        this.mRecycler_View = recyclerView;

        this.mInflater = LayoutInflater.from(mContext);

        // Stored by reference, not copied, so changes the caller makes to the list appear after it
        // notifies this adapter.
        this.mGroupInfos = groupInfos;

        this.mFromType = fromType;

        this.mCoverOptions = ImageLoadUtil.getIntance().
                initImgOptinos(R.mipmap.ic_group_before_loading, false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final GroupInfo groupInfo = mGroupInfos.get(position);

        holder.mMember_Text.setText("共 " + groupInfo.mActivePerson + " 人");

        holder.mName_Text.setText(groupInfo.mGroupName);

        loadImages(holder, groupInfo.mCoverImgPath);

        // Both branches set the text and the icon, so a recycled row never keeps the school name
        // of the group it showed before.
        if (groupInfo.mIsAlumnaGroup == 1) {

            holder.mTime_Text.setText(groupInfo.mSchoolName);

            holder.mGroupType_Img.setImageResource(R.mipmap.ic_group_type_school);

        } else {

            holder.mTime_Text.setText("");

            holder.mGroupType_Img.setImageResource(R.mipmap.ic_group_type_normal);
        }

        switch (mFromType) {

            // Search falls through into the nearby case, so both modes share the count-text logic.
            case SEARCHGROUP:

            case NEARGROUP:

                // Only the last row shows the total; with 5 groups, position 4 shows the count 5
                // and positions 0 to 3 hide it.
                if (position == mGroupInfos.size() - 1) {

                    holder.mCount_Text.setVisibility(View.VISIBLE);

                    holder.mCount_Text.setText("查找结果共 " + mGroupInfos.size() + " 个");

                } else {

                    holder.mCount_Text.setVisibility(View.GONE);
                }

                break;
            case CHOOSEGROUP:

                holder.mRight_Img.setVisibility(View.VISIBLE);

                break;
        }

        // A new listener per bind captures this row's GroupInfo, so a recycled holder opens the
        // group it currently shows.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(groupInfo));
    }

    @Override
    public int getItemCount() {
        return mGroupInfos.size();
    }

    private void loadImages(MyViewHolder vh, String imagePath) {

        // The path tag lets the async callback find this view again; if the row is rebound to
        // another path before loading finishes, the lookup no longer matches it.
        vh.mCover_Img.setTag(imagePath);

        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {

                // findViewWithTag compares tags with equals and returns the first match, so when
                // two rows share one path only one of them is updated here.
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);

                if (bitmap != null && mImageView != null) {

                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        // A non-null return is used immediately; otherwise the placeholder stays until the
        // callback above sets the bitmap.
        if (bitmap != null) {

            vh.mCover_Img.setImageBitmap(bitmap);

        } else {

            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_before_loading));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView mCover_Img;

        public ImageView mRight_Img, mGroupType_Img;

        public TextView mName_Text, mTime_Text, mMember_Text, mCount_Text;

        public LinearLayout mItem_View;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);

            mCover_Img = (MyImageView) itemView.findViewById(R.id.cover_img);

            mName_Text = (TextView) itemView.findViewById(R.id.name_text);

            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);

            mMember_Text = (TextView) itemView.findViewById(R.id.member_text);

            mCount_Text = (TextView) itemView.findViewById(R.id.count_text);

            mRight_Img = (ImageView) itemView.findViewById(R.id.right_img);

            mGroupType_Img = (ImageView) itemView.findViewById(R.id.grouptype_img);

            mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {

                    mPoint.set(width, height);
                }
            });
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private GroupInfo mGroupInfo;

        public MyOnClickListener(GroupInfo groupInfo) {

            this.mGroupInfo = groupInfo;
        }

        @Override
        public void onClick(View v) {

            // Clicks are handled only when Util.isFastDoubleClick() returns false.
            if (!Util.isFastDoubleClick()) {

                switch (v.getId()) {

                    case R.id.item_view:

                        Intent intentGroup = new Intent(mContext, UserjoinGroupInfoMationActivity.class);

                        // The whole GroupInfo goes to the next screen under the key mGroupInfo;
                        // this putExtra call compiles only because GroupInfo is Serializable or
                        // Parcelable.
                        intentGroup.putExtra("mGroupInfo", mGroupInfo);

                        mContext.startActivity(intentGroup);

                        break;

                }
            }
        }
    }
}
