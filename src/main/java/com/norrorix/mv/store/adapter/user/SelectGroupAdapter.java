/*
 * Lists group names inside a popup. On a tap it passes the tapped position to the OneIntFilter
 * callback and then dismisses the GroupSelectPopupWindow. The caller supplies the group list, the
 * filter and the popup.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.view.popup.GroupSelectPopupWindow;

import java.util.ArrayList;

/**
 * 作用：选择群适配器
 */

public class SelectGroupAdapter extends RecyclerView.Adapter<SelectGroupAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();
    // ~ popupwindow
    private GroupSelectPopupWindow mPopupWindow;
    /**
     * Receives the selected position; it is called before the popup is dismissed.
     */
    private OneIntFilter mFilter;

    public SelectGroupAdapter(Context context,OneIntFilter filter,GroupSelectPopupWindow popupWindow,ArrayList<GroupInfo> groupInfos) {
        this.mContext = context;
        this.mFilter = filter;
        this.mGroupInfos = groupInfos;
        this.mInflater = LayoutInflater.from(mContext);
        this.mPopupWindow = popupWindow;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_select_group, parent, false));
    }

    /**
     * Each bind attaches a new listener to the row's root view, carrying that bind's position.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder,int position) {

        //群名
        holder.mName_Text.setText(mGroupInfos.get(position).mGroupName);

        //设置监听
        holder.itemView.setOnClickListener(new MyOnClickListener(position));
    }

    @Override
    public int getItemCount() {
        return mGroupInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View;
        public TextView mName_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            this.mName_Text = (TextView) itemView.findViewById(R.id.name_text);
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        /**
         * Position captured at bind time and passed unchanged to the filter.
         */
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The whole click is skipped when Util.isFastDoubleClick() returns true.
            if(!Util.isFastDoubleClick()) {
                // Acts only when the clicked view's id is R.id.item_view. Because the listener
                // sits on itemView, the root of item_select_group must carry that id; otherwise
                // every tap falls to default and does nothing.
                switch (v.getId()) {
                    case R.id.item_view:
                        mFilter.oneIntFilter(position);
                        // Dismissed after the filter call, so the popup closes only once the
                        // selection has been delivered.
                        mPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
