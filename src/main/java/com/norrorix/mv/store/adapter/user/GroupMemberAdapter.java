/*
 * Lists a group's members in a RecyclerView and gives ItemSlideHelper what it needs to slide rows
 * sideways. Each bind loads the avatar through loadImages, which shows a bitmap the loader returns
 * at once or a placeholder until NativeImageLoader calls back, and sets the sex, manager/creator
 * and identity icons from the row's UserInfo. The viewer's own rank, given as mIsManager and
 * mIsCreate, is compared with the tapped member's rank to decide whether the member homepage opens
 * with mCanDeal set. The three Callback methods map touch points and child views back to this
 * RecyclerView and report how far a row may slide.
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
import com.norrorix.mv.store.a.user.GroupMemberHomepagerActivity;
import com.norrorix.mv.store.adapter.helper.ItemSlideHelper;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MyViewHolder> implements ItemSlideHelper.Callback {

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();

    private RecyclerView mRecycler_View;

    /**
     * The viewing user's own flags, where 1 means manager or creator; they are read only when a
     * row is tapped.
     */
    private int mIsManager, mIsCreate;

    /**
     * Shared avatar size: every holder's measure callback overwrites it, so the loader gets the
     * last measured size, or (0,0) before any measure.
     */
    private Point mPoint = new Point();

    private GroupInfo mGroupInfo = new GroupInfo();

    private DisplayImageOptions mCoverOptions;

    public GroupMemberAdapter(Context context, RecyclerView recyclerView, ArrayList<UserInfo> userInfos, int isManager, int isCreate, GroupInfo group) {

        this.mContext = context;

        this.mRecycler_View = recyclerView;

        this.mUserInfos = userInfos;

        this.mIsManager = isManager;

        this.mIsCreate = isCreate;

        // Replaces the default GroupInfo above; only its mIsAlumnaGroup is read, so a null group
        // would fail on the first bind.
        this.mGroupInfo = group;

        this.mInflater = LayoutInflater.from(mContext);

        // Universal Image Loader options decoding with an integer inSampleSize; unlike the group
        // list, no loading placeholder resource is passed here.
        this.mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        UserInfo userInfo = mUserInfos.get(position);

        loadImages(holder, userInfo.mAvatarImage);

        // mSex must be non-null because equals is called on it; any value other than the female
        // marker, including empty, shows the male icon.
        if (userInfo.mSex.equals("女")) {

            holder.mSex_Img.setBackgroundResource(R.mipmap.ic_sex_woman);

        } else {

            holder.mSex_Img.setBackgroundResource(R.mipmap.ic_sex_man);
        }

        holder.mName_Text.setText(userInfo.mName);

        // The creator icon needs mIsManager and mIsCreate both 1; a member with only mIsCreate 1
        // gets no icon, since this outer check fails first.
        if (userInfo.mIsManager == 1) {

            holder.mManager_Img.setVisibility(View.VISIBLE);

            if (userInfo.mIsCreate == 1) {

                holder.mManager_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_create));

            } else {

                holder.mManager_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_manager));
            }

        } else {

            holder.mManager_Img.setVisibility(View.GONE);
        }

        if (mGroupInfo.mIsAlumnaGroup == 1) {

            holder.mIdenty_Img.setVisibility(View.VISIBLE);

            // Identities outside 0 to 2 set no drawable, so the view keeps whatever image a
            // recycled row held before.
            switch (userInfo.mIdentity) {

                case 0:
                    holder.mIdenty_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_identy_student));
                    break;
                case 1:
                    holder.mIdenty_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_identy_teacher));
                    break;
                case 2:
                    holder.mIdenty_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_identy_family));
                    break;
            }

        } else {

            holder.mIdenty_Img.setVisibility(View.GONE);
        }

        holder.mItem_View.setOnClickListener(new MyOnClickListener(position, userInfo));

        holder.mDelete_View.setOnClickListener(new MyOnClickListener(position, userInfo));
    }

    @Override
    public int getItemCount() {
        return mUserInfos.size();
    }

    /**
     * Slide distance for ItemSlideHelper: the layout width of the second child when the row root
     * is a LinearLayout with exactly two children, else 0. E.g. a second child laid out 120px wide
     * gives 120; MATCH_PARENT or WRAP_CONTENT there come back as -1 or -2.
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {

        if (holder.itemView instanceof LinearLayout) {

            ViewGroup viewGroup = (ViewGroup) holder.itemView;

            if (viewGroup.getChildCount() == 2) {

                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }

        return 0;
    }

    /**
     * Both lookups go to the RecyclerView given to the constructor, so ItemSlideHelper works on
     * the same view this adapter fills.
     */
    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecycler_View.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecycler_View.findChildViewUnder(x, y);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View, mDelete_View;

        public CircleImageView mUser_Img;

        public ImageView mSex_Img, mManager_Img, mIdenty_Img;

        public TextView mName_Text, mManager_Text;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);

            mDelete_View = (LinearLayout) itemView.findViewById(R.id.delete_view);

            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);

            mSex_Img = (ImageView) itemView.findViewById(R.id.sex_img);

            mManager_Img = (ImageView) itemView.findViewById(R.id.manager_img);

            mIdenty_Img = (ImageView) itemView.findViewById(R.id.identy_img);

            mName_Text = (TextView) itemView.findViewById(R.id.name_text);

            mManager_Text = (TextView) itemView.findViewById(R.id.manager_text);

            // Runs when the avatar is measured and records that size for the next loadOnLineImage
            // call from any row.
            mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {

                    mPoint.set(width, height);
                }
            });
        }
    }

    private void loadImages(MyViewHolder vh, String imagePath) {

        // Tagging with the path lets the callback locate this avatar later; a row rebound to
        // another path no longer matches, so the older image does not land on it.
        vh.mUser_Img.setTag(imagePath);

        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {

                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);

                if (bitmap != null && mImageView != null) {

                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        // A non-null synchronous result is shown at once; otherwise the placeholder stays until
        // the callback sets the bitmap.
        if (bitmap != null) {

            vh.mUser_Img.setImageBitmap(bitmap);

        } else {

            vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        private UserInfo mUserInfo;

        private int mPosition;

        public MyOnClickListener(int position, UserInfo userInfo) {

            this.mPosition = position;

            this.mUserInfo = userInfo;
        }

        @Override
        public void onClick(View v) {

            // Taps are ignored while Util.isFastDoubleClick() returns true.
            if (!Util.isFastDoubleClick()) {

                switch (v.getId()) {

                    case R.id.item_view:

                        // A manager may deal with a plain member, and the creator may deal with a
                        // manager. E.g. a viewer with mIsManager 1 and mIsCreate 0 tapping a
                        // member whose mIsManager is 1 leaves mCanDeal false; the creator tapping
                        // that member sets it true.
                        boolean mCanDeal = false;

                        if (mUserInfo.mIsManager == 0 && mIsManager == 1) {

                            mCanDeal = true;
                        }

                        if (mUserInfo.mIsManager == 1 && mIsCreate == 1) {

                            mCanDeal = true;
                        }

                        Intent intent = new Intent(mContext, GroupMemberHomepagerActivity.class);

                        intent.putExtra("mUserInfo", mUserInfo);

                        intent.putExtra("mCanDeal", mCanDeal);

                        intent.putExtra("mIsCreate", mIsCreate);

                        mContext.startActivity(intent);

                        Util.openActivity(mContext);

                        break;

                }
            }
        }
    }
}
