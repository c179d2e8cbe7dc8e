/*
 * Binds CommunityMainInfo themes to rows with a cover image, a title, a description and a
 * today-count text, reusing rows through a ViewHolder tag. The cover is loaded again only when its
 * URL differs from the one remembered in the ImageView's tag. An empty URL or one ending in "/"
 * loads a fixed drawable through the image loader's drawable scheme instead. The last row hides
 * its divider. Tapping a row opens the theme's detail screen with its id and title, and the
 * context must be an Activity for the transition call.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.CommunityDetailActivity;
import com.norrorix.mv.store.bean.community.CommunityMainInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommunityMainAdapter extends BaseAdapter{
	
	private ArrayList<CommunityMainInfo> list = new ArrayList<CommunityMainInfo>();
	private Context context;
	/**
	 * One options object, built once with circleimage passed in, serves every cover.
	 */
	private DisplayImageOptions userOptions;
	
	public CommunityMainAdapter(ArrayList<CommunityMainInfo> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true,
				false, ImageScaleType.IN_SAMPLE_INT, 0);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		CommunityMainInfo info = list.get(position);
		
		if(convertView == null){		
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_community_item, null);
			vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
			vh.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			vh.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			vh.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			vh.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
			vh.undlineView = convertView.findViewById(R.id.underlineView);		
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// On the first bind the tag is null, so equals fails and the cover loads; rebinding the
		// same theme skips the reload. themecoverimg must not be null.
		if(!info.themecoverimg.equals(vh.headImageView.getTag())){
			vh.headImageView.setTag(info.themecoverimg);
			if(info.themecoverimg.endsWith("/") || info.themecoverimg.length() <= 0){
				// The fallback goes through the same loader and options as a real cover, so both
				// are shown the same way.
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), vh.headImageView, userOptions);
				
			}else{
				ImageLoader.getInstance().displayImage(info.themecoverimg, vh.headImageView, userOptions);	
			}
		}
		vh.titleTextView.setText(info.themetitle);
		vh.contentTextView.setText(info.themedescription);
		// Both branches are needed because a recycled row may have hidden this view for an earlier
		// theme.
		if(info.themedescription.length() == 0){
			vh.contentTextView.setVisibility(View.GONE);
		}else{
			vh.contentTextView.setVisibility(View.VISIBLE);
		}
		vh.countTextView.setText("今日  " + info.themetodaynum);
		// The count text is still set, but the view is hidden on every bind.
		vh.countTextView.setVisibility(View.GONE);
		// Example: with 5 themes only position 4 hides its divider; the other rows show it again
		// in case they were recycled from a last row.
		if(position == list.size()-1){
			vh.undlineView.setVisibility(View.GONE);
		}else{
			vh.undlineView.setVisibility(View.VISIBLE);
		}
		vh.itemLayout.setOnClickListener(new ItemOnclickImpl(info));
		return convertView;	
	}
	
	class ItemOnclickImpl implements View.OnClickListener{
		
		private CommunityMainInfo info;
		
		public ItemOnclickImpl(CommunityMainInfo info) {
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityDetailActivity.class);
			// The detail screen receives only the id and title, not the whole item.
			intent.putExtra("themeid", info.themeid);
			intent.putExtra("themetitle", info.themetitle);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	class ViewHolder{
		public LinearLayout itemLayout;
		public ImageView headImageView;
		public TextView titleTextView,contentTextView,countTextView;
		public View undlineView;
	}

}
