/*
 * Binds a list of MsgBoardInfo entries into rows that show an avatar, user name, content,
 * formatted time and read count, and opens UserMsgBoardDetailActivity when a row is tapped. Each
 * avatar's image view is tagged with its path before NativeImageLoader is asked for it. A bitmap
 * returned at once is shown directly; otherwise the loading drawable is shown until the async
 * callback finds views with that tag among the RecyclerView's visible children. Every holder
 * writes its measured avatar size into one shared Point, and that Point is passed as the requested
 * image size.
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
import com.norrorix.mv.store.a.user.UserMsgBoardDetailActivity;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 作用：加载留言列表适配器
 */

public class MssageBoardAdapter extends RecyclerView.Adapter<MssageBoardAdapter.MyViewHolder> {

	/**
	 * Built once in the constructor with the loading drawable as placeholder, and reused for every
	 * avatar request.
	 */
	private DisplayImageOptions mCoverOptions;
	/**
	 * The constructor replaces this with the caller's list, so item count and clicks follow
	 * whatever that list holds when they run.
	 */
	private ArrayList<MsgBoardInfo> mMsgBoardInfos = new ArrayList<MsgBoardInfo>();
	/**
	 * Kept so the image callback can search its visible children for views tagged with a finished
	 * path.
	 */
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Shared by every holder and stays 0x0 until an avatar view reports a measure; after that it
	 * holds whichever size was reported last.
	 */
	private Point mPoint = new Point();

	public MssageBoardAdapter(Context context,RecyclerView recycler_View, ArrayList<MsgBoardInfo> speechInfos) {
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		this.mMsgBoardInfos = speechInfos;
		this.mInflater = LayoutInflater.from(mContext);
		this.mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,false, false, true,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_msg_board, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,int position) {

		final MsgBoardInfo msgBoardInfo = mMsgBoardInfos.get(position);

		//加载图片
		loadImages(holder, msgBoardInfo.mUserAvatarImgPath);

		//用户名
		holder.mName_Text.setText(msgBoardInfo.mUserName);

		//留言内容
		holder.mContent_Text.setText(msgBoardInfo.mContent);

		//留言时间
		holder.mTime_Text.setText(DateUtil.chuliTime2(msgBoardInfo.mAddtime));

		//浏览数
		holder.mPagerView_Text.setText("浏览次数："+msgBoardInfo.mReadNum);

		//设置监听器
		holder.mItem_View.setOnClickListener(new MyOnClickListner(position));
	}

	@Override
	public int getItemCount() {
		return mMsgBoardInfos.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder{

		public LinearLayout mItem_View;
		public MyImageView mUser_Img;
		
		public TextView mName_Text;
		public TextView mContent_Text;
		public TextView mTime_Text;
		public TextView mPagerView_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			this.mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
			this.mUser_Img = (MyImageView) itemView.findViewById(R.id.user_img);
			this.mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			this.mContent_Text = (TextView) itemView.findViewById(R.id.content_text);
			this.mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
			this.mPagerView_Text = (TextView) itemView.findViewById(R.id.pagerview_text);

			this.mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					// Every holder writes to this same Point, so the size sent with a request is
					// whichever avatar measured most recently.
					mPoint.set(width, height);
				}
			});
		}

	}

	private void loadImages(MyViewHolder vh, String imagePath) {
		// The tag must be set before the request so the callback can match this view by path; a
		// recycled holder gets the new path as its tag, so it stops matching the old one.
		vh.mUser_Img.setTag(imagePath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, this.mCoverOptions, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				// Scans only the children currently attached and sets the bitmap on each view
				// tagged with this path, so two visible rows with the same avatar both update,
				// while rows scrolled away are not touched.
				for (int i = 0; i < mRecycler_View.getChildCount(); i++) {
				ImageView mImageView = (ImageView) mRecycler_View.getChildAt(i).findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
				}
			}
		});
		// A non-null return is a ready bitmap shown at once; null leaves the loading drawable in
		// place until the callback fires.
		if (bitmap != null) {
			vh.mUser_Img.setImageBitmap(bitmap);
		} else {
			vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
		}
	}

	/**
	 * Captures the position at bind time; the list entry itself is read only when the row is
	 * clicked.
	 */
	public class MyOnClickListner implements View.OnClickListener {

		private int mPosition = 0;

		public MyOnClickListner(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserMsgBoardDetailActivity.class);
			intent.putExtra("mPosition", this.mPosition);
			// This putExtra overload only accepts MsgBoardInfo if it is Serializable or
			// Parcelable; the position is sent under its own key next to it.
			intent.putExtra("mMsgBoardInfo", mMsgBoardInfos.get(mPosition));
			mContext.startActivity(intent);
			Util.openActivity(mContext);
		}
	}

}
