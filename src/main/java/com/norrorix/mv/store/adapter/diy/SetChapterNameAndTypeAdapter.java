/*
 * Shows chapter types as selectable labels and keeps exactly one highlighted. Each entry is a map
 * whose Integer "templatedictid" is the type id and whose String "name" is the label. The first
 * entry is selected and reported to the callback as soon as the adapter is built. Each click
 * replaces the selection, reports it and redraws every row.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;

import java.util.ArrayList;
import java.util.Map;

public class SetChapterNameAndTypeAdapter extends RecyclerView.Adapter<SetChapterNameAndTypeAdapter.MyViewHolder> {

    private ArrayList<Map<String,Object>> mTypes=new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private ChooseChapterTypeFilter mFilter;
    /**
     * Holds a type id, not a row index; rows are highlighted by comparing their "templatedictid"
     * with it.
     */
    private int mCurrentIndex=1;

    public SetChapterNameAndTypeAdapter(Context context, ChooseChapterTypeFilter filter, ArrayList<Map<String, Object>> list) {
        this.mContext=context;
        this.mFilter=filter;
        this.mTypes=list;
        this.mInflater=LayoutInflater.from(this.mContext);
        // The list must have at least one entry, and "templatedictid" must hold an Integer or the
        // cast throws.
        this.mCurrentIndex=(int)list.get(0).get("templatedictid");
        // The caller is told the default type right away, before any row is shown or clicked.
        this.mFilter.chooseChapterType(this.mCurrentIndex);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(this.mInflater.inflate(R.layout.item_firstset_worktype, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Map<String,Object> map=this.mTypes.get(position);
        int type=(int)map.get("templatedictid");
        String type_s=(String)map.get("name");
        holder.mName_Text.setText(type_s);
        // The chosen type gets white text on the highlighted background; all others get the normal
        // colour and default background.
        if(mCurrentIndex==type){
            holder.mName_Text.setTextColor(Color.WHITE);
            holder.mRelative_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffab80);
        }else{
            holder.mName_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_normal));
            holder.mRelative_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_default_bg);
        }
        holder.mRelative_View.setOnClickListener(new MyOnClickListener(type));
    }

    @Override
    public int getItemCount() {
        return this.mTypes.size();
    }

    private class MyOnClickListener implements View.OnClickListener{
        private int type;

        public MyOnClickListener(int type) {
            this.type=type;
        }

        @Override
        public void onClick(View v) {
                    // Clicking an already chosen type still calls the filter again and redraws.
                    mCurrentIndex = type;
                    mFilter.chooseChapterType(type);
                    notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRelative_View;
        private TextView mName_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.mRelative_View=(RelativeLayout)itemView.findViewById(R.id.relative_view);
            this.mName_Text=(TextView)itemView.findViewById(R.id.name_text);
        }
    }

    /**
     * Receives the chosen type id once at construction and again on every click.
     */
    public interface ChooseChapterTypeFilter{
        void chooseChapterType(int type);
    }
}
