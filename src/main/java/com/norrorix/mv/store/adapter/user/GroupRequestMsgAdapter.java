/*
 * Shows group request messages in a RecyclerView, one row per ManagerMsgInfo, with the group name
 * and the message content after a fixed prefix. onCreateViewHolder inflates a row, the holder
 * caches its two text views, and onBindViewHolder fills them from the list entry at the given
 * position.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ManagerMsgInfo;

import java.util.ArrayList;

public class GroupRequestMsgAdapter extends RecyclerView.Adapter<GroupRequestMsgAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ManagerMsgInfo> mMsgInfos = new ArrayList<>();

    public GroupRequestMsgAdapter(Context context, ArrayList<ManagerMsgInfo> msgInfos) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept by reference, not copied, so the row count follows that list;
        // a null list makes getItemCount throw.
        mMsgInfos = msgInfos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_group_request_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        ManagerMsgInfo msgInfo = mMsgInfos.get(position);

        holder.mGroupName_Text.setText(msgInfo.mGroupName);
        holder.mMessage_Text.setText("验证信息：" + msgInfo.mContent);

    }

    @Override
    public int getItemCount() {
        return mMsgInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mGroupName_Text;// 群名
        public TextView mMessage_Text; // 消息

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per inflated row, so binding only has to set text.
            mGroupName_Text = (TextView) itemView.findViewById(R.id.groupname_text);
            mMessage_Text = (TextView) itemView.findViewById(R.id.message_text);
        }

    }
}
