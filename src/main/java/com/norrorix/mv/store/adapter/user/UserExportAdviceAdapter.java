/*
 * Shows a list of reason strings with a single-choice check mark and reports each change of choice
 * to a SelectCustomFilter. mCurrentPosition holds the chosen row; a tap selects a row or, if it is
 * already chosen, clears the choice, and then every row is rebound so only the chosen one shows
 * the check image.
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

import java.util.ArrayList;

public class UserExportAdviceAdapter extends RecyclerView.Adapter<UserExportAdviceAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mStringList=new ArrayList<>();
    private SelectCustomFilter mCustomFilter;
    /**
     * Starts at -1, meaning no row is chosen.
     */
    private int mCurrentPosition=-1;

    public UserExportAdviceAdapter(Context context,SelectCustomFilter customFilter,ArrayList<String> stringList){
        mContext=context;
        mCustomFilter=customFilter;
        mStringList=stringList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_export_advice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        final String reason=mStringList.get(position);
        if(position==mCurrentPosition){
            vh.mSelect_Img.setImageResource(R.mipmap.ic_true_green);
        }else{
            vh.mSelect_Img.setImageResource(R.mipmap.ic_check_no);
        }
        vh.mReason_text.setText(reason);
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(reason,position));
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public ImageView mSelect_Img;
        public TextView mReason_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View= (LinearLayout) itemView.findViewById(R.id.item_view);
            mSelect_Img= (ImageView) itemView.findViewById(R.id.select_img);
            // reason_text is looked up inside item_view rather than the whole row, so it must be
            // nested in that layout.
            mReason_text= (TextView) mItem_View.findViewById(R.id.reason_text);
        }
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {

        private String reason;
        private int position;

        public OnItemClickListenerImpl(String reason,int position){
            this.reason=reason;
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // Example: with row 2 chosen, tapping row 2 sets -1 and passes null; tapping row 4
            // sets 4 and passes that row's string.
            if(mCurrentPosition==position){
                mCurrentPosition=-1;
                mCustomFilter.selectAdvice(null);
            }else{
                mCurrentPosition=position;
                mCustomFilter.selectAdvice(reason);
            }
            // A full refresh repaints both the old and the new row's icon.
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to receive the chosen reason, or null when the choice is cleared.
     */
    public interface SelectCustomFilter{
        public void selectAdvice(String reason);
    }
}
