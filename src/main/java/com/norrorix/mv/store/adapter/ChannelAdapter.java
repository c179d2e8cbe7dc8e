/*
 * Fills a GridView with one tile per ChannelInfo, each showing a cover image and a title bar, and
 * opens a detail screen when a tile's cover area is tapped. getView recycles tiles through a
 * ViewHolder kept in the view's tag. It also uses the image view's own tag to remember the URL it
 * last requested, so a recycled tile reloads only when its URL changes. The list given to the
 * constructor is held by reference, and getView and the click listener both read it by position.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.CategoryDetailActivity;
import com.norrorix.mv.store.a.MusicRankActivity;
import com.norrorix.mv.store.bean.ChannelInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
	private DisplayImageOptions options;
	
	/**
	 * Image loading pauses on the given grid while it scrolls and while it is flung (the two true
	 * flags), so tiles that pass by quickly start no downloads.
	 */
	public ChannelAdapter(Context context,ArrayList<ChannelInfo> channelList,GridView gvMore) {
		
		this.context = context;
		this.channelList = channelList;
		this.options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
		gvMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public int getCount() {
		return channelList.size();
	}
	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		ChannelInfo info = channelList.get(position);
		
		// A null convertView means no recycled tile is available, so a new one is inflated and its
		// child views are cached in a ViewHolder; otherwise the cached holder is read back from
		// the tag.
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_channel_item, null);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
			
			viewHolder.cover_view_id = (RelativeLayout) convertView.findViewById(R.id.cover_view_id);
			viewHolder.hengtiao = (TextView) convertView.findViewById(R.id.hengtiao);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The image view's tag holds the URL last requested for it, so a tile recycled from a row
		// with the same URL keeps its image without a new load; chimgurl must not be null here.
		if(!info.chimgurl.equals(viewHolder.coverImage.getTag()))
		{
			viewHolder.coverImage.setTag(info.chimgurl);
			// An empty URL or one ending in a slash names no file, so a fixed drawable URI is
			// shown instead of a network load.
			if(info.chimgurl.endsWith("/") || info.chimgurl.length() == 0)
			{
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837781"),viewHolder.coverImage,options);
			}
			else
			{
				ImageLoader.getInstance().displayImage(info.chimgurl,viewHolder.coverImage,options);
			}
		}
		
		// Alpha 0xAA is 170 of 255, so the grey bar is about two-thirds opaque over the cover.
		viewHolder.hengtiao.setBackgroundColor(0xAA666666);
		viewHolder.hengtiao.setText(info.chtitle);
		// A fresh listener is set on every bind, so a recycled tile opens the row it now shows
		// rather than the row it was created for.
		viewHolder.cover_view_id.setOnClickListener(new ItemOnClickListenerImpl(position));
		
		return convertView;
	}
	
	class ViewHolder
	{
		public TextView tv;
		public ImageView coverImage;// 封面
		public TextView hengtiao;
		public RelativeLayout cover_view_id;
	}
	
	private class ItemOnClickListenerImpl implements View.OnClickListener
	{
		private int position;
		
		public ItemOnClickListenerImpl(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			ChannelInfo info = channelList.get(position);
			
			// A tap that Util.isFastDoubleClick reports as a fast repeat is dropped, so the screen
			// is not opened twice.
			if(Util.isFastDoubleClick())
				return;
			
			Intent intent = null;
			
			// Only these two fixed titles open the ranking screen, with type 0 for 歌手 and 1 for
			// 歌曲; any other title opens the category screen with its url.
			if(info.chtitle.equals("歌手") || info.chtitle.equals("歌曲"))
			{
				intent = new Intent(context,MusicRankActivity.class);
				intent.putExtra("type", info.chtitle.equals("歌手") ? 0 : 1);
			}
			else
			{	
				intent = new Intent(context,CategoryDetailActivity.class);
				intent.putExtra("url", info.url);
			}
			
			
			// An empty keyword falls back to the title; for example, keyword "" with title X sends
			// X. The cast below requires the context to be an Activity.
			intent.putExtra("keyword", info.keyword.length() == 0 ? info.chtitle :info.keyword);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
