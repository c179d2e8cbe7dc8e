/*
 * Lists messages that each name a user, a group and a text, and lets the user agree, reject or
 * open the sender's homepage. The adapter uses the ManagerMsgInfo list passed to its constructor,
 * held by reference. onBindViewHolder fills each row and starts the avatar load through
 * loadImages, which asks NativeImageLoader for a bitmap at the size held in the shared mPoint.
 * Each clickable view gets its own MyOnClickListener bound to that row's record. Agree and reject
 * start a RequestAddGroupThread with code 1 or 2 and pass the listener as its NoValueFilter, whose
 * callback redraws the whole list.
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
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.thread.user.group.RequestAddGroupThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ManagerMessageAdapter extends RecyclerView.Adapter<ManagerMessageAdapter.MyViewHolder>{

    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;

    /**
     * Target size given to the loader for every avatar; every MyViewHolder constructor writes 30dp
     * by 30dp into it, so it already holds that size before the first bind.
     */
    private Point mPoint = new Point();
    /**
     * Replaced by the constructor's list, so items added to or removed from that list show here
     * after a notify call.
     */
    private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<>();
    private DisplayImageOptions mCoverOptions;

    public ManagerMessageAdapter(Context mContext,RecyclerView mRecycler_View,ArrayList<ManagerMsgInfo> mMsgInfos,int type) {
        this.mContext = mContext;
        this.mRecycler_View = mRecycler_View;
        mInflater = LayoutInflater.from(mContext);
        this.mMsgInfos = mMsgInfos;

        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(false,false,true, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_manager_message, parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ManagerMsgInfo msgInfo = mMsgInfos.get(position);

        loadImages(holder,msgInfo.mUserCoverImg);

        // Status 0 shows first_view and hides the status text. Any other status hides first_view
        // and shows the text: 1 picks the agreed string, and every other value, such as 2 or -1,
        // falls to the rejected string.
        if(msgInfo.mStatus == 0){
            holder.mFirst_View.setVisibility(View.VISIBLE);
            holder.mSecond_View.setVisibility(View.GONE);
        }else{
            holder.mFirst_View.setVisibility(View.GONE);
            holder.mSecond_View.setVisibility(View.VISIBLE);

            if(msgInfo.mStatus == 1){
                holder.mSecond_View.setText(mContext.getResources().getText(R.string.jm_agreed_str));
            }else{
                holder.mSecond_View.setText(mContext.getResources().getText(R.string.jm_rejected_str));
            }
        }

        // A fixed prefix goes before the message content; a null mContent prints as the text
        // "null" through string concatenation.
        holder.mMessage_Text.setText("验证信息："+msgInfo.mContent);
        holder.mUserName_Text.setText(msgInfo.mUserName);
        holder.mGroupName_Text.setText(msgInfo.mGroupName);
        // A new listener is made on every bind, so a recycled holder drops the listeners of the
        // row it showed before and clicks act on the current record.
        holder.mCover_Img.setOnClickListener(new MyOnClickListener(msgInfo));
        holder.mUserName_Text.setOnClickListener(new MyOnClickListener(msgInfo));
        holder.mAgree_Btn.setOnClickListener(new MyOnClickListener(msgInfo));
        holder.mReject_Btn.setOnClickListener(new MyOnClickListener(msgInfo));
    }

    @Override
    public int getItemCount() {
        return mMsgInfos.size();
    }

    /**
     * One instance serves both as the click handler for a row and as the NoValueFilter handed to
     * the request thread.
     */
    private class MyOnClickListener implements View.OnClickListener, NoValueFilter {

        private ManagerMsgInfo mMsgInfo;

        public MyOnClickListener(ManagerMsgInfo mMsgInfo){
            this.mMsgInfo = mMsgInfo;
        }

        @Override
        public void onClick(View v) {
            // Clicks that Util.isFastDoubleClick reports as too quick are dropped, so a double tap
            // starts at most one request or activity.
            if(!Util.isFastDoubleClick()){
                switch (v.getId()){
                    case R.id.agree_btn:
                        // Code 1 goes with agree and code 2 with reject below. The empty string is
                        // passed the same way in both cases, and `this` lets the thread reach
                        // noValueFilter.
                        new RequestAddGroupThread(mContext,this,mMsgInfo,1,"").start();
                        break;
                    case R.id.cover_img:
                    case R.id.username_text:
                        // Avatar and user name share this branch; the sender's id travels in the
                        // "userId" extra, and Util.openActivity runs only after startActivity.
                        Intent intent = new Intent(mContext,UserMineHomepagerActivity.class);
                        intent.putExtra("userId",mMsgInfo.mUserId);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;
                    case R.id.reject_btn:
                        new RequestAddGroupThread(mContext,this,mMsgInfo,2,"").start();
                        break;
                }
            }
        }

        @Override
        public void noValueFilter() {
            // The listener keeps no position, so it redraws every row instead of one.
            notifyDataSetChanged();
        }
    }

    private void loadImages(final MyViewHolder vh, String img_path){
        // The path is stored as the view's tag before the load starts, so the callback can tell
        // whether this holder still shows the same row.
        vh.mCover_Img.setTag(img_path);

        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(img_path, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String tag) {
                // A bitmap that arrives after the holder was rebound to another path fails the tag
                // check and is dropped, so it can't overwrite a different user's avatar.
                ImageView mShow_Img = (tag != null && tag.equals(vh.mCover_Img.getTag())) ? vh.mCover_Img : null;
                if(bitmap != null && mShow_Img != null){
                    mShow_Img.setImageBitmap(bitmap);
                }
            }
        });

        // A bitmap returned right away is shown at once; otherwise the placeholder stays until the
        // callback delivers one.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        }else{
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_user_before_loading));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView mCover_Img;
        public LinearLayout mFirst_View;
        public TextView mGroupName_Text,mUserName_Text,mSecond_View, mMessage_Text;
        public LinearLayout mAgree_Btn,mReject_Btn;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCover_Img = (CircleImageView)itemView.findViewById(R.id.cover_img);
            mFirst_View = (LinearLayout) itemView.findViewById(R.id.first_view);
            mGroupName_Text = (TextView)itemView.findViewById(R.id.groupname_text);
            mUserName_Text = (TextView)itemView.findViewById(R.id.username_text);
            mSecond_View = (TextView)itemView.findViewById(R.id.second_view);
            mMessage_Text = (TextView)itemView.findViewById(R.id.message_text);
            mAgree_Btn = (LinearLayout) itemView.findViewById(R.id.agree_btn);
            mReject_Btn = (LinearLayout) itemView.findViewById(R.id.reject_btn);
            // Each holder writes the same 30dp square into the adapter-wide point.
            mPoint.set(Util.dip2px(mContext,30),Util.dip2px(mContext,30));
        }
    }
}
