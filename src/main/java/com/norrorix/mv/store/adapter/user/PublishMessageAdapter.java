/*
 * Binds PublishMsgInfo entries into rows that show an avatar, user name, title and formatted time,
 * and opens UserPublishMsgDetailAcitivity with the tapped entry. Avatars follow the same
 * tag-then-load flow as the message-board list. The difference is that this callback checks only
 * the holder's own image view against its current tag, rather than scanning the RecyclerView.
 * Every holder writes its measured avatar size into one shared Point, which is passed as the
 * requested size.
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
import com.norrorix.mv.store.a.user.UserPublishMsgDetailAcitivity;
import com.norrorix.mv.store.bean.PublishMsgInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PublishMessageAdapter extends RecyclerView.Adapter<PublishMessageAdapter.MyViewHolder> {

	private ArrayList<PublishMsgInfo> mMsgInfos = new ArrayList<>();
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts at 0x0 and is overwritten by whichever avatar view reports a measure last; every
	 * request passes the current value as the wanted size.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Built in the constructor with the overload that takes no placeholder resource id.
	 */
	private DisplayImageOptions mUserOptions;

	public PublishMessageAdapter(Context context,RecyclerView recycler_View, ArrayList<PublishMsgInfo> msgInfos) {
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		this.mMsgInfos = msgInfos;
		this.mInflater = LayoutInflater.from(mContext);
		this.mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public PublishMessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PublishMessageAdapter.MyViewHolder(mInflater.inflate(R.layout.item_group_speech, parent, false));
	}

	@Override
	public void onBindViewHolder(PublishMessageAdapter.MyViewHolder holder,int position) {

		PublishMsgInfo publishMsgInfo = mMsgInfos.get(position);

		//用户名
		holder.mName_Text.setText(publishMsgInfo.mUserName);

		//标题
		holder.mTitle_Text.setText(publishMsgInfo.mTitle);

		//时间
		holder.mTime_Text.setText(DateUtil.chuliTime2(publishMsgInfo.mSpeechTime));

		//浏览数
		holder.mPagerView_Text.setVisibility(View.GONE);

		// The view-count text is set to GONE on every bind, so it never shows in this list; the
		// avatar request starts only after the text fields are filled.
		loadImages(holder, publishMsgInfo.mAvatarImg);

		//监听器
		holder.mItem_View.setOnClickListener(new PublishMessageAdapter.MyOnCliskListener(publishMsgInfo,position));
	}

	private void loadImages(PublishMessageAdapter.MyViewHolder vh, String path) {
		// A final local, so the callback holds this holder's own view instead of searching the
		// list's children.
		final ImageView userImg = vh.mUser_Img;
		// Set before the request so the callback's tag comparison sees the path this row shows
		// now, not an earlier one from a recycled bind.
		vh.mUser_Img.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(path, mPoint, this.mUserOptions, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// Compares with equals against the string tag; a null path never matches, so
				// nothing is drawn for it.
				ImageView mImageView = (path != null && path.equals(userImg.getTag())) ? userImg : null;
				// A null view means the row now shows a different path.
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// A non-null result is an already available bitmap shown at once; otherwise the loading
		// drawable stays until the callback delivers a matching bitmap.
		if (bitmap != null) {
			vh.mUser_Img.setImageBitmap(bitmap);
		} else {
			vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
		}
	}

	/**
	 * Holds the entry object from bind time, so a click sends that object even if the list has
	 * changed since.
	 */
	public class MyOnCliskListener implements View.OnClickListener {

		private PublishMsgInfo mPubMsg;
		private int mPosition = 0;

		public MyOnCliskListener(PublishMsgInfo pubMsg,int position) {
			this.mPubMsg = pubMsg;
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserPublishMsgDetailAcitivity.class);
			// This putExtra overload only accepts PublishMsgInfo if it is Serializable or
			// Parcelable; the position goes under its own key.
			intent.putExtra("mPubMsgInfo", mPubMsg);
			intent.putExtra("mPosition",mPosition);
			mContext.startActivity(intent);
			Util.openActivity(mContext);
		}
	}

	@Override
	public int getItemCount() {
		return mMsgInfos.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mItem_View;
		public CircleImageView mUser_Img;
		
		public TextView mName_Text;
		public TextView mTitle_Text;
		public TextView mTime_Text;
		public TextView mPagerView_Text;

		public MyViewHolder(View itemView) {
			super(itemView);

			this.mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
			this.mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
			this.mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			this.mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
			this.mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
			this.mPagerView_Text = (TextView) itemView.findViewById(R.id.pagerview_text);

			// Each holder registers the same callback, so all rows share the size last measured by
			// any avatar.
			this.mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
		}
	}

}
