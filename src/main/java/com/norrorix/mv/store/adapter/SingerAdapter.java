/*
 * Shows SingerInfo rows in one of two modes chosen by the from argument: mode 0 lists singers with
 * a loaded avatar and a single name line, while any other value lists songs with a fixed icon and
 * an original-singer line. Tapping a row opens a ranking screen for the singer or a category
 * detail screen for the song, both keyed by the name shown.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.CategoryDetailActivity;
import com.norrorix.mv.store.a.MusicRankActivity;
import com.norrorix.mv.store.bean.SingerInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class SingerAdapter extends BaseAdapter{

	private ArrayList<SingerInfo> singerList = new ArrayList<SingerInfo>();
	private Context context;
	/**  0 表示明星  1表示歌曲  **/
	private int type ;
	private DisplayImageOptions userOptions;
	
	public SingerAdapter(Context context, ArrayList<SingerInfo> singerList, int from){
		this.context = context;
		this.singerList = singerList;
		this.type = from;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	@Override
	public int getCount() {
		return singerList.size();
	}

	@Override
	public Object getItem(int position) {
		return singerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		SingerInfo singerInfo = singerList.get(position);
		if(convertView == null){
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_rank_singermusic__item, null);
			viewHodler.item_view = (RelativeLayout)convertView.findViewById(R.id.item_view);
			viewHodler.music_image = (ImageView)convertView.findViewById(R.id.music_image);
			viewHodler.singerNameTextView = (TextView)convertView.findViewById(R.id.songnameTextView);
			viewHodler.singeryc_name_textView = (TextView)convertView.findViewById(R.id.ycnameTextView);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler)convertView.getTag();
		}
		
		// Any value other than 0 is handled as song mode.
		if(type == 0){
			// A non-empty alias is appended in parentheses: sgname "A" with sgvname "B" shows
			// "A(B)".
			viewHodler.singerNameTextView.setText(singerInfo.sgvname.length() == 0 ? singerInfo.sgname : singerInfo.sgname + "("+singerInfo.sgvname+")");
			viewHodler.singeryc_name_textView.setVisibility(View.GONE);
			
			// Reloading is skipped when the recycled view's tag already holds this URL; an empty
			// URL or one ending in "/" falls back to a fixed drawable-scheme image.
			if(!singerInfo.sgimgurl.equals(viewHodler.music_image.getTag())){
				viewHodler.music_image.setTag(singerInfo.sgimgurl);
				if (singerInfo.sgimgurl.endsWith("/") || singerInfo.sgimgurl.length() <= 0) {
					ImageLoader.getInstance().displayImage(
							ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), viewHodler.music_image,
							userOptions);
				} else {
					ImageLoader.getInstance().displayImage(singerInfo.sgimgurl, viewHodler.music_image, userOptions);
				}
			}
			
		}else{
			viewHodler.music_image.setImageResource(R.drawable.itunes);
			viewHodler.singerNameTextView.setText(singerInfo.songname);
			// When a cover singer is present, it follows the original singer inside "(翻唱:...)".
			viewHodler.singeryc_name_textView.setText(singerInfo.fcname.length() == 0 ? singerInfo.ycname : singerInfo.ycname + "(翻唱:"+singerInfo.fcname+")");
		}
		
		// Final visibility follows whether the second line has text, so it overrides the GONE set
		// in singer mode whenever that text is not empty.
		viewHodler.singeryc_name_textView.setVisibility(viewHodler.singeryc_name_textView.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
		
		// A fresh listener is created on each bind to capture the current position, since a
		// recycled row may now show a different item.
		viewHodler.item_view.setOnClickListener(new ItemOnClickListenerImpl(position));
		return convertView;
	}

	private class ItemOnClickListenerImpl implements OnClickListener{
		private int position;
		public ItemOnClickListenerImpl(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The item is looked up at click time, so the list must still hold an entry at this
			// position.
			SingerInfo singerInfo = singerList.get(position);
			Intent intent= null;
			if(type== 0){
				intent = new Intent(context, MusicRankActivity.class);
				intent.putExtra("type", 1);
			}else{
			 intent = new Intent(context, CategoryDetailActivity.class);
			// Passes a fixed string of two endpoint addresses joined by a semicolon as the url
			// extra.
			intent.putExtra("url", "http://www.app-host.example:8080/app_Server/Api/ChapterQueryAction_songChaptersByTime;http://www.app-host.example:8080/app_Server/Api/ChapterQueryAction_songChaptersByHot");
			}
			// The keyword matches the text shown: the singer name in mode 0, the song name
			// otherwise.
			intent.putExtra("keyword", type == 0 ? singerInfo.sgname:singerInfo.songname);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	/**
	 * Views found once per inflated row and kept as its tag for reuse.
	 */
	protected static class ViewHodler{
		public RelativeLayout item_view;
		public TextView singerNameTextView;
		public ImageView music_image;
		public TextView singeryc_name_textView;
	}
}
