/*
 * Lists Comic entries with a cover and title in an AdapterView, and on a row tap either opens
 * DiyHighBGChooseTwoActivity or starts a Downloadbg thread. When BGChooseUiils reports the entry's
 * indexsofile as local, a 10006 message goes straight to the adapter's Handler, and otherwise the
 * file is downloaded into the model directory. The Handler treats 10006 as "open the second
 * screen" with "name" and "type" extras and -10000 as a failure toast, and in both cases dismisses
 * the wait dialog. The type value picks the dialog text (1101 for style, anything else for
 * background) and is passed on to the next screen.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighBGChooseTwoActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.diy.diyhigh.BGChooseUiils;
import com.norrorix.mv.store.utils.diy.diyhigh.Downloadbg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyHighBGChooseOneAdapter extends BaseAdapter {
	
	private ArrayList<Comic> list = new ArrayList<Comic>();
	private Activity activity;
	private WaitDialog waitDialog;
	private int type;

    /**
     * Built once in the constructor and shared by every row, with in-sample scaling to limit the
     * memory used by covers.
     */
    DisplayImageOptions options;

	public DiyHighBGChooseOneAdapter(ArrayList<Comic> list, Activity activity, int type) {
		this.list = list;
		this.activity = activity;
		this.type = type;

        options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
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
		Comic info = list.get(position);
		ViewHolder vh = null;
		// Reuses a recycled row and its tagged holder when one is given, and inflates and tags a
		// new one only for fresh rows.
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
		ImageLoader.getInstance().displayImage(info.fullcoverimg, vh.sceneImageView, options);
		vh.nameTextView.setText(info.title);
		// The choice mark is always hidden in this adapter.
		vh.chooseImageView.setVisibility(View.GONE);
		vh.layout.setOnClickListener(new MyLayoutClickImpl(position));
		return convertView;
	}

	class ViewHolder {
		public ImageView sceneImageView;
		public TextView nameTextView;
		public ImageView chooseImageView;
		public RelativeLayout layout;
	}
	
	class MyLayoutClickImpl implements View.OnClickListener{

		private int position;

		public MyLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Comic info = new Comic();
			info = list.get(position);
			// A new dialog is created on every tap and stored in the shared field that the handler
			// dismisses, so it always refers to the latest tap.
			waitDialog = new WaitDialog(activity);
			// 1101 为样式类型
			if(type == 1101){
				waitDialog.setMessage(R.string.jm_download_style_dialog_str);
			}
			else
				waitDialog.setMessage(R.string.jm_download_background_dialog_str);
			
			// For a local file the indexsofile string itself becomes the message object, which the
			// handler passes on as the "name" extra.
			if(BGChooseUiils.getinstant().bgfileislocial(info.indexsofile)){
				Message msg = new Message();
				msg.what = 10006;
				msg.obj = info.indexsofile;
				handler.sendMessage(msg);
			}
			else{
				// The download URL is downloadurl followed by sofile, and the file is saved under
				// the model directory with sofile as its name.
				Downloadbg downloadscene = new Downloadbg(handler, info.downloadurl+info.sofile,
						"/mnt/sdcard/9man/mcomics/model/", info.sofile);
				downloadscene.start();
			}
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so messages
	 * sent from the download thread are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -10000:
				waitDialog.dismiss();
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_LONG).show();
				break;
				
			case 10006: // 普通场景 显示第二个ui
				waitDialog.dismiss();
				String name = (String) msg.obj;
				Intent intent = new Intent(activity, DiyHighBGChooseTwoActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("type", type);
				activity.startActivity(intent);
				// Slides the new screen in from the right instead of using the default transition.
				activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;

			default:
				break;
			}
		};

	};

}
