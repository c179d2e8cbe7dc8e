/*
 * Binds each template row to a cover image and a title. Selection lives outside the adapter: a tap
 * stores the item through TemplateDao.insertTemplate together with mViewIndex, and every bind
 * reads the "templateid" integer from DiyData to decide on the check mark. Because state is read
 * back on bind, a notifyDataSetChanged after the tap is enough to move the mark.
 */
package com.norrorix.mv.store.adapter.diy.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.utils.DiyData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 旧的模板选择（TemplateActivity、素材编辑的场景页）的模板列表。点一项由 TemplateDao 记下选中的模板
 * （"templateid" 和 t_template 的一行，带它所在页签的序号），确定时按这两处读；"templateid" 相同的一项
 * 打勾。url（列表的地址）这里不用。
 */
public class SceneAdapter extends ArrayAdapter<Comic> {

	/**
	 * Tab index stored with the chosen item, so the saved row records which page it came from.
	 */
	private int mViewIndex;
	private DisplayImageOptions mOptions;

	public SceneAdapter(Context context, ArrayList<Comic> list, String url, int viewIndex) {
		super(context, 0, list);
		mViewIndex = viewIndex;
		// Display options are built once per adapter with the default placeholder drawable and
		// reused for every cover.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_scene_show_item, null);
		}
		Comic comic = getItem(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
		ImageLoader.getInstance().displayImage(comic.fullcoverimg, cover, mOptions);
		((TextView) convertView.findViewById(R.id.scene_name_textView)).setText(comic.title);
		// The default -1 stands for no stored choice; then a row is only marked if its templateid
		// is also -1.
		boolean chosen = DiyData.getIntance().getIntegerData(getContext(), "templateid", -1) == comic.templateid;
		convertView.findViewById(R.id.choose_imageView).setVisibility(chosen ? View.VISIBLE : View.GONE);
		// Both branches are needed because a recycled row can still carry the previous item's
		// filter.
		if (chosen) {
			cover.setColorFilter(Color.parseColor("#77000000"));
		} else {
			cover.setColorFilter(null);
		}
		// A fresh listener per bind captures this position; the item is looked up again when the
		// click happens.
		convertView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录选中的模板
				TemplateDao.getInstan(getContext()).insertTemplate(getContext(), getItem(position), mViewIndex);
				// Rebinds every row so the old mark clears and the new one appears.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
