/*
 * Shows a list of template category names and, on a tap, asks an AddFragmentListener to add a
 * fragment for that category. The listener gets the row's position and its "templatedictid" parsed
 * as an int. When isadd is true, the constructor does this at once for the first entry, so the
 * list must then hold at least one item with a numeric id. The highlighted row is the one whose
 * position equals mAdapterId on the DiyTemplateActivity instance. This adapter never writes that
 * field; after a tap it rebinds all rows so they pick up its current value.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyTemplateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextTemplateCategroyAdapter extends
        RecyclerView.Adapter<TextTemplateCategroyAdapter.MyViewHolder> {

    public interface AddFragmentListener {
        public void addFragmentToStack(int position, int templatedictid);
    }

    private List<Map<String, Object>> mCategroyList = new ArrayList<Map<String, Object>>();
    private Context mContext;
    private AddFragmentListener mListener;
    private LayoutInflater mInflater;

    public TextTemplateCategroyAdapter(Context context,
                                       AddFragmentListener listener, List<Map<String, Object>> CategroyList,
                                       boolean isadd) {
        this.mContext = context;
        this.mListener = listener;
        this.mCategroyList = CategroyList;
        mInflater = LayoutInflater.from(context);
        if (isadd) {
            // The value is parsed through toString, so any stored object whose text is an integer
            // works; any other text throws NumberFormatException.
            mListener.addFragmentToStack(0, Integer
                    .parseInt(mCategroyList.get(0).get("templatedictid").toString()));
        }
    }

    @Override
    public int getItemCount() {
        return mCategroyList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHodler, int position) {
        if (DiyTemplateActivity.getIntance().mAdapterId == position) {
            viewHodler.mCategroy_Text.setBackgroundColor(mContext
                    .getResources().getColor(R.color.color_tab_text_bg));
        } else {
            viewHodler.mCategroy_Text.setBackgroundColor(mContext
                    .getResources().getColor(android.R.color.transparent));
        }
        viewHodler.mCategroy_Text.setText(mCategroyList.get(position)
                .get("name").toString());
        viewHodler.mCategroy_Text.setOnClickListener(new MyclickListener(
                position));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
        // Inflated without a parent, so layout params declared on the item's root in XML are not
        // applied.
        return new MyViewHolder(mInflater.inflate(
                R.layout.item_texttemplate__category, null));
    }

    public class MyclickListener implements View.OnClickListener {
        private int position;

        public MyclickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A tap on row 2 whose id is "15" calls addFragmentToStack(2, 15).
            mListener.addFragmentToStack(position,
                    Integer.parseInt(mCategroyList.get(position)
                            .get("templatedictid").toString()));
            notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mCategroy_Text;
        public View mLight_View;

        public MyViewHolder(View view) {
            super(view);
            mCategroy_Text = (TextView) view.findViewById(R.id.categroy_text);
            mLight_View = (View) view.findViewById(R.id.light_view);
        }
    }

}
