/*
 * Lists rooms as rows, each with a name, an introduction, a nested RecyclerView and an add view.
 * Every nested list shows the same list of UserInfo entries through MateListAdapter. Row text is
 * built from the position, and the row count is fixed at three, independent of the user list. The
 * fromType given to the constructor decides whether the add view stays visible.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

/**
 * 作用：室友群列表适配器
 */

public class RoomMateListAdapter extends RecyclerView.Adapter<RoomMateListAdapter.MyViewHolder> {

    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Height of one nested entry: 60dp converted to pixels once in the constructor.
     */
    private int mHight;
    /**
     * Screen width, used as the nested list's width.
     */
    private int mWidth;
    private int mFromType;

    public RoomMateListAdapter(Context context,ArrayList<UserInfo> userInfos,int fromType) {
        this.mContext = context;
        this.mUserInfos = userInfos;
        this.mInflater = LayoutInflater.from(mContext);
        this.mFromType = fromType;
        this.mHight = Util.dip2px(mContext,60f);
        this.mWidth = Util.getScreenWidth(mContext);
    }

    @Override
    public RoomMateListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomMateListAdapter.MyViewHolder(mInflater.inflate(R.layout.item_room_mate, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomMateListAdapter.MyViewHolder holder, int position) {

        holder.mRoomName_Text.setText("寝室名字"+position);
        holder.mIntroduce_Text.setText("群介绍：哈哈哈"+position);

        // Makes the nested list tall enough for every user without scrolling; for example, if
        // dip2px turns 60dp into 120 pixels, 4 users give a height of 4 × 120 = 480.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,mHight * mUserInfos.size());
        holder.mRecycler_View.setLayoutParams(params);
        holder.mRecycler_View.setLayoutManager(new LinearLayoutManager(mContext));
        // A new layout manager and adapter are created on every bind, so each bound row starts
        // with fresh nested state.
        holder.mRecycler_View.setAdapter(new MateListAdapter(mContext,holder.mRecycler_View,mUserInfos));

        // Only a fromType of 0 leaves the add view as inflated; any other value hides it.
        if(mFromType != 0){
            holder.mAdd_View.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows whatever the size of mUserInfos.
        return 3;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mRoomName_Text;
        public TextView mIntroduce_Text;
        public RecyclerView mRecycler_View;
        public View mAdd_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRoomName_Text = (TextView) itemView.findViewById(R.id.roomname_text);
            mIntroduce_Text = (TextView) itemView.findViewById(R.id.introduce_text);
            mRecycler_View = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            mAdd_View = itemView.findViewById(R.id.add_view);
        }
    }

}
