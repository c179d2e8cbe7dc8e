/*
 * Binds a list of CommunityDetailInfo posts to list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. Each getView call fills in the title, the emoji-processed
 * content, the three badges, the relative time, the reply count and the user name. It then
 * rebuilds the row's thumbnail strip from the comma-separated image names. Tapping a row opens the
 * comment detail screen with the whole post, and tapping a thumbnail opens the photo viewer with
 * the image names, the tapped index and the URL prefix. Both click handlers cast the stored
 * context to Activity, so the adapter must be built with an Activity.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.CommunityCommentDetailActivity;
import com.norrorix.mv.store.a.community.CommunityPhotoScaleActivity;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.EmojiHelper;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CommunityDetailAdapter extends BaseAdapter{
	
	
	/**
	 * The constructor replaces this empty list with the caller's list reference, so the caller's
	 * later changes show up after notifyDataSetChanged.
	 */
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	private Context context;
	DisplayImageOptions options;	
	private DisplayMetrics dm;
	private int width;
	
	public CommunityDetailAdapter(ArrayList<CommunityDetailInfo> list, Context context){
		this.list = list;
		this.context = context;
		// Example: a 1080 px wide screen at density 3 gives (1080 - 96) / 3 = 328 px per thumbnail
		// side, computed once here rather than on each bind.
		dm = context.getResources().getDisplayMetrics();
		// side length of a thumbnail, three per row
		width = (dm.widthPixels - (int)(32*dm.density))/3;
		// Built once and reused for every thumbnail, with jm_image_bg_default passed in.
		options = ImageLoadUtil.getIntance()
				.initImgOptinos(R.drawable.jm_image_bg_default,true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		CommunityDetailInfo info = list.get(position);
		
		if(convertView == null){	
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_communitydetail_item, null);
			vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
			vh.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			vh.newImageView = (ImageView) convertView.findViewById(R.id.newImageView);
			vh.hotImageView = (ImageView) convertView.findViewById(R.id.hotImageView);
			vh.carefulImageView = (ImageView) convertView.findViewById(R.id.carefulImageView);			
			vh.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			vh.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			vh.commentcountTextView = (TextView) convertView.findViewById(R.id.commentcountTextView);
			vh.undlineView = convertView.findViewById(R.id.undlineView);
			vh.bottomImageLayout = (LinearLayout) convertView.findViewById(R.id.bottomImagelayout);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			// Later binds read the holder back from this tag, so any recycled row must have been
			// inflated by this method.
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Every view is set on every bind because a recycled row still shows the previous post's
		// values; for the same reason each badge sets both VISIBLE and GONE.
		vh.titleTextView.setText(info.articletitle);
		SpannableStringBuilder sb = EmojiHelper.getIntance().handler(context, info.articlecontent, 1);
		vh.contentTextView.setText(sb);
		// A badge only shows when its flag is positive.
		if(info.newflag > 0){
			vh.newImageView.setVisibility(View.VISIBLE);
		}else{
			vh.newImageView.setVisibility(View.GONE);
		}
		if(info.goodflag > 0){
			vh.carefulImageView.setVisibility(View.VISIBLE);
		}else{
			vh.carefulImageView.setVisibility(View.GONE);
		}
		if(info.hotflag > 0){
			vh.hotImageView.setVisibility(View.VISIBLE);
		}else{
			vh.hotImageView.setVisibility(View.GONE);
		}
		// The strip is cleared and rebuilt on every bind, so thumbnails from a recycled row never
		// carry over.
		addbottomImage(vh.bottomImageLayout, info);
		vh.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
		vh.commentcountTextView.setText("回复  " + info.articlereplynum);
		// A new listener is attached on each bind so the click carries this row's post, not the
		// one the row showed before.
		vh.itemLayout.setOnClickListener(new ItemOnclickImpl(info));
		vh.usernameTextView.setText(Util.bigToName(info.username, "用户"));
		return convertView;
	}
	
	/**
	 * Clears the strip, then returns early when articleimages is empty; articleimages must not be
	 * null because length() is called on it.
	 */
	void addbottomImage(LinearLayout imageLayout,CommunityDetailInfo info){
		imageLayout.removeAllViews();
		String articleimages = info.articleimages;
		if(articleimages.length() > 0){
			imageLayout.setVisibility(View.VISIBLE);
		}else{
			return;
		}
		// Example: "a.jpg,,b.jpg" splits to three entries; the empty one at index 1 is skipped,
		// and b.jpg keeps index 2 and gets a left margin.
		String[] articleimagess = articleimages.split(",");
		if(articleimagess.length > 0){
			for (int i = 0; i < articleimagess.length; i++) {
				if(articleimagess[i].length() == 0)
					continue;
				// The prefix and the name are joined as they are, with no separator added.
				String imagepath = info.imagesroot+articleimagess[i];				
				ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_community_detail_item_imageview, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				// With density 3 the gap is 24 px, so three 328 px thumbnails and two gaps take
				// 1032 px.
				if(i != 0){
					params.leftMargin = (int) (8*dm.density);
				}
				ImageLoader.getInstance().displayImage(imagepath, imageView, options);	
				// The index refers to the full split array, which is also passed along, so they
				// stay aligned even when empty entries were skipped.
				imageView.setOnClickListener(new ImageViewClickImpl(i, articleimagess, info.imagesroot));
				imageLayout.addView(imageView, params);
			}			
		}
	}
	
	class ImageViewClickImpl implements View.OnClickListener{
		
		private int position;
		private String prepath;
		private String[] arrs;
		
		public ImageViewClickImpl(int position, String[] arrs, String prepath) {
			this.position = position;
			this.arrs = arrs;
			this.prepath = prepath;
		}
		
		@Override
		public void onClick(View v) {
			// Passes the raw name array and the prefix separately rather than full URLs.
			Intent intent = new Intent(context,CommunityPhotoScaleActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("arrs", arrs);
			intent.putExtra("prepath", prepath);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_bottom_top, 0);
		}
	}
	
	class ItemOnclickImpl implements View.OnClickListener{
		
		private CommunityDetailInfo info;
		
		public ItemOnclickImpl(CommunityDetailInfo info) {
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityCommentDetailActivity.class);
			// This putExtra overload only compiles because CommunityDetailInfo is Serializable or
			// Parcelable.
			intent.putExtra("detailInfo", info);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Caches one row's view lookups so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public LinearLayout itemLayout;
		public TextView titleTextView, contentTextView, timeTextView;
		public TextView commentcountTextView,usernameTextView;
		public ImageView newImageView, carefulImageView, hotImageView;
		public View undlineView;
		public LinearLayout bottomImageLayout;
	}

}
