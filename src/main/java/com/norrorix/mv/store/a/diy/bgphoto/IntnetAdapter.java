/*
 * Backs a grid of background pictures from a list of BgInfo, each cell showing the item's name and
 * its image fetched by URL through Universal Image Loader with one shared set of display options.
 * Tapping a cell writes that item's imgrelpath and a true flag into the "BGPHOTO" XML store, then
 * toggles Iposition and calls notifyDataSetChanged, so the next getView pass draws the selection
 * marker on at most one cell.
 */
package com.norrorix.mv.store.a.diy.bgphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.BgInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class IntnetAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView unimage,image;
	}

	private ArrayList<BgInfo> list;
	private Context context;
	/**
	 * Position of the cell that shows the selection marker; -1 means no cell is marked.
	 */
	private int Iposition = -1;
	private DisplayImageOptions mCoverOptions;//设置图片的显示方式（对加载的URL图片进行下载显示）

	public IntnetAdapter(Context context, ArrayList<BgInfo> list) {

		this.list = list;
		this.context = context;
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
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

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(context);
			// The layout is picked from JsonDataUtil.gethvflag() only when a new view is inflated;
			// a recycled convertView keeps whichever layout it was built with.
			if (JsonDataUtil.gethvflag() == 1) {
				convertView = factory.inflate(R.layout.bg_photo_gv_layout_v,null);
			} else {
				convertView = factory.inflate(R.layout.bg_photo_gv_layout, null);
			}
			holder.iv = (ImageView) convertView.findViewById(R.id.bg_photo_layout_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.bg_photo_tv);
			holder.unimage = (ImageView) convertView.findViewById(R.id.bg_photo_layout_unselectiv);
			holder.image = (ImageView) convertView.findViewById(R.id.bg_photo_layout_selectiv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches are needed because a recycled view may still carry the marker state of the
		// row it showed before.
		if (Iposition == position) {
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		holder.tv.setVisibility(View.VISIBLE);
		holder.tv.setText(list.get(position).imgname);
		ImageLoader.getInstance().displayImage(list.get(position).imgurl, holder.iv, mCoverOptions);
		// A fresh listener is bound on every call so that it captures the current position and
		// this holder's marker view.
		convertView.setOnClickListener(new BgPhotoClickImpl(position, holder.image));

		return convertView;
	}

	private class BgPhotoClickImpl implements android.view.View.OnClickListener {

		private int position;
		private ImageView image;

		public BgPhotoClickImpl(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}

		@Override
		public void onClick(View pPhotoName) {
			// Both values are saved before the toggle, so a tap that clears the marker still
			// stores this path and a true flag.
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url", list.get(position).imgrelpath);
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url_flag", true);
			// For example, with Iposition at -1, tapping position 3 finds its marker GONE and sets
			// Iposition to 3; tapping it again finds it VISIBLE and resets Iposition to -1.
			if (image.getVisibility() == View.VISIBLE) {
				Iposition = -1;
			} else {
				Iposition = position;
			}
			notifyDataSetChanged();
		}
	}
}
