/*
 * Binds a grid of AllSceneInfo templates and marks the one whose title matches diy_scenename in
 * the DiyMV store. A tap on the marked scene clears every saved field of the choice. A tap on
 * another scene saves a download path built from three of its fields, along with its index file,
 * hvflag, position and title. It then deletes the stored photos of the scene named by
 * nowscenename. Either tap ends with notifyDataSetChanged, so every visible cell redraws its mark
 * from the saved title.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diyhigh.AllSceneInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyHighSpectacleAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<AllSceneInfo> list = new ArrayList<AllSceneInfo>();
	DisplayImageOptions options;

	public DiyHighSpectacleAdapter(ArrayList<AllSceneInfo> list,
			Activity activity) {
		this.list = list;
		this.activity = activity;
		this.options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		AllSceneInfo info = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_scene_show_item, null);
			vh.sceneImageView = (ImageView) convertView
					.findViewById(R.id.scene_cover_imageView);
			vh.nameTextView = (TextView) convertView
					.findViewById(R.id.scene_name_textView);
			vh.chooseImageView = (ImageView) convertView
					.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The scenename field serves both as the tag and as the address handed to the image
		// loader, so a cover is fetched only when that value changes for this view.
		if (!info.scenename.equals(vh.sceneImageView.getTag())) {
			vh.sceneImageView.setTag(info.scenename);
			ImageLoader.getInstance().displayImage(info.scenename,
					vh.sceneImageView, options);
		}

		vh.nameTextView.setText(info.title);
		String scenename = FileStorageXML.readXmlFile(activity, "DiyMV",
				"diy_scenename", "");
		// An empty saved name means nothing is chosen, and the length test stops an empty title
		// from matching it.
		if (scenename.length() != 0 && scenename.equals(info.title)) {
			// Rewrites the saved position with where the chosen title sits now, which keeps
			// diy_sceneposition in step if the list order has changed.
			FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_sceneposition",
					position);
			FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_scenename",
					info.title);
			vh.chooseImageView.setVisibility(View.VISIBLE);
			vh.sceneImageView.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.chooseImageView.setVisibility(View.GONE);
			vh.sceneImageView.setColorFilter(null);
		}

		vh.layout.setOnClickListener(new MyLayoutClickImpl(position, vh));

		return convertView;
	}

	class MyLayoutClickImpl implements View.OnClickListener {
		/**
		 * Keeps only the position captured at bind time; the ViewHolder argument is not stored.
		 */
		private int position;

		public MyLayoutClickImpl(int position, ViewHolder vh) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String sceneName = FileStorageXML.readXmlFile(activity, "DiyMV",
					"diy_scenename", "");
			AllSceneInfo info = list.get(position);
			// A tap on the chosen scene deselects it: the download and index strings are cleared,
			// hvflag becomes 0 and the position becomes -1.
			if (sceneName.length() != 0 && sceneName.equals(info.title)) {
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_download",
						"");
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_indexsofile",
						"");
				DiyData.getIntance().insertIntegerData(activity, "hvflag", 0);
				FileStorageXML.saveXmlFile(activity, "DiyMV",
						"diy_sceneposition", -1);
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_scenename",
						"");
			} else {
				// Read before the new choice is saved; the default -1 and allscene both mean no
				// specific scene, so no photos are deleted for them.
				String scenenum = FileStorageXML.readXmlFile(activity, "DiyMV",
						"nowscenename", "-1");

				// Joins the three fields with slashes and ends with one: comicdatafile a, datafile
				// b and onlineurl c give a/b/c/.
				String downloadpath = info.comicdatafile + "/" + info.datafile
						+ "/" + info.onlineurl + "/";
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_download",
						downloadpath);
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_indexsofile",
						info.indexsofile);
				DiyData.getIntance().insertIntegerData(activity, "hvflag",
						info.hvflag);
				FileStorageXML.saveXmlFile(activity, "DiyMV",
						"diy_sceneposition", position);
				FileStorageXML.saveXmlFile(activity, "DiyMV", "diy_scenename",
						info.title);
				if (!scenenum.equals("allscene") && !scenenum.equals("-1")) {
					// Switching scenes drops the photos stored under the previous scene name, so
					// selections do not carry over to the new template.
					PhotoDao.getInstan(activity).deletePhotoBySceneName(
							scenenum);
				}
				System.out.println("选中的模板 = " + info.indexsofile);
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView sceneImageView;
		public TextView nameTextView;
		public ImageView chooseImageView;
		public RelativeLayout layout;
	}
}
