/*
 * Lists the strings of mArrs as choices inside an AlertDialog and marks the choice whose text
 * equals the given TextView's current text with a visible image. Tapping a row writes that string
 * into the TextView, redraws so the mark moves to the new choice, and dismisses the dialog.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;

public class SpAdapter extends BaseAdapter
{
    private Context mContext;
    private TextView mSp_Text;
    private AlertDialog mAlertDialog;
    private String[] mArrs;

    /**
     * The dialog may be null, in which case a tap only updates the text and the list.
     */
    public SpAdapter(Context mContext,TextView sp_Text,AlertDialog mAlertDialog,String[] mArrs)
    {
        this.mContext=mContext;
        this.mSp_Text=sp_Text;
        this.mAlertDialog=mAlertDialog;
        this.mArrs=mArrs;
    }
    
    @Override
    public int getCount() 
    {
        return mArrs.length;
    }

    @Override
    public Object getItem(int position) 
    {
        return mArrs[position];
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        final ViewHolder vh;
        
        final String item=mArrs[position];
        
        if (convertView==null) 
        {
            vh=new ViewHolder();
            
            convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_item, null);
            
            vh.title=(TextView)convertView.findViewById(R.id.tv);
            vh.image=(ImageView)convertView.findViewById(R.id.image);
            vh.layout=(RelativeLayout)convertView.findViewById(R.id.itemlayout);
            
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder)convertView.getTag();
        }
        vh.title.setText(mArrs[position]);
        
        // A new listener is attached on every bind so a recycled row selects the string it now
        // shows.
        vh.layout.setOnClickListener(new OnLayoutClickImpl(position));
        
        // Matching is by exact string equality with the TextView's text, so duplicate strings in
        // mArrs would all be marked.
        if (item.equals(mSp_Text.getText().toString())) 
        {
            vh.image.setVisibility(View.VISIBLE);
        } 
        else 
        {
            // INVISIBLE rather than GONE keeps the image's space, so titles line up whether or not
            // a row is marked.
            vh.image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    class ViewHolder
    {
        public TextView title;
        public ImageView image;
        public RelativeLayout layout;
    }
    
    private class OnLayoutClickImpl implements View.OnClickListener 
    {
        private int position;
        
        public OnLayoutClickImpl(int i)
        {
            this.position = i;
        }
        
        @Override
        public void onClick(View view)
        {
            mSp_Text.setText(mArrs[position]);
            
            notifyDataSetChanged();
            
            // The field is cleared after the first dismissal, so later taps only update the text
            // and redraw.
            if (mAlertDialog!=null)
            {
                mAlertDialog.dismiss();
                mAlertDialog=null;
            }
        }
    }
}
