/*
 * Binds a list of group contacts to rows that show name, identity label, phone, WeChat, QQ, email
 * and avatar, and decides for each row which actions appear. The edit button shows for the
 * logged-in user's own entry, or for entries with user id 0 when mIsCreate is set. The delete
 * button shows only for id-0 entries when mIsCreate is set. Row clicks go through
 * MyOnClickListener, which opens the edit screen, opens a homepage or invite dialog from the
 * avatar, or confirms a delete and then starts DeleteGroupContactsThread with mFilter. Avatars
 * load through NativeImageLoader at the size held in the shared mPoint.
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
import com.norrorix.mv.store.a.user.UserEditGroupContactsActivity;
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.user.InviteDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.thread.user.group.DeleteGroupContactsThread;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder>{

	/**
	 * One Point shared by every holder; each avatar measurement overwrites it, and loadImages
	 * passes the latest value as the target size.
	 */
	private Point mPoint = new Point();
	private Context mContext;
	private GroupInfo mGroupInfo = new GroupInfo();
	private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
	private OneIntOneStringFilter mFilter;
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	/**
	 * Read once when the adapter is built; each row's mUserId is compared with it to decide
	 * whether the edit button shows.
	 */
	private int mUserId;
	/**
	 * Indexed by UserInfo.mIdentity, so every contact's identity must be a valid index into
	 * R.array.identity or binding throws ArrayIndexOutOfBoundsException.
	 */
	private String[] mIdentitys;
	private DisplayImageOptions mCoverOptions;
	/**
	 * Together with user id 0, this flag gates the edit and delete buttons in onBindViewHolder.
	 */
	private boolean mIsCreate;
	
	public ContactsAdapter(Context context, OneIntOneStringFilter filter, RecyclerView recyclerView,ArrayList<UserInfo> userinfos,GroupInfo groupinfo,boolean iscreate)
	{
		mContext = context;
		mFilter = filter;
		mRecycler_View = recyclerView;
		// The caller's list is kept by reference, so later changes to it show after the caller
		// notifies the adapter.
		mUserInfos = userinfos;
		mUserId = Util.getLoginUserId(mContext);
		mGroupInfo = groupinfo;
		
		mIdentitys = mContext.getResources().getStringArray(R.array.identity);
		mInflater = LayoutInflater.from(mContext);
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		mIsCreate = iscreate;
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{

		public CircleImageView mCover_Img;
		public TextView mName_Text,mIdentity_Text,mPhone_Text,mWx_Text,mQq_Text,mEmail_Text;
		public ImageView mRegist_Img;
		public LinearLayout mEdit_View,mDelete_view,mIdentity_View;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			
			mCover_Img = (CircleImageView)itemView.findViewById(R.id.cover_img);
			mRegist_Img = (ImageView)itemView.findViewById(R.id.regist_img);
			mName_Text = (TextView)itemView.findViewById(R.id.name_text);
			mPhone_Text = (TextView)itemView.findViewById(R.id.phone_text);
			mWx_Text = (TextView)itemView.findViewById(R.id.wx_text);
			mQq_Text = (TextView)itemView.findViewById(R.id.qq_text);
			mEmail_Text = (TextView)itemView.findViewById(R.id.email_text);
			mIdentity_Text = (TextView)itemView.findViewById(R.id.identity_text);
			mEdit_View = (LinearLayout)itemView.findViewById(R.id.edit_view);
			mDelete_view = (LinearLayout)itemView.findViewById(R.id.delete_view);
			mIdentity_View = (LinearLayout)itemView.findViewById(R.id.identity_view);
			
			mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {

					// Every measured avatar writes into the adapter-wide mPoint, so the last
					// holder measured sets the load size for all rows.
					mPoint.set(width, height);
				}
			});
		}
	}
	
	/**
	 * Holds the position and contact captured at bind time, so a click acts on the data the row
	 * showed when it was last bound.
	 */
	public class MyOnClickListener implements View.OnClickListener{

		private int mPosition;
		private UserInfo mUserInfo;
		
		public MyOnClickListener(int position,UserInfo userinfo)
		{
			mPosition = position;
			mUserInfo = userinfo;
		}
		
		@Override
		public void onClick(View v) {
			
			// Clicks judged too fast by Util.isFastDoubleClick are dropped for all three targets,
			// which keeps repeated taps from opening the same screen twice.
			if(!Util.isFastDoubleClick()){
				switch (v.getId()) {
				case R.id.edit_view:
					Intent intent = new Intent(mContext, UserEditGroupContactsActivity.class);
					// The edit screen receives the contact, its row position and the group under
					// the keys "userInfo", "position" and "mGroupInfo".
					intent.putExtra("userInfo", mUserInfo);
					intent.putExtra("position", mPosition);
					intent.putExtra("mGroupInfo", mGroupInfo);
					mContext.startActivity(intent);
					Util.openActivity(mContext);
					break;
				case R.id.delete_view:
					showDeleteDialog(mPosition,mUserInfo);
					break;
				case R.id.cover_img:
					// A user id of 0 opens an InviteDialog for the contact's group, and any other
					// id opens that user's homepage.
					if(mUserInfo.mUserId == 0)
					{
						new InviteDialog(mContext, mUserInfo.mGroupId);
					}else{
						
						Intent homepagerintent = new Intent(mContext, UserMineHomepagerActivity.class);
						homepagerintent.putExtra("userId", mUserInfo.mUserId);
						mContext.startActivity(homepagerintent);
						Util.openActivity(mContext);
					}
					
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * Cancelling only closes the dialog. Confirming closes it first and then starts the delete
	 * thread with the group id, member id, mFilter and the row position.
	 */
	private void showDeleteDialog(final int position, final UserInfo userinfo)
	{
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.setMessage("确定删除这个通讯录吗？");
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
				
				new DeleteGroupContactsThread(mContext, mFilter, userinfo.mGroupId, userinfo.mMemberId, position).start();
			}
		});
	}

	@Override
	public ContactsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		
		return new MyViewHolder(mInflater.inflate(R.layout.item_contacts, parent, false));
	}

	@Override
	public void onBindViewHolder(ContactsAdapter.MyViewHolder holder,
			int position) {
		
		UserInfo userinfo = mUserInfos.get(position);
		
		holder.mName_Text.setText(userinfo.mName);
		holder.mIdentity_Text.setText(mIdentitys[userinfo.mIdentity]);
		holder.mPhone_Text.setText(userinfo.mPhone);
		holder.mWx_Text.setText(userinfo.mWeChat);
		holder.mQq_Text.setText(userinfo.mQq);
		holder.mEmail_Text.setText(userinfo.mEmail);
		loadImages(holder, userinfo.mAvatarImage);
		
		// New listeners are made on every bind so the captured position and contact match the data
		// now in this recycled holder.
		holder.mEdit_View.setOnClickListener(new MyOnClickListener(position, userinfo));
		holder.mDelete_view.setOnClickListener(new MyOnClickListener(position, userinfo));
		holder.mCover_Img.setOnClickListener(new MyOnClickListener(position, userinfo));
		
		// The registration badge shows only for contacts whose user id is 0.
		if(userinfo.mUserId == 0)
		{
			holder.mRegist_Img.setVisibility(View.VISIBLE);
		}else{
			holder.mRegist_Img.setVisibility(View.GONE);
		}
		
		// Example: when the logged-in id is 7, a contact with id 7 gets edit only, an id-0 contact
		// with mIsCreate true gets both edit and delete, and a contact with id 12 gets neither.
		if(userinfo.mUserId == mUserId || (mIsCreate && userinfo.mUserId == 0))
		{
			holder.mEdit_View.setVisibility(View.VISIBLE);
		}else{
			holder.mEdit_View.setVisibility(View.GONE);
		}
		
		if(mIsCreate && userinfo.mUserId == 0)
		{
			holder.mDelete_view.setVisibility(View.VISIBLE);
		}else{
			holder.mDelete_view.setVisibility(View.GONE);
		}
		
		// INVISIBLE keeps the identity area's space in the row, so layouts stay the same height
		// whether or not the group is an alumna group.
		if(mGroupInfo.mIsAlumnaGroup == 0)
		{
			holder.mIdentity_View.setVisibility(View.INVISIBLE);
		}else{
			holder.mIdentity_View.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {

		return mUserInfos.size();
	}
	
	private void loadImages(MyViewHolder vh, String imagePath){
		
		// The path is stored as the view's tag so the async callback can find the view again with
		// findViewWithTag. If the holder has been rebound to another path in the meantime, the
		// lookup misses and the late bitmap is not drawn into the wrong row.
		vh.mCover_Img.setTag(imagePath);
		Bitmap bitmap =NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				
				ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// A bitmap returned at once is shown directly. Otherwise the placeholder is shown until
		// the callback delivers the image.
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		}else {
			vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_user_before_loading));
		}
	}

}
