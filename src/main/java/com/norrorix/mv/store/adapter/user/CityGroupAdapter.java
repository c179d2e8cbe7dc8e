/*
 * Shows up to eight groups in a RecyclerView, each row with the group's name and a cover image
 * loaded from an online path. Binding sets the name, loads the cover through loadImages and
 * attaches a click handler that opens UserjoinGroupInfoMationActivity with the GroupInfo as the
 * "mGroupInfo" extra. loadImages tags the cover view with its path and shows either a bitmap
 * returned at once or a placeholder. When the loader's callback fires, it looks up the tag in
 * mRecycler_View so the bitmap lands only on a view still tagged with that path. All holders write
 * their measured size into the shared mPoint, which is passed to every load.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserjoinGroupInfoMationActivity;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressWarnings("all")
public class CityGroupAdapter extends RecyclerView.Adapter<CityGroupAdapter.MyViewHolder>{
	private Context mContext;
	private LayoutInflater mInflater;
	
	private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();
	private RecyclerView mRecycler_View;
	/**
	 * One size shared by all holders and overwritten by whichever cover measured last; starts at
	 * 0,0.
	 */
	private Point mPoint =new Point();
	private DisplayImageOptions mCoverOptions;
	
	public CityGroupAdapter(Context context,RecyclerView recyclerView,ArrayList<GroupInfo> groupInfos){
		this.mContext = context;
		this.mRecycler_View = recyclerView;
		
		// Assigns the caller's list, so later changes to it show up in binding and counting.
		this.mGroupInfos = groupInfos;

		mInflater = LayoutInflater.from(mContext);
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_group_before_loading, false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_city_group, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Declared final so the click listener captures the group of this bind.
		final GroupInfo groupInfo = mGroupInfos.get(position);
		holder.mName_Text.setText(groupInfo.mGroupName);
		loadImages(holder,groupInfo.mCoverImgPath);
		
		holder.mItem_View.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserjoinGroupInfoMationActivity.class);
				// putExtra takes this object only because GroupInfo is Serializable or Parcelable.
				intent.putExtra("mGroupInfo", groupInfo);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Caps the row count at eight: 12 groups show 8, 5 show 5, and an empty list shows none.
		return mGroupInfos.size() <= 8 ? mGroupInfos.size() : 8;
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout mItem_View;
		public MyImageView mCover_Img;
		public TextView mName_Text;
		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
			mCover_Img = (MyImageView) itemView.findViewById(R.id.cover_img);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			
			// Registered once per holder at creation; it updates the adapter's shared mPoint
			// rather than holder state.
			mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
		}
	}
	
	private void loadImages(MyViewHolder vh,String imagePath){
		// Tagging before the load lets the callback find this view; once a holder is rebound to
		// another path, a late result for the old path no longer matches it.
		vh.mCover_Img.setTag(imagePath);
		Bitmap mBitmap = NativeImageLoader.getInstance().loadOnLineImage(
				imagePath, mPoint, mCoverOptions,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// findViewWithTag searches the whole recycler tree for a view whose tag
						// equals path and returns null once no such view remains.
						ImageView mImageV = (ImageView) mRecycler_View.findViewWithTag(path);
						if (bitmap != null && mImageV != null) {
							mImageV.setImageBitmap(bitmap);
						}
					}
				});
		
		// A non-null result was available immediately; otherwise the placeholder drawable shows
		// until the callback replaces it.
		if (mBitmap != null){ 
			vh.mCover_Img.setImageBitmap(mBitmap);
		} else {
			vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_before_loading));
		}
	}
}
