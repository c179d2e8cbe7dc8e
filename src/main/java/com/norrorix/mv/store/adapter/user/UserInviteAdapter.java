/*
 * Shows share targets, each a UserInfo holding an image resource and a label, and hands a tapped
 * entry to the OneUserInfoFilter given to the constructor. Rows keep no state of their own: each
 * bind makes a listener that holds that row's UserInfo, and the filter receives that same object
 * from the list, so what happens after a tap is decided entirely by the filter.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.AlertDialog;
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

public class UserInviteAdapter extends RecyclerView.Adapter<UserInviteAdapter.MyViewHolder> {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private LayoutInflater mInflater;
    private OneUserInfoFilter mFilter;
    /**
     * The constructor replaces this with the caller's list, so getItemCount follows that list's
     * size.
     */
    private ArrayList<UserInfo> mUserList=new ArrayList<>();

    public UserInviteAdapter(Context context,OneUserInfoFilter filter,AlertDialog alertDialog,ArrayList<UserInfo> userList){
        mContext=context;
        mFilter=filter;
        mAlertDialog=alertDialog;
        mUserList=userList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_share_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        UserInfo userInfo=mUserList.get(position);
        // mDrawable goes to setImageResource, so it must be a drawable resource id; mResId is
        // passed to setText.
        vh.mDrawable_Img.setImageResource(userInfo.mDrawable);
        vh.mResId_Text.setText(userInfo.mResId);
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(userInfo));
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {

        private UserInfo userInfo;

        public OnItemClickListenerImpl(UserInfo userInfo){
            this.userInfo=userInfo;
        }

        @Override
        public void onClick(View v) {
            // A tap that Util.isFastDoubleClick flags is dropped; otherwise the row's UserInfo
            // goes to the filter.
            if(!Util.isFastDoubleClick()){
                mFilter.oneUserFilter(userInfo);
            }
        }
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public ImageView mDrawable_Img;
        public TextView mResId_Text;

        /**
         * Each id must exist in item_share_dialog with the type it is cast to.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View= (LinearLayout) itemView.findViewById(R.id.item_view);
            mDrawable_Img= (ImageView) itemView.findViewById(R.id.drawable_img);
            mResId_Text= (TextView) itemView.findViewById(R.id.resid_text);
        }
    }
}
