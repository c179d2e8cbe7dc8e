/*
 * Renders template categories for a popup as fixed-size cells in rows of three, and highlights the
 * category chosen last. The adapter keeps the chosen filename. A click updates that filename,
 * reports the choice through ChooseTemplateFilter and rebinds every cell, which clears the old
 * highlight. With type 1 the first cell is a special entry that reports null instead of a
 * category.
 */
package com.norrorix.mv.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

public class ImageEditPopupwindowAdapter extends RecyclerView.Adapter<ImageEditPopupwindowAdapter.MyViewHolder> {
 
     private Context mContext;
     private LayoutInflater mInflater;
     private ArrayList<TemplateInfo> mTemplateCategorys = new ArrayList<TemplateInfo>();
     private ChooseTemplateFilter mChoose;
     /**
      * Filename of the chosen category, compared against each cell; it starts as "-1", so no cell
      * matches before the first click.
      */
     private String mCategoryNmae="-1";
     private int mType;
     
     /**
      * Only the value 1 changes behaviour: it gives each cell the full screen width divided by
      * three.
      */
     private int mFlagNum;
     private int mViewHight;
     private int mViewWidth;
     
     public ImageEditPopupwindowAdapter(Context context, ChooseTemplateFilter  choose, int type, ArrayList<TemplateInfo> templateCategory,int flagNum) {
          this.mContext = context;
          this.mChoose = choose;
          this.mType = type;
          this.mTemplateCategorys = templateCategory;
          this.mInflater = LayoutInflater.from(mContext);
          this.mFlagNum = flagNum;
          
          this.mViewHight = Util.dip2px(context, 40);

          if(mFlagNum==1){
        	  this.mViewWidth = Util.getScreenWidth(context)/3;
          }else{
        	  // Otherwise 50 dp is reserved first; e.g. on a 1080 px screen where 50 dp comes to
        	  // 150 px, each cell is (1080 - 150) / 3 = 310 px wide.
        	  this.mViewWidth = (Util.getScreenWidth(context)-Util.dip2px(context, 50))/3;
          }
		  
     }
     
     public interface ChooseTemplateFilter{
		  public void chooseTemplate(TemplateInfo  templateCategory  );
	 }
     
     @Override
     public int getItemCount() {
          return mTemplateCategorys.size();
     }

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_image_templatecategory, parent, false));
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		// New layout params on every bind force each cell to the precomputed width and a 40 dp
		// height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mViewWidth,mViewHight);
		holder.mCategoryItem_View.setLayoutParams(params);
		
   	    final TemplateInfo categoryInfo = mTemplateCategorys.get(position);
     
   	    // The type-1 first cell and the chosen category get the larger text size. Colour is
   	    // decided separately below, so the special first cell is enlarged without getting the
   	    // highlight colour.
   	    if((mType==1&&position ==0)||mCategoryNmae.equals(categoryInfo.mFilename)){
   	        holder.mTextView.setTextSize(17);
     	}else{
     		holder.mTextView.setTextSize(15);
     	}
   	    
   	    // Positions 2, 5, 8 and so on, the last cell of each row of three, hide their bottom view.
   	    if((position+1)%3==0){
   	    	holder.mBottom_View.setVisibility(View.GONE);
   	    }else{
   	    	holder.mBottom_View.setVisibility(View.VISIBLE);
   	    }
   	    
   	    // Cells from index 6 onward, i.e. the third row and beyond, hide their right view.
   	    if((position+1)>6){
   	    	holder.mRight_View.setVisibility(View.GONE);
   	    }else{
   	    	holder.mRight_View.setVisibility(View.VISIBLE);
   	    }
     
   	    holder.mTextView.setText(categoryInfo.mTitle);
	    if(!mCategoryNmae.equals(categoryInfo.mFilename)){
		     holder.mTextView.setTextColor(Color.WHITE);
	    }else{
	     	 holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_title_headbg));
	    }
     
	    holder.mTextView.setOnClickListener(new MyOnClickListener(position, categoryInfo));
	}
	
	public class MyOnClickListener implements View.OnClickListener{

		private TemplateInfo categoryInfo;
        private int position;
		public MyOnClickListener(int position, TemplateInfo categoryInfo) {
			this.position = position;
			this.categoryInfo = categoryInfo;
		}

		@Override
		public void onClick(View v) {
			
			// The special first cell leaves mCategoryNmae unchanged, so the previously chosen
			// category keeps its highlight.
			if(mType==1&&position==0){	
		         mChoose.chooseTemplate(null);
		    }else{
			     mCategoryNmae=categoryInfo.mFilename;
			     mChoose.chooseTemplate(categoryInfo);
		    }
			// Rebinds every cell, because the positions of the old and new highlighted cells are
			// not tracked.
			notifyDataSetChanged();
			
		}	
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder {
	
		public TextView mTextView;
		public View mRight_View,mBottom_View;
		public RelativeLayout mCategoryItem_View;
	
		 public boolean mIsLoad = false;
		
		 public MyViewHolder(View itemView) {
		      super(itemView);
		      mCategoryItem_View = (RelativeLayout)itemView.findViewById(R.id.categoryitem_view);
		      mTextView = (TextView)itemView.findViewById(R.id.category_tv);
		      mRight_View = itemView.findViewById(R.id.right_view);
		      mBottom_View = itemView.findViewById(R.id.bottom_view);
		 }
	}
}
