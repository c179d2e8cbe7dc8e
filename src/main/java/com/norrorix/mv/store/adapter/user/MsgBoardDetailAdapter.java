/*
 * Shows message-board comments in a RecyclerView and handles the actions on them: opening the
 * author's homepage, and, from a bottom popup menu, replying, copying, deleting or cancelling.
 * onBindViewHolder fills each row and turns a reply (non-zero parent id) into text whose target
 * name is red and clickable. Tapping a row's reply area stores a new SelectMenuBottomPopupWindow
 * in mWindow with a fresh MyOnClickListener for that comment. The menu cases of that same listener
 * class dismiss mWindow before acting, so they rely on the row tap having set it. Deletion posts
 * to the server and, in onResponse, edits the shared list and notifies mFilter2.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.popup.SelectMenuBottomPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class MsgBoardDetailAdapter extends RecyclerView.Adapter<MsgBoardDetailAdapter.MyViewHolder>{

    /**
     * Owner callbacks used to open the comment editor for a reply and to close it before the menu
     * shows.
     */
    private UserCommentAdapter.OpenWriteCommentFilter mFilter;
    private NoValueFilter mFilter2;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MsgBoardInfo> mMsgBoardInfos = new ArrayList<>();
    private DisplayImageOptions mUserOptions;
    private SelectMenuBottomPopupWindow mWindow;

    /**
     * Fixed at construction: mUserId is the logged-in user, and mIsUserWork is 1 when that user
     * equals mWorkUserId, otherwise 2. Both feed the popup menu.
     */
    private int mUserId;
    private int mIsUserWork;

    /**
     * Built from the construction time in milliseconds and attached as the tag of every delete
     * request this adapter sends.
     */
    private final String mTAG = System.currentTimeMillis()+"";

    public MsgBoardDetailAdapter(Context mContext,NoValueFilter mFilter2,UserCommentAdapter.OpenWriteCommentFilter mFilter, int mWorkUserId,ArrayList<MsgBoardInfo> mMsgBoardInfos) {
        this.mContext = mContext;
        this.mFilter2 = mFilter2;
        this.mFilter = mFilter;
        this.mUserId = Util.getLoginUserId(mContext);
        this.mIsUserWork = mUserId == mWorkUserId ? 1: 2;
        this.mMsgBoardInfos = mMsgBoardInfos;
        mInflater = LayoutInflater.from(mContext);

        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading,true,true,false, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_user_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MsgBoardInfo msgBoardInfo = mMsgBoardInfos.get(position);

        // Only URLs that Util.isAvailableImgUrl accepts go to the image loader.
        if(Util.isAvailableImgUrl(msgBoardInfo.mUserAvatarImgPath)){
            ImageLoader.getInstance().displayImage(msgBoardInfo.mUserAvatarImgPath,holder.mUser_Img,mUserOptions);
        }else{
            // Cancelling first stops a load started for the row this holder showed before from
            // later replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.mUser_Img);
            holder.mUser_Img.setImageResource(R.mipmap.ic_user_before_loading);
        }

        holder.mName_Text.setText(msgBoardInfo.mUserName);

        holder.mTime_text.setText(DateUtil.chuliTime(msgBoardInfo.mAddtime));
        // Parent id 0 marks a top-level comment shown as plain text; any other id marks a reply,
        // rendered with a prefix and the target's name.
        if(msgBoardInfo.mParentCommentId == 0){
            holder.mCommentContent_Text.setText(msgBoardInfo.mContent);
        }else{
            holder.mCommentContent_Text.setText(getClickableSpan(msgBoardInfo));
            //需要加这句，文字List中的LinkSpan才可以点击
            holder.mCommentContent_Text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The position captured here is passed on to deleteComment, which removes the comment itself.
        holder.mUser_Img.setOnClickListener(new MyOnClickListener(msgBoardInfo,position));
        // Only the avatar and the reply area get listeners here; the menu-button ids are handled
        // by the listener that the reply-area case hands to the popup.
        holder.mReplay_View.setOnClickListener(new MyOnClickListener(msgBoardInfo,position));
    }

    @Override
    public int getItemCount() {
        return mMsgBoardInfos.size();
    }

    private class MyOnClickListener implements View.OnClickListener{

        private MsgBoardInfo commentInfo;
        private int position;

        public MyOnClickListener(MsgBoardInfo commentInfo,int position){
            this.commentInfo = commentInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(!Util.isFastDoubleClick()){
                Intent intent;
                switch (v.getId()){
                    // The comment id is passed as both the first and third argument, together with
                    // the author's id and name.
                    case R.id.menu_reply_btn:
                        mWindow.dismiss();
                        mFilter.openWriteComment(commentInfo.mMessageCommentId,commentInfo.mUserId,commentInfo.mMessageCommentId,commentInfo.mUserName);
                        break;
                    case R.id.menu_copy_btn:
                        mWindow.dismiss();
                        // Puts the comment text on the system clipboard as plain text under the
                        // label "Label".
                        ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setPrimaryClip(ClipData.newPlainText("Label",commentInfo.mContent));
                        break;
                    case R.id.menu_delete_btn:
                        mWindow.dismiss();
                        deleteComment(commentInfo,position);
                        break;
                    case R.id.menu_cancel_btn:
                        mWindow.dismiss();
                        break;
                    case R.id.user_img:
                        intent = new Intent(mContext,UserMineHomepagerActivity.class);
                        intent.putExtra("userId",commentInfo.mUserId);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;
                    // Each tap builds a new popup and overwrites mWindow. The first mode is 1 when
                    // the logged-in user wrote the comment and 2 otherwise, and the second is
                    // mIsUserWork.
                    case R.id.replay_view:
                        mFilter.closeComment();
                        mWindow = new SelectMenuBottomPopupWindow(mContext,commentInfo.mUserId == mUserId ? 1: 2, mIsUserWork,new MyOnClickListener(commentInfo,position));
                        mWindow.show();
                        break;
                }
            }
        }
    }

    /**
     * Sends the comment id along with the base parameters from Util.getMap. The list changes only
     * inside onResponse, so a failed request leaves the row in place.
     */
    private void deleteComment(final MsgBoardInfo commentinfo, final int position){
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("messagecommentid", String.valueOf(commentinfo.mMessageCommentId));

        OkHttpUtils.post()
                .url("http://api.example:8080/travel/json/deletemessagecomment")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Removes the deleted comment itself, then redraws the whole list.
                        mMsgBoardInfos.remove(commentinfo);
                        notifyDataSetChanged();
                        // The response text is not inspected, so any reply that reaches onResponse
                        // deletes the comment locally; mFilter2 then lets the owner react to the
                        // shorter list.
                        mFilter2.noValueFilter();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the exception text is toasted and the list stays unchanged.
                        Util.toastMessage(mContext,e.toString());
                    }
                });
    }

    /**
     * Builds the reply text from a fixed two-character prefix, the target's name, a colon and the
     * content. The name range gets both the red colour and the click span. Example: name "Ann" and
     * content "hi" give a 9-character text, with start 2 and end 5 covering exactly "Ann".
     */
    private SpannableString getClickableSpan(MsgBoardInfo commentInfo) {
        SpannableString spanableInfo = new SpannableString("回复"+commentInfo.mToUserName+":"+commentInfo.mContent);
        int start = 0 + "回复".length();
        // The 2 here is the prefix length used for start, so end lands right after the name and
        // before the colon.
        int end = 2 + commentInfo.mToUserName.length();
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(commentInfo.mToUserId), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    /**
     * Its onClick(View) matches the abstract method of ClickableSpan as well as
     * View.OnClickListener, so one method serves both.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener{

        private int userId;

        public Clickable(int userId){
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // A tap on the name only shows the target user's id as a toast.
            Util.toastMessage(mContext,userId+"");
        }

        /**
         * Not calling super keeps ClickableSpan from applying the theme's link colour, so the red
         * ForegroundColorSpan stays visible.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //对TextPaint进行设置
            ds.setUnderlineText(false);    //去除超链接的下划线
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mReplay_View;
        public CircleImageView mUser_Img;
        public TextView mName_Text,mTime_text,mCommentContent_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mReplay_View = (LinearLayout) itemView.findViewById(R.id.replay_view);
            mUser_Img = (CircleImageView)itemView.findViewById(R.id.user_img);
            mName_Text = (TextView)itemView.findViewById(R.id.name_text);
            mTime_text = (TextView)itemView.findViewById(R.id.time_text);
            mCommentContent_Text = (TextView)itemView.findViewById(R.id.commentcontent_text);
        }
    }
}
