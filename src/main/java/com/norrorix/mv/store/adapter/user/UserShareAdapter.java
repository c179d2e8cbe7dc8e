/*
 * Shows share choices in a RecyclerView built from the item_share_dialog row layout. Each row's
 * icon and label come from the mDrawable and mResId resource ids of a UserInfo. A tap passes that
 * UserInfo to the OneUserInfoFilter given to the constructor, unless Util.isFastDoubleClick
 * reports a repeat tap.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;

import java.util.ArrayList;

public class UserShareAdapter extends RecyclerView.Adapter<UserShareAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    private OneUserInfoFilter mFilter;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;
        public ImageView mDrawable_Img;
        public TextView mResId_Text;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mDrawable_Img = (ImageView) itemView.findViewById(R.id.drawable_img);
            mResId_Text = (TextView) itemView.findViewById(R.id.resid_text);
        }
    }

    public UserShareAdapter(Context context, OneUserInfoFilter filter,
                        ArrayList<UserInfo> userList) {
        mContext = context;
        // The caller's list is kept by reference, and its current size is the item count.
        mUserList = userList;
        mFilter = filter;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_share_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        UserInfo userInfo = mUserList.get(position);

        // Both values are resource ids: an image resource for the icon, and a string resource that
        // setText(int) resolves to the label.
        viewHolder.mDrawable_Img.setImageResource(userInfo.mDrawable);
        viewHolder.mResId_Text.setText(userInfo.mResId);

        // A new listener on each bind holds the UserInfo for the row now shown, so a recycled view
        // never reports its previous entry.
        viewHolder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(userInfo));

    }

    private class OnItemClickListenerImpl implements View.OnClickListener {

        private UserInfo userInfo;

        public OnItemClickListenerImpl(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        public void onClick(View view) {
            // Repeated taps that Util.isFastDoubleClick flags are ignored, so the filter receives
            // one call per accepted tap.
            if (!Util.isFastDoubleClick()) {
                mFilter.oneUserFilter(userInfo);
            }
        }
    }
}
