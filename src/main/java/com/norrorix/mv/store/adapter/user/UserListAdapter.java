/*
 * Shows a RecyclerView of users, each row with an avatar, a display name and a follow-action
 * button whose icon, text and color depend on the list type and on the user's concern and fan
 * status. The constructor reads the logged-in user id once, so binding can hide the action button
 * on that user's own row. Each bind attaches fresh OnClickListenerImpl objects that hold the row's
 * UserInfo and position. Taps on the row, avatar or name open UserMineHomepagerActivity. Taps on
 * the action button start a ReverseConcernThread, either at once or after the confirmation dialog
 * built by showTipDialog.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.content.Intent;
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
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    private LayoutInflater mInflater;
    /**
     * Never called by the adapter itself; it is only handed to each ReverseConcernThread that a
     * tap starts.
     */
    private ReverseConcernThread.ReverseConcernCustomFilter mCustomFilter;
    /**
     * Chooses the icon and text set in onBindViewHolder; only the values 1, 2 and 3 are checked
     * there.
     */
    private int mFromType;
    /**
     * Built once from ic_user_before_loading and IN_SAMPLE_INT scaling, then reused for every
     * avatar load.
     */
    private DisplayImageOptions mOptions;
    /**
     * Holds -1 only until the constructor replaces it with Util.getLoginUserId.
     */
    private int mUserId = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;
        public CircleImageView mUser_Img;
        public TextView mName_Text;
        public LinearLayout mOperate_View;
        public ImageView mOperate_Img;
        public TextView mOperate_Text;

        /**
         * Looks each child view up once per inflated row, so binding a recycled holder does no
         * further findViewById calls.
         */
        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mOperate_View = (LinearLayout) view.findViewById(R.id.operate_view);
            mOperate_Img = (ImageView) view.findViewById(R.id.operate_img);
            mOperate_Text = (TextView) view.findViewById(R.id.operate_text);
        }
    }

    public UserListAdapter(Context context, ReverseConcernThread.ReverseConcernCustomFilter filter,
                           ArrayList<UserInfo> UserList, int fromType) {
        mContext = context;
        mCustomFilter = filter;
        // The caller's list is kept, not copied, so getItemCount follows whatever that list holds
        // now.
        mUserList = UserList;
        mFromType = fromType;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 200);
        mUserId = Util.getLoginUserId(mContext);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        return new MyViewHolder(mInflater.inflate(R.layout.item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        UserInfo userInfo = mUserList.get(position);

        // The raw name goes through Util.getDefaultName before it is shown.
        viewHolder.mName_Text.setText(Util.getDefaultName(mContext, userInfo.mName));

        // An avatar load starts only for a URL that Util.isAvailableImgUrl accepts. For any other
        // value the image view is reset to the placeholder.
        if (Util.isAvailableImgUrl(userInfo.mAvatarImage)) {
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, viewHolder.mUser_Img, mOptions);
        } else {
            // A recycled holder may still have a pending load from its previous user; cancelling
            // it stops that image from replacing the placeholder set next.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.mUser_Img);
            viewHolder.mUser_Img.setImageResource(R.mipmap.ic_user_before_loading);
        }

        // The logged-in user's own row hides the button. Every other row sets it VISIBLE again,
        // which a recycled holder needs after being GONE.
        if (userInfo.mUserId == mUserId) {
            viewHolder.mOperate_View.setVisibility(View.GONE);
        } else {

            viewHolder.mOperate_View.setVisibility(View.VISIBLE);

            // With types 1 and 3, a status of 1 shows ic_attention_yes with jm_already_concern_str.
            // Any other status shows the add-follow icon and text.
            if (mFromType == 1 || mFromType == 3) {

                viewHolder.mOperate_Img.setImageResource(userInfo.mConcernStatus == 1 ? R.mipmap.ic_attention_yes :
                        R.mipmap.ic_attention_no);

                viewHolder.mOperate_Text.setText(userInfo.mConcernStatus == 1 ? R.string.jm_already_concern_str :
                        R.string.jm_add_concern_str);

                // Status 1 uses color_home_page_splitline; any other status uses
                // color_title_headbg.
                viewHolder.mOperate_Text.setTextColor(userInfo.mConcernStatus == 1 ? ContextCompat.getColor(mContext,
                        R.color.color_home_page_splitline) : ContextCompat.getColor(mContext, R.color.color_title_headbg));

            } else if (mFromType == 2) {

                // With type 2, a status of 1 shows ic_attention_all with
                // jm_each_concern_str instead.
                viewHolder.mOperate_Img.setImageResource(userInfo.mConcernStatus == 1 ? R.mipmap.ic_attention_all :
                        R.mipmap.ic_attention_no);

                viewHolder.mOperate_Text.setText(userInfo.mConcernStatus == 1 ? R.string.jm_each_concern_str :
                        R.string.jm_add_concern_str);

                viewHolder.mOperate_Text.setTextColor(userInfo.mConcernStatus == 1 ? ContextCompat.getColor(mContext,
                        R.color.color_home_page_splitline) : ContextCompat.getColor(mContext, R.color.color_title_headbg));


            } else if (mFromType == 3) {

                if (userInfo.mConcernStatus == 0) {
                    viewHolder.mOperate_Img.setImageResource(R.mipmap.ic_attention_no);
                } else {
                    viewHolder.mOperate_Img.setImageResource(userInfo.mFansStatus == 1 ? R.mipmap.ic_attention_all :
                            R.mipmap.ic_attention_yes);
                }
            }
        }

        // All four listeners keep the userInfo and position as they were at bind time. The one
        // listener class tells the views apart by id.
        viewHolder.mItem_View.setOnClickListener(new OnClickListenerImpl(userInfo, position));
        viewHolder.mUser_Img.setOnClickListener(new OnClickListenerImpl(userInfo, position));
        viewHolder.mName_Text.setOnClickListener(new OnClickListenerImpl(userInfo, position));
        viewHolder.mOperate_View.setOnClickListener(new OnClickListenerImpl(userInfo, position));
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list on every call.
        return mUserList.size();
    }

    /**
     * Routes clicks by view id: row, avatar and name open the profile screen, and the action
     * button leads to a ReverseConcernThread.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        private UserInfo userInfo;
        private int position;

        public OnClickListenerImpl(UserInfo userInfo, int position) {
            this.userInfo = userInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // A tap that Util.isFastDoubleClick reports as a repeat does nothing at all.
            if (Util.isFastDoubleClick()) {
                return;
            }

            switch (v.getId()) {

                case R.id.item_view:
                case R.id.user_img:
                case R.id.name_text:

                    Intent intent = new Intent(mContext, UserMineHomepagerActivity.class);
                    // The profile screen receives the tapped user's id under the "userId" extra.
                    intent.putExtra("userId", userInfo.mUserId);
                    mContext.startActivity(intent);

                    break;
                case R.id.operate_view:

                    // Status 0 starts the thread with no prompt. Any other status, for example 1,
                    // goes through the confirmation dialog first.
                    if (userInfo.mConcernStatus == 0) {
                        new ReverseConcernThread(mContext, mCustomFilter, userInfo, position).start();
                    } else {
                        showTipDialog(userInfo, position);
                    }

                    break;
            }
        }
    }

    /**
     * Only the positive button starts the same ReverseConcernThread that the status-0 path uses.
     * The negative button just closes the dialog, so the row stays as it is.
     */
    private void showTipDialog(final UserInfo userInfo, final int position) {

        final NormalDialog normalDialog = new NormalDialog(mContext);


        normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.closeDialog();
                // The dialog is closed before the thread starts, using the user and position
                // captured when the dialog was built.
                new ReverseConcernThread(mContext, mCustomFilter, userInfo, position).start();
            }
        });

        normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.closeDialog();
            }
        });
    }
}
