/*
 * Lists downloadable animations, each with a thumbnail and one button that reads "下载" or "删除"
 * depending on whether the item's faceimage file exists in the elabel folder. A download click
 * hides the row's button, stores a new WaitDialog and that button in shared fields, and starts
 * DownloadPlist with the inner handler. The handler dismisses the stored dialog, then either
 * restores the button as delete and rebinds, or toasts the failure and shows the button again. A
 * delete click builds a confirm dialog whose positive action removes the file and rebinds.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.CartoonInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadPlist;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlistAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CartoonInfo> plist;
	DisplayImageOptions options;// 显示图片的设置
	/**
	 * Shared by all rows and replaced on each download click, so the handler dismisses only the
	 * dialog of the latest download.
	 */
	private WaitDialog waitd;// 正在下载的对话框
	/**
	 * The button of the latest download click; the failure branch shows it again because it does
	 * not take the button from msg.obj.
	 */
	private Button downloadBtn;// 正在下载的按钮

	public PlistAdapter(ArrayList<CartoonInfo> pList, Activity activity) {
		this.plist = pList;
		this.activity = activity;
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		return plist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartoonInfo info = new CartoonInfo();
		info = plist.get(position);
		com.norrorix.mv.store.adapter.diy.diyhigh.PlistAdapter.ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_cartoon_download_item, null);
			holder.child_image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			holder.framelayout = (RelativeLayout) convertView
					.findViewById(R.id.framelayout);
			holder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.delORdownload = (Button) convertView
					.findViewById(R.id.delORdownload);
			holder.delORdownload.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(info.imgpath,
				holder.child_image, options);

		// The local check runs on every bind, so a recycled row gets fresh listeners and a fresh
		// label for its current item.
		boolean local = StartDiyHighActivityUtils.getInstant().isLocial(
				"/mnt/sdcard/9man/mcomics/unit/elabel/" + info.faceimage);

		if (local) {
			holder.child_image.setOnClickListener(new DeleteListener(
					info.faceimage, holder.delORdownload));
			holder.delORdownload.setOnClickListener(new DeleteListener(
					info.faceimage, holder.delORdownload));
			holder.delORdownload.setText("删除");
		} else {
			String fun = "\\/";
			String plistname = StartDiyHighActivityUtils.getInstant()
					.getFileName(info.path, fun);
			// The thumbnail and the button share the same action, so tapping either one starts the
			// download.
			holder.child_image.setOnClickListener(new DownLoadListener(
					info.preurl, plistname, info.faceimage,
					holder.delORdownload));
			holder.delORdownload.setOnClickListener(new DownLoadListener(
					info.preurl, plistname, info.faceimage,
					holder.delORdownload));
			holder.delORdownload.setText("下载");
		}
		return convertView;
	}

	class ViewHolder {
		public MyImageView child_image;
		public RelativeLayout framelayout;
		public ProgressBar progressBar1;
		public Button delORdownload;
	}

	class DownLoadListener implements View.OnClickListener {

		String downloadpath;
		String plistname;
		String picname;
		Button delORdownload;

		public DownLoadListener(String downloadpath, String plistname,
				String picname, Button delORdownload) {
			this.downloadpath = downloadpath;
			this.plistname = plistname;
			this.picname = picname;
			this.delORdownload = delORdownload;
		}

		@Override
		public void onClick(View v) {
			waitd = new WaitDialog(activity);
			waitd.setCancelable(false);
			waitd.setMessage("正在下载...");
			// Hiding the button blocks a second tap on this row while the download runs.
			delORdownload.setVisibility(View.GONE);
			downloadBtn = delORdownload;
			// Creates the elabel folder, the same one getView checks for local files.
			File file = new File("/mnt/sdcard/9man/mcomics/unit/elabel/");
			if (!file.exists()) {
				file.mkdirs();
			}

			// DownloadPlist gets the row's button and the inner handler; the 10004 branch reads
			// that button back from msg.obj under "delORdownload".
			DownloadPlist mdDownloadPlist = new DownloadPlist(downloadpath,
					handler, picname, delORdownload);
			mdDownloadPlist.start();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog of the running download is dismissed whatever the result.
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) msg.obj;
			waitd.dismiss();
			switch (msg.what) {
			// 10004 means success: the row's button returns as "删除" and the row is rebound.
			case 10004:
				Button button = (Button) map.get("delORdownload");
				button.setVisibility(View.VISIBLE);
				button.setText("删除");
				// Rebinding reruns the local check, which swaps this row's listeners to
				// DeleteListener.
				notifyDataSetChanged();
				break;

			// Failure shows downloadBtn again, which is the button of the latest download click.
			case -10000:
				Util.toastMessage(activity, "下载失败");
				downloadBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Asks for confirmation before deleting; name is the faceimage file under the elabel folder.
	 */
	class DeleteListener implements View.OnClickListener {

		String name;
		Button delORdownload;

		public DeleteListener(String name, Button delORdownload) {
			this.name = name;
			this.delORdownload = delORdownload;
		}

		@Override
		public void onClick(View v) {
			final NormalDialog normalDialog = new NormalDialog(activity);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("是否删除动画");
			normalDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					normalDialog.dismiss();
				}
			});

			normalDialog.setPositiveButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// After deleting, the label changes at once, and the rebind reruns the local
					// check, which switches the row back to DownLoadListener once the file is
					// gone.
					FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/unit/elabel/" + name);
					normalDialog.dismiss();
					delORdownload.setText("下载");
					notifyDataSetChanged();
				}
			});
		}
	}
}
