/*
 * Shows group notification messages and, for a manager, lets pending join requests be accepted or
 * rejected in place. onBindViewHolder builds a title with getTitle and a body with getResult,
 * which colours the user's name and makes the whole body a link through getClickableSpan and
 * Clickable. Tapping a join message or its body opens that user's homepage via
 * startActivityOnclickListener. The agree and reject buttons start a RequestAddGroupThread with
 * this row's listener as its NoValueFilter, whose callback rebinds the whole list.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.thread.user.group.RequestAddGroupThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupMsgAdapter extends RecyclerView.Adapter<GroupMsgAdapter.MyViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<>();

    /**
     * 1 marks the viewer as a manager; only then do join messages show the verification text and
     * the agree/reject controls.
     */
    private int mIsManager = 0;

    public GroupMsgAdapter(Context context, ArrayList<ManagerMsgInfo> msgInfos, int isManager) {

        this.mContext = context;

        this.mInflater = LayoutInflater.from(mContext);

        // Held by reference, so list changes by the caller show after a notify call.
        this.mMsgInfos = msgInfos;

        this.mIsManager = isManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_group_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ManagerMsgInfo msgInfo = mMsgInfos.get(position);

        holder.mTitle_Text.setText(getTitle(msgInfo));

        holder.mContent_Text.setText(getResult(msgInfo));

        holder.mTime_Text.setText(DateUtil.chuliTime(msgInfo.mAddtime));

        holder.mUser_Img.setVisibility(View.VISIBLE);

        // Universal Image Loader's displayImage loads the sender's avatar into the view;
        // visibility is forced on at each bind.
        ImageLoader.getInstance().displayImage(msgInfo.mUserCoverImg, holder.mUser_Img);

        // Three fresh listeners share this message; onClick tells them apart by the clicked view's
        // id.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(msgInfo));

        holder.mAgree_Btn.setOnClickListener(new MyOnClickListener(msgInfo));

        holder.mReject_Btn.setOnClickListener(new MyOnClickListener(msgInfo));

        // mType 1 is a join message; only in this branch are mMessage_Text, mFirst_View and
        // mSecond_View set.
        if (msgInfo.mType == 1 && mIsManager == 1) {

            holder.mMessage_Text.setText("验证信息：" + msgInfo.mContent);

            // Status 0 is still pending, so the agree/reject row shows; any other status swaps it
            // for a result text.
            if (msgInfo.mStatus == 0) {

                holder.mManager_View.setVisibility(View.VISIBLE);

                holder.mFirst_View.setVisibility(View.VISIBLE);

                holder.mSecond_View.setVisibility(View.GONE);

            } else {

                holder.mManager_View.setVisibility(View.GONE);

                holder.mFirst_View.setVisibility(View.GONE);

                holder.mSecond_View.setVisibility(View.VISIBLE);

                // Only 1 reads as agreed; every other non-zero status, 2 included, shows the
                // rejected text.
                if (msgInfo.mStatus == 1) {

                    holder.mSecond_View.setText(mContext.getResources().getText(R.string.jm_agreed_str));

                } else {

                    holder.mSecond_View.setText(mContext.getResources().getText(R.string.jm_rejected_str));
                }
            }

        } else {

            holder.mManager_View.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMsgInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View, mAgree_Btn, mReject_Btn, mManager_View, mFirst_View;

        public TextView mTitle_Text, mContent_Text, mTime_Text, mSecond_View, mMessage_Text;

        public CircleImageView mUser_Img;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);

            mManager_View = (LinearLayout) itemView.findViewById(R.id.manager_view);

            mFirst_View = (LinearLayout) itemView.findViewById(R.id.first_view);

            mAgree_Btn = (LinearLayout) itemView.findViewById(R.id.agree_btn);

            mReject_Btn = (LinearLayout) itemView.findViewById(R.id.reject_btn);

            mContent_Text = (TextView) itemView.findViewById(R.id.content_text);

            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);

            mSecond_View = (TextView) itemView.findViewById(R.id.second_view);

            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);

            mMessage_Text = (TextView) itemView.findViewById(R.id.message_text);

            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
        }
    }

    private class MyOnClickListener implements View.OnClickListener, NoValueFilter {

        private ManagerMsgInfo mMsgInfo;

        public MyOnClickListener(ManagerMsgInfo msgInfo) {

            this.mMsgInfo = msgInfo;
        }

        @Override
        public void onClick(View v) {

            // Clicks are processed only when Util.isFastDoubleClick() returns false.
            if (!Util.isFastDoubleClick()) {

                switch (v.getId()) {

                    case R.id.item_view:

                        // Only join messages lead to the sender's homepage; a row tap on any other
                        // type does nothing.
                        if (mMsgInfo.mType == 1) {

                            startActivityOnclickListener(mMsgInfo.mUserId);
                        }

                        break;
                    case R.id.agree_btn:

                        // Agree passes 1 and reject below passes 2 to the thread, each with an
                        // empty string as the last argument; start() runs the request on a new
                        // thread, not the UI thread.
                        RequestAddGroupThread agreeThread = new RequestAddGroupThread(mContext, this, mMsgInfo, 1, "");

                        agreeThread.start();

                        break;
                    case R.id.reject_btn:

                        RequestAddGroupThread rejectThread = new RequestAddGroupThread(mContext, this, mMsgInfo, 2, "");

                        rejectThread.start();

                        break;
                }
            }
        }

        /**
         * Called back by the request thread through NoValueFilter; it rebinds every row from
         * mMsgInfos.
         */
        @Override
        public void noValueFilter() {

            notifyDataSetChanged();
        }
    }

    /**
     * Picks the title from type and status: type 1 gives an application notice while status is 0
     * and a joined notice otherwise; type 2 gives a quit notice for status 0 and a
     * group-management notice otherwise. Any other type returns an empty string.
     */
    private String getTitle(ManagerMsgInfo msgInfo) {

        String result = "";

        switch (msgInfo.mType) {

            case 1:

                if (msgInfo.mStatus == 0) {

                    result = "申请通知";

                } else {

                    result = "入群通知";
                }

                break;
            case 2:

                if (msgInfo.mStatus == 0) {

                    result = "退群通知";

                } else {

                    result = "群管理通知";
                }

                break;
        }

        return result;
    }

    /**
     * Builds the body the same way, each text starting with a space before the user name, then
     * passes it to getClickableSpan; unknown types pass an empty string.
     */
    private SpannableString getResult(ManagerMsgInfo msgInfo) {

        String result = "";

        switch (msgInfo.mType) {

            case 1:

                if (msgInfo.mStatus == 0) {

                    result = " " + msgInfo.mUserName + "  申请加入  " + msgInfo.mGroupName + "！";

                } else {

                    result = " " + msgInfo.mUserName + "  刚刚加入  " + msgInfo.mGroupName + "，快来和Ta打个招呼吧~！";
                }

                break;
            case 2:

                if (msgInfo.mStatus == 0) {

                    result = " " + msgInfo.mUserName + "  已退出  " + msgInfo.mGroupName + "。";

                } else {

                    result = " " + msgInfo.mUserName + "  已被管理员移出  " + msgInfo.mGroupName + "。";
                }

                break;
        }

        return getClickableSpan(msgInfo, result);
    }

    private SpannableString getClickableSpan(ManagerMsgInfo commentInfo, String str) {

        SpannableString spanableInfo = new SpannableString(str);

        // Finds the name inside the body; mUserName must be non-null since indexOf and length are
        // called on it. E.g. name Ann in " Ann  …" gives start 1 and end 4.
        int start = str.indexOf(commentInfo.mUserName);

        int end = start + commentInfo.mUserName.length();

        // The colour span is skipped when indexOf returns -1, such as for the empty body of an
        // unknown type, leaving the text uncoloured.
        if (start >= 0) {

            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_tv_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The click span covers the whole body, not just the name, so a tap anywhere in it goes to
        // the user's homepage.
        spanableInfo.setSpan(new Clickable(commentInfo.mUserId), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    /**
     * Implements View.OnClickListener as well; its single onClick(View) also serves as
     * ClickableSpan's abstract onClick.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        private int userId;

        public Clickable(int userId) {

            this.userId = userId;
        }

        @Override
        public void onClick(View v) {

            startActivityOnclickListener(userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 重写父类updateDrawState方法

            ds.setUnderlineText(false);// 去下划线
        }
    }

    /**
     * Opens UserMineHomepagerActivity with the id under the extra key userId, then calls
     * Util.openActivity on the same context.
     */
    private void startActivityOnclickListener(int userId) {

        Intent intent = new Intent();

        intent.setClass(mContext, UserMineHomepagerActivity.class);

        intent.putExtra("userId", userId);

        mContext.startActivity(intent);

        Util.openActivity(mContext);
    }
}
