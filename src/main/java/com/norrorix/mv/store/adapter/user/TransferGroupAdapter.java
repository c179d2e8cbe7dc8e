/*
 * Lists group members so one can be chosen as the new owner. Each row shows an avatar, a sex icon,
 * a name and, for managers, a creator or manager badge. Tapping anyone other than the given user
 * sets up a confirmation dialog whose confirm button passes that member to the OneUserInfoFilter.
 * As an ItemSlideHelper.Callback, the adapter reports how far a row may slide and finds the rows
 * under a touch point. Avatars load through NativeImageLoader, with each image view tagged by its
 * path so async results reach the right row.
 */
package com.norrorix.mv.store.adapter.user;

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
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.helper.ItemSlideHelper;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TransferGroupAdapter extends RecyclerView.Adapter<TransferGroupAdapter.MyViewHolder> implements ItemSlideHelper.Callback{
	private Context mContext;
	private LayoutInflater mInflater;
	private OneUserInfoFilter mFilter;
	/**
	 * This id is supplied by the caller, not read from the login. It is compared with each member
	 * to block transferring to oneself.
	 */
	private int mUserId;
	private RecyclerView mRecycler_View;
	private ArrayList<UserInfo> mUserInfos=new ArrayList<UserInfo>();
	private DisplayImageOptions mCoverOptions;

	/**
	 * One size shared by all rows and overwritten by every avatar measurement. It is (0,0) until
	 * the first avatar is measured, and it is passed to loadOnLineImage on every load.
	 */
	private Point mPoint=new Point();

	public TransferGroupAdapter(Context context,OneUserInfoFilter filter,
			RecyclerView mRecycler_View,ArrayList<UserInfo> userInfos,int mUserId) {
		mContext = context;
		mFilter=filter;
		this.mUserId=mUserId;
		this.mRecycler_View=mRecycler_View;
		mUserInfos=userInfos;
		mInflater = LayoutInflater.from(mContext);
		mCoverOptions=ImageLoadUtil.getIntance().initImgOptinos(false,
				false,true,ImageScaleType.IN_SAMPLE_INT, 0);
	}

	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.item_group_member, parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		UserInfo userInfo=mUserInfos.get(position);
		loadImages(holder, userInfo.mAvatarImage);
		// Only the exact literal value gets the woman icon. Every other value, including an empty
		// string, falls through to the man icon.
		if(userInfo.mSex.equals("女")){
			holder.mSex_Img.setBackgroundResource(R.mipmap.ic_sex_woman);
		}else{
			holder.mSex_Img.setBackgroundResource(R.mipmap.ic_sex_man);
		}
		holder.mName_Text.setText(userInfo.mName);
		// The badge shows only for managers, and the creator check sits inside that branch, so a
		// creator not flagged as manager gets no badge. GONE in the else branch clears a badge
		// left over from a recycled row.
		if(userInfo.mIsManager==1){
			holder.mManager_Img.setVisibility(View.VISIBLE);
			if(userInfo.mIsCreate==1){
				holder.mManager_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_create));
			}else{
				holder.mManager_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_manager));
			}
		}else{
			holder.mManager_Img.setVisibility(View.GONE);
		}
		// A new listener is created on every bind and captures this row's member.
		holder.mItem_View.setOnClickListener(new MyOnClickListener(userInfo));
	};
	
	public class MyOnClickListener implements View.OnClickListener{
		private UserInfo mUserInfo;
		public MyOnClickListener(UserInfo userInfo) {
			this.mUserInfo=userInfo;
		}
		@Override
		public void onClick(View v) {
			if(Util.isFastDoubleClick()){
				return;
			}
			switch (v.getId()) {
				case R.id.item_view:{
					// A member whose id matches the caller-supplied user gets a toast instead of
					// the dialog.
					if(mUserId==mUserInfo.mUserId){
						Util.toastMessage(mContext, "不可以转让给自己！");
					}else{
						showTransFerDialog(mUserInfo);
					}
					break;
				}
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets the cancel button to just close the dialog. Sets the confirm button to close it and
	 * then hand the member to mFilter; no request is made here.
	 */
	private void showTransFerDialog(final UserInfo userInfo){
		final NormalDialog dialog=new NormalDialog(mContext);
		dialog.setMessage("确定将群转让给Ta吗？");
		dialog.setNegativeButton(R.string.jm_wrong_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				mFilter.oneUserFilter(userInfo);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mUserInfos.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mDelete_View,mItem_View;

		public CircleImageView mUser_Img;
		
		public ImageView mSex_Img,mManager_Img;
		
		public TextView mName_Text,mManager_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View=(LinearLayout) itemView.findViewById(R.id.item_view);
			mDelete_View = (LinearLayout) itemView.findViewById(R.id.delete_view);
			mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
			mSex_Img=(ImageView) itemView.findViewById(R.id.sex_img);
			mManager_Img=(ImageView) itemView.findViewById(R.id.manager_img);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			mManager_Text=(TextView) itemView.findViewById(R.id.manager_text);
			// The measure listener is attached once per holder, so every avatar measurement
			// updates the shared mPoint.
			mUser_Img.setOnMeasureListener(new MyOnMeasurelistener());
		}
	}
	
	private class MyOnMeasurelistener implements MyImageView.OnMeasureListener{
		@Override
		public void onMeasureSize(int width, int height) {
			mPoint.set(width, height);
		}
	}
	
	/**
	 * The slide distance is the layout width of the second child when the row is a LinearLayout
	 * with exactly two children; any other row gives 0. A width set to MATCH_PARENT or
	 * WRAP_CONTENT would come back as that negative constant rather than as pixels.
	 */
	@Override
	public int getHorizontalRange(RecyclerView.ViewHolder holder) {
		if (holder.itemView instanceof LinearLayout) {
			ViewGroup vg = (ViewGroup) holder.itemView;
			if (vg.getChildCount() == 2) {
				return vg.getChildAt(1).getLayoutParams().width;
			}
		}
		return 0;
	}


	/**
	 * Maps the helper's queries onto the RecyclerView: a child view to its holder here, and touch
	 * coordinates to the child under them below.
	 */
	@Override
	public RecyclerView.ViewHolder getChildViewHolder(View childView) {
		return mRecycler_View.getChildViewHolder(childView);
	}

	@Override
	public View findTargetView(float x, float y) {
		return mRecycler_View .findChildViewUnder(x, y);
	}
	
	/**
	 * Tags the avatar view with its path before loading, so the callback can find it by tag later.
	 * If the row is rebound to another path in the meantime, the lookup no longer finds that view,
	 * and null bitmaps are ignored. A non-null direct return is shown at once; otherwise the
	 * placeholder stays until the callback delivers.
	 */
	private void loadImages(MyViewHolder vh,String imagePath) {
		vh.mUser_Img.setTag(imagePath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView img_new=(ImageView) mRecycler_View.findViewWithTag(path);
						if(bitmap!=null){
							if(img_new!=null){
								img_new.setImageBitmap(bitmap);
							}
						}
					}
				});
		if (bitmap != null) {
			vh.mUser_Img.setImageBitmap(bitmap);
		} else {
			vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
		}
	}
	
}
