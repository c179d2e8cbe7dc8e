/*
 * Lists contacts under letter headers, taken from each contact's mUpperCase, and reports a tapped
 * contact to a OneIntFilter. A header shows only on the first row of each initial. The
 * SectionIndexer methods find that row by scanning the current list. updateListView can swap in a
 * filtered list while mAllUserInfos keeps the one passed to the constructor. Clicks map the row
 * back to its index in that constructor list. Avatars load asynchronously and are matched to views
 * by a path tag.
 */
package com.norrorix.mv.store.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ContactsSearchAdapter extends RecyclerView.Adapter<ContactsSearchAdapter.MyViewHolder> implements SectionIndexer {

	private Point mPoint = new Point();
	private Context mContext;
	private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
	// The full list that the caller's positions refer to; mUserInfos may be a search result.
	private ArrayList<UserInfo> mAllUserInfos;
	private OneIntFilter mFilter;
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private DisplayImageOptions mCoverOptions;
	
	public ContactsSearchAdapter(Context context, OneIntFilter filter, RecyclerView recyclerview,ArrayList<UserInfo> userinfos)
	{
		mContext = context;
		mFilter = filter;
		mRecycler_View = recyclerview;
		mUserInfos = userinfos;
		// Both fields start as the same list. Only mUserInfos is replaced by updateListView.
		mAllUserInfos = userinfos;
		mInflater = LayoutInflater.from(mContext);
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	   /**
     * 更新数据源 
     * @param list
     */
	public void updateListView(ArrayList<UserInfo> list) { 
        // Replacing the list and calling notifyDataSetChanged rebinds every visible row, including
        // its header visibility.
        this.mUserInfos = list; 
        notifyDataSetChanged(); 
	}
	 
	public class MyViewHolder extends RecyclerView.ViewHolder{

		public CircleImageView mUser_Img;
		public TextView mUpper_Text,mName_Text;
		public LinearLayout mTop_View,mItem_View;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			
			mTop_View = (LinearLayout)itemView.findViewById(R.id.top_view);
			mItem_View = (LinearLayout)itemView.findViewById(R.id.item_view);
			mUpper_Text = (TextView)itemView.findViewById(R.id.upper_text);
			mName_Text = (TextView)itemView.findViewById(R.id.name_text);
			mUser_Img = (CircleImageView)itemView.findViewById(R.id.user_img);
			
			mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {

					mPoint.set(width, height);
				}
			});
		}
	}
	
	public class MyOnClickListener implements View.OnClickListener {

		private int position;

	    public MyOnClickListener(int position) {
			this.position = position;
		}

		/**
		 * indexOf matches with equals and gives -1 when the contact is not in the full list, so
		 * the filter can receive -1.
		 */
		@Override
		public void onClick(View v) {

			// Reports this row's contact by its position in the full list, not in the search result.
			mFilter.oneIntFilter(mAllUserInfos.indexOf(mUserInfos.get(position)));
		}
    }
	
	@Override
	public ContactsSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		
		return new MyViewHolder(mInflater.inflate(R.layout.item_contacts_search, parent, false));
	}

	@Override
	public void onBindViewHolder(ContactsSearchAdapter.MyViewHolder holder,
			int position) {
		
		UserInfo userinfo = mUserInfos.get(position);
		
		loadImages(holder, userinfo.mAvatarImage);
		// The section is the character code of the first character of mUpperCase. Example: for
		// initials A, A, B, row 1 has section 65 and getPositionForSection(65) returns 0, so its
		// header hides, while row 2 finds itself at 2 and shows "B".
		int section = getSectionForPosition(position);
		//如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			holder.mTop_View.setVisibility(View.VISIBLE);
			holder.mUpper_Text.setText(userinfo.mUpperCase);
		} else {
			holder.mTop_View.setVisibility(View.GONE);
		}
		
		holder.mName_Text.setText(userinfo.mName);
		holder.mItem_View.setOnClickListener(new MyOnClickListener(position));
	}

	@Override
	public int getItemCount() {

		return mUserInfos.size();
	}

	@Override
	public Object[] getSections() {

		return null;
	}

	/**
	 * Scans from the top on every call, so binding each row costs a pass over the list. It returns
	 * the first row whose uppercased initial equals the given code, or -1 when none matches. An
	 * empty mUpperCase throws StringIndexOutOfBoundsException.
	 */
	@Override
	public int getPositionForSection(int position) {

		for (int i = 0; i < getItemCount(); i++) {
			String sortStr = mUserInfos.get(i).mUpperCase;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == position) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return mUserInfos.get(position).mUpperCase.charAt(0);
	}
	
	private void loadImages(MyViewHolder vh, String imagePath){
		
		// Tagging with the path lets the callback below find this view later; a recycled holder
		// carries a new tag, so a late result for the old path does not land on it.
		vh.mUser_Img.setTag(imagePath);
		Bitmap bitmap =NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				
				ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// An image available at once is shown now. Otherwise the placeholder stays until the
		// callback fills the view.
		if (bitmap != null) {
			vh.mUser_Img.setImageBitmap(bitmap);
		}else {
			vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_user_before_loading));
		}
	}

}
