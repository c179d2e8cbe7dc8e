/*
 * Binds a list of DiyHighStyleInfo action entries to RecyclerView rows. Each row shows a preview
 * image loaded from an sdcard path, a two-thumb range bar for start time and duration, and labels.
 * Taps on the name and on the play icon call back through InterfaceActionChoose. Play taps and
 * range-bar releases also write a fixed set of keys to Cocos2dxLocalStorage and then call
 * Cocos2dxHelper.callCocos. The highlighted row is the entry whose index matches the "ishighline"
 * value that FileStorageXML stores under "DiyHigh", and a range-bar release writes the new times
 * back into the shared list.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.diy.diyhigh.InterfaceActionChoose;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.SeekBarPressure2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class ActionRecycleViewAdapter extends RecyclerView.Adapter<ActionRecycleViewAdapter.MyViewHolder> {

	private Activity activity;// 定义Activity
	private ArrayList<DiyHighStyleInfo> list;// 定义数据源
	private InterfaceActionChoose mChoose;

	public ActionRecycleViewAdapter(Activity activity,
			ArrayList<DiyHighStyleInfo> list, String scenaname, InterfaceActionChoose mActionChoose) {
		this.activity = activity;
		this.list = list;
		this.scenename = scenaname;
		this.mChoose = mActionChoose;
	}

	/**
	 * Used only when an entry's mypath is empty, as the folder name under recorder/temp/images1
	 * where the entry's imagepath is looked up.
	 */
	private String scenename;

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		DiyHighStyleInfo styleInfo = list.get(position);

		// 设置图片
		String picpath = "";
		// The picture path stays empty when imagetext is null, and also when mypath is set with
		// isgif 0 but imagetext is neither "1" nor "2". For example, imagetext "1", isgif 0 and
		// mypath "x.png" resolve to /mnt/sdcard/9man/mcomics/x.png, while isgif 1 appends ext to
		// mypath.
		if (styleInfo.imagetext != null) {
			if (!"".equals(styleInfo.mypath)) {
				// mypath 自定义的路径
				if (StartDiyHighActivityUtils.getInstant()
						.getFileName(styleInfo.mypath, "\\.").equals("plist")) {
					// 表示plist文件
					picpath = "/mnt/sdcard/9man/mcomics/"
							+ StartDiyHighActivityUtils.getInstant()
									.getFilePath(styleInfo.mypath, "\\.");
				} else {
					if (styleInfo.imagetext.equals("2")
							&& styleInfo.isgif == 0) {
						picpath = "/mnt/sdcard/9man/mcomics/" + styleInfo.mypath;
					} else if (styleInfo.imagetext.equals("1")
							&& styleInfo.isgif == 0) {
						picpath = "/mnt/sdcard/9man/mcomics/" + styleInfo.mypath;
					} else if (styleInfo.isgif == 1) {
						picpath = "/mnt/sdcard/9man/mcomics/" + styleInfo.mypath
								+ styleInfo.ext;
					}
				}
			} else {
				picpath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + scenename + "/"
						+ styleInfo.imagepath;
			}
		}
		// The options are rebuilt on every bind, and the path is wrapped as a file-scheme URI so
		// the image loader reads from local storage.
		DisplayImageOptions option = ImageLoadUtil.getIntance()
				.initImgOptinos(R.drawable.jm_image_bg_default, true, false,
						true, ImageScaleType.NONE, 0);
		// 显示图片
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(picpath), vh.picImageView,
				option, null);

		// The high thumb marks where the action ends and the low thumb marks where it starts. With
		// dytime 2 and actime 3, low is 2 and high is 5, and the label reads 从2 秒开始5 秒结束.
		vh.mBarPressure.setProgressHigh(styleInfo.dytime + styleInfo.actime);
		vh.mBarPressure.setProgressLow(styleInfo.dytime);
		// A fresh listener is attached on every bind, capturing this holder, position and entry,
		// so that bar changes update only this row's labels and this entry.
		vh.mBarPressure
				.setOnSeekBarChangeListener(new SeekBarListeners(vh, position,
						styleInfo));
		vh.actionTextView.setOnClickListener(new ActionOnClickListener(position));
		vh.playImageView.setOnClickListener(new SingleActionRunLintener(position,
				styleInfo));
		// cocos端的保存点击位置
		int highindex = FileStorageXML.readXmlFile(activity, "DiyHigh",
				"ishighline", -2);

		// 显示时间
		vh.timeTextView.setText("动作时间：" + (int) styleInfo.actime + " 秒");
		int endtime = (int) (styleInfo.dytime + styleInfo.actime);
		vh.starttime.setText("从" + (int) styleInfo.dytime + " 秒开始" + endtime + " 秒结束");
		// Only the entry whose index equals the stored value gets the chosen colour, and every
		// other row is reset to the normal colour because holders are reused.
		System.out.println("position = " + position + " ; styleInfo.index = " + styleInfo.index + " ; highindex = " + highindex);
		// 未保存点击位置时为-2
		if(highindex == styleInfo.index){
			// 表示选中
			vh.action_item.setBackgroundColor(activity.getResources().getColor(R.color.action_item_color_choose));
		} else {
			vh.action_item.setBackgroundColor(activity.getResources().getColor(R.color.action_item_color));
		}


		// An empty action name shows the default label 原始动作.
		if (styleInfo.acname.equals("")) {
			vh.actionTextView.setText("原始动作");
		} else {
			vh.actionTextView.setText(styleInfo.acname);
		}
		System.out.println("styleInfo.imagetext = " + styleInfo.imagetext);
		// The caption is set only for imagetext "1" and cleared otherwise, so a recycled row does
		// not keep another entry's text.
		if ("1".equals(styleInfo.imagetext)) {
			System.out.println("styleInfo.imagetext = " + styleInfo.imagetext + " ; position = " + position);
			vh.mytext.setText(styleInfo.text);
		} else {
			vh.mytext.setText("");
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating without a parent means the root layout parameters from the item XML are not
		// resolved against the RecyclerView.
		View itemView = LayoutInflater.from(activity).inflate(
				R.layout.layout_action_choose_item, null);
		MyViewHolder vh = new MyViewHolder(itemView);
		return vh;
	}

	/**
	 * Caches the row's child views so that each bind skips findViewById.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView picImageView;
		public ImageView playImageView;
		public SeekBarPressure2 mBarPressure;
		public TextView actionTextView;
		public TextView timeTextView;
		public TextView starttime;
		public TextView mytext;
		private RelativeLayout action_item;

		public MyViewHolder(View itemView) {
			super(itemView);
			picImageView = (ImageView) itemView.findViewById(R.id.action_image);
			playImageView = (ImageView) itemView
					.findViewById(R.id.action_image_play);
			mBarPressure = (SeekBarPressure2) itemView
					.findViewById(R.id.time_choose_bar);
			actionTextView = (TextView) itemView.findViewById(R.id.action_name);
			timeTextView = (TextView) itemView.findViewById(R.id.action_time);
			starttime = (TextView) itemView.findViewById(R.id.start_time);
			mytext = (TextView) itemView.findViewById(R.id.mytext);
			action_item = (RelativeLayout) itemView.findViewById(R.id.action_item);
		}
	}

	class SingleActionRunLintener implements View.OnClickListener {

		private int position;
		private DiyHighStyleInfo mDiyHighStyleInfo;

		public SingleActionRunLintener(int position,
				DiyHighStyleInfo mDiyHighStyleInfo) {
			this.position = position;
			this.mDiyHighStyleInfo = mDiyHighStyleInfo;
		}

		@Override
		public void onClick(View view) {
			// Runs only when the entry has a non-empty ac. After notifying ActionMid, it blanks
			// the keys that other writes may have left in the shared storage, sets index and a
			// progresstimer value derived from ac, and flags runaction "true" before calling into
			// cocos.
			if (mDiyHighStyleInfo.ac != null && !mDiyHighStyleInfo.ac.equals("")) {
				mChoose.ActionMid(position, view);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "runaction");
				Cocos2dxLocalStorage.setItem("actime", "");
				Cocos2dxLocalStorage.setItem("dytime", "");
				Cocos2dxLocalStorage.setItem("ac", "");
				Cocos2dxLocalStorage.setItem("index",
						mDiyHighStyleInfo.index + "");
				Cocos2dxLocalStorage.setItem("progresstimerType", "");
				Cocos2dxLocalStorage.setItem("reverseDirection", "");
				Cocos2dxLocalStorage.setItem("direction", "");
				Cocos2dxLocalStorage.setItem("movedirection", "");
				Cocos2dxLocalStorage.setItem("midpointx", "");
				Cocos2dxLocalStorage.setItem("midpointy", "");
				Cocos2dxLocalStorage
						.setItem(
								"progresstimer",
								StartDiyHighActivityUtils.getInstant()
										.getprogresstimer(
												mDiyHighStyleInfo.ac));
				Cocos2dxLocalStorage.setItem("runaction", "true");
				Cocos2dxHelper.callCocos();
			}
		}
	}

	// 对seekbar监听
	class SeekBarListeners implements SeekBarPressure2.OnSeekBarChangeListener {
		private MyViewHolder vh;
		private int position;
		private DiyHighStyleInfo mInfo;

		public SeekBarListeners(MyViewHolder vh, int position,
				DiyHighStyleInfo mInfo) {
			this.vh = vh;
			this.position = position;
			this.mInfo = mInfo;
		}

		@Override
		public void onProgressChanged(SeekBarPressure2 seekBar,
				double progressLow, double progressHigh) {
			// Live preview only, which updates the labels without touching the entry. For example,
			// low 1.6 and high 4.2 give an actime of (int)2.6 = 2 and the label 从1 秒开始4 秒结束.
			int actime = (int) (progressHigh - progressLow);
			vh.timeTextView.setText("动作时间：" + actime + " 秒");
			vh.starttime.setText("从" + (int) progressLow + " 秒开始"
					+ (int) progressHigh + " 秒结束");
		}

		/**
		 * Commits on release by truncating the thumbs to whole seconds, storing them in the entry,
		 * putting the entry back at the captured position and sending the new actime, dytime and
		 * index through storage with the action fields blanked.
		 */
		@Override
		public void onProgressAfter(SeekBarPressure2 seekBar,
				double progressLow, double progressHigh) {
			// 提交时间刷新
			System.out.println("抬手动作");
			// 时间
			int actime = (int) (progressHigh - progressLow);
			// 修改时间
			mInfo.actime = actime;
			mInfo.dytime = (int) progressLow;

			list.set(position, mInfo);

			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "runaction");
			Cocos2dxLocalStorage.setItem("actime", actime + "");
			Cocos2dxLocalStorage.setItem("dytime", mInfo.dytime + "");
			Cocos2dxLocalStorage.setItem("index", (mInfo.index) + "");
			Cocos2dxLocalStorage.setItem("ac", "");
			Cocos2dxLocalStorage.setItem("acname", "");
			Cocos2dxLocalStorage.setItem("progresstimer", "");
			Cocos2dxLocalStorage.setItem("runaction", "flase");
			Cocos2dxHelper.callCocos();
		}

		public void onProgressBefore() {

		}

	}

	/**
	 * Forwards the tapped row position and view to the ActionShow callback.
	 */
	class ActionOnClickListener implements View.OnClickListener {

		private int position;

		public ActionOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// 通过接口回调的方式，调用动作管理的接口
			mChoose.ActionShow(position, view);
		}
	}

}
