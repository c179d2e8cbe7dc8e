/*
 * Backs a list of Comic items with rows inflated from layout_case_item, whose view lookups are
 * done once per inflated row and kept in a ViewHolder stored as the row's tag. Each bind reuses or
 * inflates a row and sets only its background colour by position parity; getView does not write to
 * the holder's image or text views.
 */
package com.norrorix.mv.store.adapter.advert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/*
 * 案例与收入
 */
public class CaseAndInComeAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * caller's object directly; a null argument makes getCount throw a NullPointerException.
	 */
	private ArrayList<Comic> list = new ArrayList<Comic>();
	private Context context;
	private DisplayImageOptions options;
	
	public CaseAndInComeAdapter(Context context, ArrayList<Comic> list) {
		this.context = context;
		this.list = list;
		
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false,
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// stored as its tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_case_item, null);
			
			holder.coverImageView = (ImageView) convertView.findViewById(R.id.coverImageView);
			holder.businessNameTextView = (TextView) convertView.findViewById(R.id.businessNameTextView);
			holder.watchCountTextView = (TextView) convertView.findViewById(R.id.watchCountTextView);
			holder.repeatCountTextView = (TextView) convertView.findViewById(R.id.repeatCountTextView);
			holder.clickCountTextView = (TextView) convertView.findViewById(R.id.clickCountTextView);
			holder.incomeCountTextView = (TextView) convertView.findViewById(R.id.incomeCountTextView);
			
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 隔行变色
		if (position % 2 == 0) {
			// Even positions (0, 2, 4) get tabbg and odd ones get white; both branches set the
			// colour on every bind because a recycled row keeps the colour of the position it last
			// showed.
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.tabbg));
		} else {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView coverImageView; // 封面图片
		
		TextView businessNameTextView; // 商家名称
		
		TextView watchCountTextView; // 播放次数
		
		TextView repeatCountTextView; // 重复观看次数
		
		TextView clickCountTextView; // 点击次数
		
		TextView incomeCountTextView; // 收入
		
		LinearLayout itemLayout;
	}
	
	class ItemOnClickListenerImpl implements android.view.View.OnClickListener {
		private int position;
		
		public ItemOnClickListenerImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
		}
		
	}
}
