/*
 * Lists scene templates for a list or grid view, reusing rows through a holder stored in each
 * row's tag. Each row shows the template's cover image and title. The selected template is the one
 * whose id matches the "templateid" value in shared preferences, default 0. Clicking a row saves
 * its id there, passes the ComicInfo to the filter callback and refreshes the list so only the new
 * choice is marked.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneComicInfoFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SceneAdapter extends BaseAdapter {

	private Context mContext;
	private OneComicInfoFilter mFilter;
	private ArrayList<ComicInfo> mComicList = new ArrayList<ComicInfo>();
	private DisplayImageOptions mOptions;
	private String mTEMP_FILE ;

	public SceneAdapter(Context context, OneComicInfoFilter filter,ArrayList<ComicInfo> mList) {
		mContext = context;
		mFilter = filter;
		mTEMP_FILE =PathControlUtil.getTEMP_FILE(context);
		mComicList = mList;
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    final ComicInfo comicinfo = mComicList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_scene_show_item, null);
			vh.sceneImageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.scene_name_textView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
			vh.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			vh.diytextImageView = (ImageView) convertView.findViewById(R.id.diytextImageView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The cover is requested only when the path differs from the one already tagged on the
		// reused row, so scrolling back does not reload the same image; mFullImgPath must not be
		// null.
		if (!comicinfo.mFullImgPath.equals(vh.sceneImageView.getTag())) {
			vh.sceneImageView.setTag(comicinfo.mFullImgPath);
			// An empty path or one ending in a slash has no file name, so no load is started.
			if (!comicinfo.mFullImgPath.endsWith("/")
					&&(comicinfo.mFullImgPath.length() > 0)) {
                // 加载网络图
                ImageLoader.getInstance().displayImage(comicinfo.mFullImgPath, vh.sceneImageView, mOptions);
			}
		}
		vh.nameTextView.setText(comicinfo.mTitle);

		// 处理图标显示
        int templateId = SharedPreferenceUtil.getIntance().getIntegerData(mContext, "templateid", 0);
        // The selection is read from preferences on every bind, so a choice saved elsewhere shows
        // after the next refresh.
        if (templateId == comicinfo.mTemplateId) {
			vh.chooseImageView.setVisibility(View.VISIBLE);
            //选中状态图片蒙灰色
            vh.sceneImageView.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.chooseImageView.setVisibility(View.GONE);
            //未选中时恢复
            vh.sceneImageView.setColorFilter(null);
        }
        //不显示特效标签
        vh.iconImageView.setVisibility(View.GONE);
        vh.diytextImageView.setVisibility(View.GONE);

        // A new listener is bound each time so a reused row reports its current position.
        vh.layout.setOnClickListener(new MyLayoutClickImpl(position));

		return convertView;
	}

	private class MyLayoutClickImpl implements View.OnClickListener{
		private int position;

		public MyLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored, so the preference write and the filter callback
			// happen once per deliberate tap.
			if (!Util.isFastDoubleClick()) {
				ComicInfo comic=mComicList.get(position);
				// 记录选中的模板
				SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "templateid", comic.mTemplateId);
				mFilter.oneComicInfoFilter(comic);
				notifyDataSetChanged();
			}
		}
	}

	public class ViewHolder {
		public ImageView sceneImageView;
		public TextView nameTextView;
		public ImageView chooseImageView;
		public ImageView iconImageView;
		public ImageView diytextImageView;
		public RelativeLayout layout;
	}

}
