/*
 * Binds a list of friends to rows showing an avatar, a user name and a check mark, and lets the
 * user toggle each friend's selection. getView fills a recycled or newly inflated row and attaches
 * a click handler bound to that row's position. The handler flips the friend's ischoose flag in
 * the shared list, redraws the check mark and reports the change to the filter. The caller's list
 * is mutated in place, so it holds the selection state afterwards.
 */
package com.norrorix.mv.store.adapter.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.customfilter.ChooseFriendCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommunityChooseFriendAdapter extends BaseAdapter {

	private DisplayImageOptions userOptions;
	private ChooseFriendCustomFilter customFilter;
	/**
	 * Shared with the caller, so selection changes made here are visible outside the adapter.
	 */
	private ArrayList<FriendInfo> list;
	private Context context;

	public CommunityChooseFriendAdapter(Context context,
			ChooseFriendCustomFilter customFilter, ArrayList<FriendInfo> list) {
		this.list = list;
		this.context = context;
		this.customFilter = customFilter;
		// Built once and reused for every avatar, with the circle drawable as the placeholder
		// image.
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		final FriendInfo info = list.get(position);

		// Rows are inflated only when there is no recycled view, and the holder stored in the tag
		// spares repeated findViewById lookups.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_communitychoosefriend_item, null);

			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.itemlayout);

			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.headImageView);

			viewHolder.usernameTextView = (TextView) convertView
					.findViewById(R.id.usernameTextView);

			viewHolder.checkImageView = (ImageView) convertView
					.findViewById(R.id.checkImageView);

			// 使用Holder优化代码结构
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		if (!info.favatarimgurl.equals(viewHolder.headImageView)) {

			viewHolder.headImageView.setTag(info.favatarimgurl);

			// An empty URL or one ending in "/" is treated as having no avatar, so a bundled
			// drawable is shown instead of a download.
			if (info.favatarimgurl.endsWith("/") || info.favatarimgurl.length() <= 0) {
				// 为IMAGEVIEW设置默认图片
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
						viewHolder.headImageView, userOptions);
			} else {

				ImageLoader.getInstance().displayImage(info.favatarimgurl,
						viewHolder.headImageView, userOptions);

			}
		}

		viewHolder.usernameTextView.setText(info.fusername);

		// Only ischoose == 1 shows the selected box; any other value shows it unselected.
		viewHolder.checkImageView.setBackgroundResource(info.ischoose == 1
				? R.drawable.mycenter_settings_checkbox_selected
				: R.drawable.mycenter_settings_checkbox_unselected);

		// 更新list
		list.set(position, info);

		// A new listener is attached on every bind because a recycled row may now show a different
		// position.
		viewHolder.itemLayout
				.setOnClickListener(new CheckOnClickImpl(
						viewHolder.checkImageView, position));
		return convertView;
	}

	class ViewHolder {

		public LinearLayout itemLayout;

		public ImageView headImageView;

		public TextView usernameTextView;

		public ImageView checkImageView;
	}

	public class CheckOnClickImpl implements android.view.View.OnClickListener {

		private ImageView checkImageView;
		private int position;

		public CheckOnClickImpl(ImageView checkImageView, int position) {
			super();
			this.checkImageView = checkImageView;
			this.position = position;
		}

		@Override
		public void onClick(View view) {

			// Reads the current item so each click toggles from the latest state: 0 becomes 1 and
			// reports 1 (add), while any other value becomes 0 and reports 2 (remove).
			FriendInfo info = list.get(position);

			//勾选状态
			if (info.ischoose == 0) {

				info.ischoose = 1;
				checkImageView
						.setBackgroundResource(R.drawable.mycenter_settings_checkbox_selected);
				customFilter.addremooveFriend(info, 1);
			} else {

				info.ischoose = 0;
				checkImageView
						.setBackgroundResource(R.drawable.mycenter_settings_checkbox_unselected);
				customFilter.addremooveFriend(info, 2);
			}

			// 更新
			list.set(position, info);
		}
	}

}
