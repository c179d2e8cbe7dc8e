/*
 * Lists speech posts in a RecyclerView in one of two layouts chosen by mFromType: 0 gives rows
 * with an avatar, poster name and title, and any other value gives rows with a group name and
 * title. Both layouts show a formatted time and a comment count. Avatars go through
 * NativeImageLoader, which may return a bitmap at once or deliver one later through a callback.
 * The image view is tagged with its path so that a late bitmap lands only if the row still shows
 * that path. Tapping a row opens UserSpeechDetailActivity with the post and its position.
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
import com.norrorix.mv.store.a.user.UserSpeechDetailActivity;
import com.norrorix.mv.store.bean.SpeechInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupSpeechAdapter extends RecyclerView.Adapter<GroupSpeechAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    private ArrayList<SpeechInfo> mSpeechInfos = new ArrayList<>();
    /**
     * Size hint passed to the avatar loader; it stays (0,0) until an avatar view reports its
     * measured size, and every row shares it.
     */
    private Point mPoint = new Point();
    /**
     * Fixed at construction; onCreateViewHolder, the holder constructor and onBindViewHolder all
     * branch on it the same way, so each branch touches only the views its layout looked up.
     */
    private int mFromType;
    private DisplayImageOptions mCoverOptions;

    public GroupSpeechAdapter(Context context, RecyclerView recyclerView,ArrayList<SpeechInfo> speechInfos,int fromType) {
        mContext = context;
        mRecycler_View = recyclerView;
        mSpeechInfos = speechInfos;
        mInflater = LayoutInflater.from(mContext);
        mFromType = fromType;
        // Built once and reused for every avatar load; it uses the same mipmap that loadImages
        // shows while an avatar is missing.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.mipmap.ic_image_before_loading, false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts share the default view type, so RecyclerView may hand any holder to any
        // row; this works only because mFromType never changes.
        return mFromType == 0 ? new MyViewHolder(mInflater.inflate(R.layout.item_group_speech, parent, false))
                : new MyViewHolder(mInflater.inflate(R.layout.item_my_speech, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        SpeechInfo msgBoardInfo = mSpeechInfos.get(position);
        if (mFromType == 0) {
            loadImages(holder, msgBoardInfo.mAvatarImgPath);
            holder.mName_Text.setText(msgBoardInfo.mUserName);
            holder.mTitle_Text.setText(msgBoardInfo.mTitle);
        } else {
            holder.mGroupName_Text.setText(msgBoardInfo.mGroupName);
            holder.mTitle_Text.setText(msgBoardInfo.mTitle);
        }

        holder.mTime_Text.setText(DateUtil.chuliTime2(msgBoardInfo.mAddtime));
        holder.mPagerView_Text.setText("评论（" + msgBoardInfo.mCommentNum + "）");

        // A new listener per bind captures this row's info and position and replaces the one left
        // from the holder's previous row.
        holder.mItem_View.setOnClickListener(new MyOnCliskListener(msgBoardInfo, position));

    }

    // 头像加载
    private void loadImages(final MyViewHolder vh, final String imagePath) {
        // The tag is set before loading, so the callback can compare the path it loaded with the
        // path this recycled holder now shows.
        vh.mUser_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(
                imagePath, mPoint, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // If the holder was rebound to another avatar while loading, its tag
                        // differs and the stale bitmap is dropped; for example, path "a" finishing
                        // after the row switched to "b" leaves the view alone.
                        ImageView imageView = (path != null && path.equals(vh.mUser_Img.getTag())) ? vh.mUser_Img : null;
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return is an immediate result; otherwise the placeholder shows until the
        // callback delivers.
        if (bitmap != null) {
            vh.mUser_Img.setImageBitmap(bitmap);
        } else {
            vh.mUser_Img
                    .setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    @Override
    public int getItemCount() {
        return mSpeechInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;//整体View
        public CircleImageView mUser_Img; // 用户头像
        public TextView mName_Text;// 用户姓名
        public TextView mGroupName_Text;// 群名
        public TextView mTime_Text; // 时间
        public TextView mTitle_Text; // 心语标题
        public TextView mPagerView_Text;// 评论数量

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout)itemView.findViewById(R.id.item_view);
            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mPagerView_Text = (TextView)itemView.findViewById(R.id.pagerview_text);
            if(mFromType == 0){
                mUser_Img = (CircleImageView)itemView.findViewById(R.id.user_img);
                mName_Text = (TextView) itemView.findViewById(R.id.name_text);
                // Writes the measured avatar size into the shared mPoint, which later loads pass
                // as their target size.
                mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                    @Override
                    public void onMeasureSize(int width, int height) {
                        mPoint.set(width, height);
                    }
                });
            }else {
                mGroupName_Text = (TextView) itemView.findViewById(R.id.groupname_text);
            }

        }

    }

    public class MyOnCliskListener implements View.OnClickListener {

        private SpeechInfo mPubMsg;
        private int mPosition;

        public MyOnCliskListener(SpeechInfo msg,int position) {
            mPubMsg = msg;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserSpeechDetailActivity.class);
            intent.putExtra("mSpeechInfo", mPubMsg);
            // This is the adapter position captured when the row was bound.
            intent.putExtra("mPosition",mPosition);
            mContext.startActivity(intent);
            Util.openActivity(mContext);
        }

    }
}
