/*
 * Lists the scene backgrounds of the current project in a grid and lets the user replace one with
 * a local photo or a downloaded image. Tapping a cell marks it, stores its index in flag and
 * builds a chooser dialog whose buttons start either the local photo picker or BgIntnetSActivity.
 * Results come back through BGPHOTO preferences, not activity results: onRestart checks the flags,
 * clears them, and replaces the entry at flag both in the list and through JsonDataUtil. The
 * restore button deletes custom backgrounds, and a handler message reloads the grid.
 */
package com.norrorix.mv.store.a.diy.bgphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BgPhotoMainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gv;
	private ArrayList<ChildSoInfo> list = new ArrayList<ChildSoInfo>();
	private Button replace_button, reduction_button;
	private GvAdapter gvAdapter;
	private RelativeLayout back_view, operate_view;
	private TextView titleTv, operate_text;
	private String time;
	private Context context;
	private String url;
	/**
	 * Adapter position of the selected cell, -1 until one is tapped; the update methods replace
	 * the entry at this index.
	 */
	private int flag = -1;
	@Override
	protected void onRestart() {
		super.onRestart();
		boolean bgphotoreturn = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_return", false);
		// Set after a local photo was chosen. It is cleared first, so returning again without a
		// new pick changes nothing.
		if(bgphotoreturn){
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_return", false);		
			time = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_time", "");
			updateData();
		}
		boolean ifloadbgphoto = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url_flag", false);
		// Set when a downloaded image was chosen; the stored name is appended to the image base
		// path in updateIntData.
		if(ifloadbgphoto){
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_url_flag", false);	
			url = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url", "");
			updateIntData();
		}
	}

	/**
	 * 网络图片背景更新
	 */
	private void updateIntData() {
		ChildSoInfo cs = new ChildSoInfo();
		cs.fullbgface = "http://img.server.example/jmcomicv2/moban/bgimg/" + url;
		// Replaces the selected entry in place, keeping the grid order, then records it in the
		// project data with kind 2 and the name.
		list.remove(flag);
		list.add(flag, cs);
		gvAdapter.notifyDataSetChanged();
		JsonDataUtil.addbgphoto(flag, 2, url);
	}

	/**
	 * 本地图片背景更新
	 */
	private void updateData() {
		ChildSoInfo cs = new ChildSoInfo();
		// The chosen file lives in the cache's bgphoto folder under the stored time name. That
		// name is used for the display URI, the per-slot key bgphoto plus index, and the copy into
		// the recorder image folder.
		cs.fullbgface = "file://" + FileCache.getIntance().getfilepath(this)+ "bgphoto/" + time;
		FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto" + flag, time);
		FileHelper.getIntance()
				.copyFile(FileCache.getIntance().getfilepath(this) + "bgphoto/"+ time, "/mnt/sdcard/appdir/mcomics/recorder/temp/images1/" + time);
		list.remove(flag);
		list.add(flag, cs);
		gvAdapter.notifyDataSetChanged();
		DiyData.getIntance().insertStringData(this, "sc_time", time);
		// Kind 1 marks a local file, where updateIntData uses 2 for a downloaded image.
		JsonDataUtil.addbgphoto(flag, 1, time);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bg_photo_main);
		context = this;
		getData();
		initView();
		addListener();
	}

	private void getData() {
		// Loads the entries and passes them through updatebg; this must run before initView builds
		// the adapter from list.
		list = JsonDataUtil.selectbgphoto();
		list = JsonDataUtil.updatebg(list);
	}

	private void addListener() {
		gv.setOnItemClickListener(this);
		replace_button.setOnClickListener(this);
		reduction_button.setOnClickListener(this);
		back_view.setOnClickListener(this);
		operate_view.setOnClickListener(this);
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.title_text);
		operate_text = (TextView) findViewById(R.id.operate_text);
		gv = (GridView) findViewById(R.id.bg_photo_gv);
		// A gethvflag of 1 switches to three columns, matching the _v cell layout used in getView.
		if(JsonDataUtil.gethvflag() == 1){
			gv.setNumColumns(3);
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_v", true);
		}
		replace_button = (Button) findViewById(R.id.replace_button);
		reduction_button = (Button) findViewById(R.id.reduction_button);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		gvAdapter = new GvAdapter(context, list);
		gv.setAdapter(gvAdapter);
		titleTv.setText(R.string.replace_new_bg_pip);
		operate_text.setText(R.string.jm_accomplish_str);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position,
			long length) {
		// Only an earlier selection needs clearing; if that cell has scrolled off screen,
		// getChildAt returns null and the cell is skipped.
		if (flag != -1) {
			// child views are indexed by visible position, not adapter position
			View previous = av.getChildAt(flag - av.getFirstVisiblePosition());
			if (previous != null) {
				previous.findViewById(R.id.bg_photo_layout_selectiv)
						.setBackgroundResource(
								R.drawable.ic_pictures_select_icon_unselected);
			}
		}
		view.findViewById(R.id.bg_photo_layout_selectiv).setBackgroundResource(
				R.drawable.ic_pictures_select_icon_selected);
		flag = position;
		showDialog();
	}

	/**
	 * Opens the local picker with type 1; bgphoto_v and bgphotoflag are stored as opposites to
	 * match the grid orientation.
	 */
	void goLocalIntent() {
		Intent intent = new Intent(this, PhotoMainActivity.class);
		intent.putExtra("type", 1);
		if (JsonDataUtil.gethvflag() == 1) {
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", true);
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", false);
		}else{
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", true);
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", false);
		}
		startActivity(intent);
	}

	void goIntnetIntent() {
		Intent intent = new Intent(this, BgIntnetSActivity.class);
		// Sets bgphotoflag before launching the category browser.
		FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", true);
		startActivity(intent);
	}

	void showDialog() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setCloseBtnShow(true);
		dialog.setTitle(R.string.jm_select_bg);
		dialog.setPositiveButton(R.string.jm_local_photo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goLocalIntent();
			}
		});
		dialog.setNegativeButton(R.string.jm_intnet_photo,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goIntnetIntent();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.operate_view:
			finish();
			break;
		case R.id.replace_button:		
			// Replace needs a selected cell; otherwise a short toast is shown.
			if (flag != -1) {
				showDialog();
			} else {
				Toast.makeText(this, "您未选中任何场景背景!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.reduction_button:
			// Deletes the custom backgrounds, then posts message 10 so the handler rebuilds the
			// grid from freshly loaded data.
			JsonDataUtil.deletebg();
			Toast.makeText(this, "背景图片已还原!", Toast.LENGTH_SHORT).show();
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);
			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 10:
				// Rebuilds list and adapter together, so the adapter and the update methods keep
				// working on the same list object.
				list = JsonDataUtil.selectbgphoto();
				gvAdapter = new GvAdapter(context, list);
				gv.setAdapter(gvAdapter);
				break;

			default:
				break;
			}
		};
	};

	class GvAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ChildSoInfo> list;
		private DisplayImageOptions mCoverOptions;

		public GvAdapter(Context context, ArrayList<ChildSoInfo> list) {
			this.context = context;
			this.list = list;
			mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(
					R.drawable.jm_image_bg_default, true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
			// Stores the entry count under bgphoto_flag each time an adapter is created.
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_flag", list.size());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).fullbgface;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup vg) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflates a new cell on every call instead of reusing the recycled view, choosing the
			// layout by the orientation flag.
			if (JsonDataUtil.gethvflag() == 1) {
				view = inflater.inflate(R.layout.bg_photo_gv_layout_v, null);
			}else {
				view = inflater.inflate(R.layout.bg_photo_gv_layout, null);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.bg_photo_layout_iv);
			// Loads the entry's file or http URI with the options built in the constructor.
			ImageLoader.getInstance().displayImage(list.get(position).fullbgface, iv,mCoverOptions);
			return view;
		}
	}
}
