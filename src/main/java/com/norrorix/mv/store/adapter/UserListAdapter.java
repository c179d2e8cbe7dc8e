/*
 * Lists UserInfo rows with an avatar, a name and a follow button, and keeps the follow state in
 * step after each change. Tapping the avatar, name or row opens that user's page. Tapping the
 * button follows the user at once or, for a user already followed, builds a confirmation before
 * unfollowing; both paths start an AddOrCancelConcernThread with this adapter as its
 * ConcernCustomFilter. concernSuccess then flips the row's status, adjusts the logged-in user's
 * follow count, writes both to the DAOs and refreshes.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements ConcernCustomFilter {

	private Context mContext;
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	/**
	 * Replaced in the constructor by the logged-in user's record; concernSuccess adjusts its
	 * follow count.
	 */
	private UserInfo mUserInfo = new UserInfo();
	private DisplayImageOptions mUserOptions;
	private int mType;
	private int mLoginUid;
	/**
	 * Id of the user whose list is shown; it equals mLoginUid when the logged-in user views their
	 * own list.
	 */
	private int mOtherUserId;
	private ConcernCustomFilter mCustomFilter;

	public UserListAdapter(Context context, ConcernCustomFilter customFilter, ArrayList<UserInfo> userList, int type,
			int otheruid) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUserList = userList;
		this.mType = type;
		this.mOtherUserId = otheruid;

		// Falls back to 0 when no login id is stored.
		this.mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		this.mUserInfo = UserDao.getInstan(mContext).getUserByUserId(mLoginUid);

		this.mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final UserInfo userInfo = mUserList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_pra_item, null);

			viewHolder.headImageview = (ImageView) convertView.findViewById(R.id.userImageView);
			viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			viewHolder.operateImageView = (ImageView) convertView.findViewById(R.id.operateImageView);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All three targets open the same user page, and each listener reads the list by position
		// at click time.
		viewHolder.headImageview.setOnClickListener(new NormalOnClickImpl(position));
		viewHolder.usernameTextView.setOnClickListener(new NormalOnClickImpl(position));
		viewHolder.itemLayout.setOnClickListener(new NormalOnClickImpl(position));

		/** 头像 **/
		if (!userInfo.mAvatarImage.equals(viewHolder.headImageview.getTag())) {
			viewHolder.headImageview.setTag(userInfo.mAvatarImage);
			if (userInfo.mAvatarImage.endsWith("/") || userInfo.mAvatarImage.length() <= 0) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), viewHolder.headImageview,
						mUserOptions);
			} else {
				ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, viewHolder.headImageview, mUserOptions);
			}
		}

		// The logged-in user's own row gets no follow button; INVISIBLE rather than GONE keeps its
		// space in the layout.
		viewHolder.operateImageView.setVisibility(mLoginUid != userInfo.mUserId ? View.VISIBLE : View.INVISIBLE);
		if (mLoginUid != userInfo.mUserId) {
			if (mType == 1) {
				// Only type 1 on one's own list uses the mutual-follow icon for followed users;
				// types 2 and 3, and other users' type-1 lists, use the plain followed icon. Other
				// mType values leave the background as it was.
				if (mOtherUserId == mLoginUid) {
					viewHolder.operateImageView.setBackgroundResource(userInfo.mConcernStatus == 1 ? R.drawable.xianghuconcern
							: R.drawable.center_not_watch);
				} else {
					viewHolder.operateImageView.setBackgroundResource(userInfo.mConcernStatus == 1 ? R.drawable.center_watch
							: R.drawable.center_not_watch);
				}
			} else if (mType == 2) {
				viewHolder.operateImageView.setBackgroundResource(userInfo.mConcernStatus == 1 ? R.drawable.center_watch
						: R.drawable.center_not_watch);
			} else if (mType == 3) {
				viewHolder.operateImageView.setBackgroundResource(userInfo.mConcernStatus == 1 ? R.drawable.center_watch
						: R.drawable.center_not_watch);
			}
		}

		viewHolder.usernameTextView.setText(userInfo.mName);

		// A new listener on each bind ties the button to the row currently shown.
		viewHolder.operateImageView.setOnClickListener(new OperOnClickImpl(position));

		return convertView;
	}

	class ViewHolder {
		public ImageView headImageview;
		public TextView usernameTextView;
		public ImageView operateImageView;
		public RelativeLayout itemLayout;
	}

	class NormalOnClickImpl implements OnClickListener {
		private int position;

		public NormalOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			CommonHelper.getIntance().intentToUserActivity(mContext, mUserList.get(position).mUserId);
		}
	}

	private class OperOnClickImpl implements OnClickListener {
		private int position;

		public OperOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			UserInfo userInfo = mUserList.get(position);
			// Status 1 means already followed, so unfollowing (operation 2) goes through the
			// dialog; any other status follows at once with operation 1.
			if (userInfo.mConcernStatus == 1) {
				addDelteteDialog(position);
			} else {
				new AddOrCancelConcernThread(mContext, UserListAdapter.this, position, 1, userInfo.mUserId).start();
			}
		}
	}

	/**
	 * Confirming dismisses the dialog and starts operation 2 for the user at this position;
	 * cancelling only dismisses.
	 */
	void addDelteteDialog(final int position) {
		final NormalDialog dialog = new NormalDialog((Activity) mContext);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The user id is read when the button is pressed, from whatever the list holds at
				// this position then.
				new AddOrCancelConcernThread(mContext, UserListAdapter.this, position, 2,
						mUserList.get(position).mUserId).start();
			}
		});

		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void concernSuccess(int type, int position) {
		// userInfo is fetched before any removal, so the status written to HomeComicDao below
		// still belongs to the unfollowed user.
		UserInfo userInfo = mUserList.get(position);
		if (type == 1) {
			userInfo.mConcernStatus = 1;
			mUserInfo.mConcernCount = mUserInfo.mConcernCount + 1;
		} else {
			userInfo.mConcernStatus = 0;
			mUserInfo.mConcernCount = mUserInfo.mConcernCount - 1;

			// On one's own type-2 list an unfollowed user is removed from the rows, and the outer
			// filter is told with (0, 0).
			if(mType == 2 && mOtherUserId == mLoginUid){
				mUserList.remove(position);
				mCustomFilter.concernSuccess(0,0);
			}
		}
		// The count change is stored under the logged-in id, and the row's status under the row's
		// user id, before the list redraws.
		UserDao.getInstan(mContext).updateFollowCount(type, mLoginUid);

		HomeComicDao.getInstan(mContext).updateConcernStatus(userInfo.mUserId, userInfo.mConcernStatus);
		notifyDataSetChanged();
	}
}
