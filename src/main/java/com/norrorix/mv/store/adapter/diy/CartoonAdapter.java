/*
 * Lists CartoonInfo entries, each with a cover image and a button that deletes or downloads
 * depending on whether mlabel/<name>/data.so exists on the SD card. A download runs
 * DiyHelper.download on a new thread with the adapter's handler. Message 1 reports progress and,
 * at 100, starts unZip on another thread; unZip extracts into mlabel, then saveDB reads data.so,
 * inserts it through DiyCartoonDao and posts message 2. Message 2 restores the button as delete,
 * dismisses the wait dialog and refreshes the list. Deleting asks for confirmation, removes the
 * folder, and clears the database entry only if the name no longer appears in the folder listing.
 */
package com.norrorix.mv.store.adapter.diy;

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
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.CartoonInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.diy.DiyCartoonDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.UnZipper;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartoonAdapter extends BaseAdapter {

	private ArrayList<CartoonInfo> cartoonList;

	private Activity activity;
	DisplayImageOptions options;

	public CartoonAdapter(ArrayList<CartoonInfo> cartoonList,Activity activity) {
		this.cartoonList = cartoonList;
		this.activity = activity;
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT ,0);
	}

	@Override
	public int getCount() {
		return cartoonList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return cartoonList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 new CartoonInfo();
		CartoonInfo cartoonInfo = cartoonList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_cartoon_download_item, null);
			holder.child_image = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.framelayout = (RelativeLayout) convertView.findViewById(R.id.framelayout);
			holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.delORdownload = (Button) convertView.findViewById(R.id.delORdownload);
			holder.delORdownload.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(cartoonInfo.imgpath, holder.child_image, options);
		// The row's state is keyed by getName(path): a path ending in "cat.zip" checks
		// mlabel/cat/data.so.
		File xlf = new File("/mnt/sdcard/9man/mcomics/unit/mlabel/"+getName(cartoonInfo.path)+"/data.so");
		if (xlf.exists()) {
			// The image and the button get the same kind of listener, so tapping either one acts
			// like the button.
			holder.child_image.setOnClickListener(new DeleteListener(cartoonInfo.path,holder.delORdownload));
			holder.delORdownload.setOnClickListener(new DeleteListener(cartoonInfo.path,holder.delORdownload));
			holder.delORdownload.setText("删除");
		} else {
			holder.child_image.setOnClickListener(new DownLoadListener(cartoonInfo.zippath,cartoonInfo.path,holder.progressBar1, holder.delORdownload));
			holder.delORdownload.setOnClickListener(new DownLoadListener(cartoonInfo.zippath,cartoonInfo.path,holder.progressBar1, holder.delORdownload));
			holder.delORdownload.setText("下载");
		}
		
		return convertView;
	}

	class ViewHolder {
		public ProgressBar progressBar1;
		public MyImageView child_image;
		public RelativeLayout framelayout;
		public Button delORdownload;
	}
	
	class DeleteListener implements android.view.View.OnClickListener{
		
		String  name ;
		Button delORdownload;
		public DeleteListener(String  name,Button delORdownload) {
			this.name = name;
			this.delORdownload = delORdownload;
		}
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View arg0) {

			final NormalDialog normalDialog = new NormalDialog(activity);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("是否删除动画");
			normalDialog.setNegativeButton("取消",new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					normalDialog.dismiss();
				}
			});
			normalDialog.setPositiveButton("删除",new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					normalDialog.dismiss();
					// Same derivation as getName, so a name ending in "cat.zip" gives "cat", which
					// is used both for the folder removed and for the database key.
					String[] strs = name.split("/");
					String filename="";
					if (strs.length!=0) {
						String[] strs2 = strs[strs.length-1].split("\\.");
						if (strs2.length!=0) {
							filename = strs2[0];
						}
					}					
					FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/unit/mlabel/"+filename);
					
					// getFileName returns true when the folder listing still contains the name,
					// and that case is reported as a failed delete; the button and the database
					// row change only when the name is gone.
					if (getFileName(name)){
						Toast.makeText(activity, "删除失败", Toast.LENGTH_LONG).show();
					} else {
						delORdownload.setText("下载");
				    	// Rebinding makes getView find no data.so and attach a DownLoadListener to
				    	// this row.
				    	notifyDataSetChanged();
					// 移库
				    	DiyCartoonDao.getInstan(activity).deleteDiyCartoonSingle(filename);
					}
				}
			});
			
		}
	}
	
	class DownLoadListener implements android.view.View.OnClickListener{
		
		String locialpath;
		String downloadpath;
		ProgressBar progressBar;
		Button delORdownload;
		public DownLoadListener(String downloadpath,String locialpath,ProgressBar progressBar,Button delORdownload) {
			this.downloadpath = downloadpath;
			this.locialpath = locialpath;
			this.progressBar = progressBar;
			this.delORdownload = delORdownload;
		}
		@Override
		public void onClick(View arg0) {
			final WaitDialog waitDialog =new WaitDialog(activity);
			waitDialog.setCancelable(false);
			waitDialog.setMessage("正在下载解压....");
			// The button stays hidden until message 2 makes it visible again.
			delORdownload.setVisibility(View.GONE);

		String localpath = "/mnt/sdcard/9man/mcomics/unit/mlabel/";
			File locialFile = new File(localpath);
			if (!locialFile.exists()) {
				// mkdirs creates any missing parent folders, so the mlabel folder exists before
				// the download and the later extraction.
				locialFile.mkdirs();
			}

			new Thread() {
				public void run() {
					// The download target is locialpath appended to the mcomics folder, so
					// CartoonInfo.path is taken as relative to that folder.
					DiyHelper.getIntance().download(downloadpath, "/mnt/sdcard/9man/mcomics/" + locialpath,
							handler,progressBar,waitDialog, delORdownload);
				};
			}.start();
		}
	}

	/**
	 * Returns the last path segment up to its first dot, so "a/b/cat.zip" gives "cat". Java's
	 * split drops trailing empty strings, so "/" splits to an empty array and yields "". ".zip"
	 * also yields "" because its first piece is empty.
	 */
	private String getName(String name) {
		String[] strs = name.split("/");
		String filename = "";
		if (strs.length != 0) {
			String[] filenames = strs[strs.length - 1].split("\\.");
			if (filenames.length != 0) {
				filename = filenames[0];
			}
		}
		return filename;
	}
	
	/**
	 * Derives the name the same way getName does and returns true if DiyHelper's listing of the
	 * mlabel folder contains it.
	 */
	private boolean getFileName(String name) {
		String[] strs = name.split("/");
		String filename="";
		if (strs.length!=0) {
			String[] strs2 = strs[strs.length-1].split("\\.");
			if (strs2.length!=0) {
				filename = strs2[0];
			}
		}
		List<String> list = new ArrayList<String>();
		list = DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/mcomics/unit/mlabel/");
		return list.contains(filename);
	}
	

	/**
	 * Built with no Looper argument, so it runs handleMessage on the thread that constructs the
	 * adapter; both worker threads post here to update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> map = new HashMap<String, Object>();
				map = (Map<String, Object>) msg.obj;
				ProgressBar progressBar = (ProgressBar) map.get("progressBar");
				// posint is added to the bar's progress, and only a value of exactly 100 starts
				// extraction; filename is turned into a string by concatenation, so a missing key
				// gives "null".
				int posint = (Integer) map.get("posint");
				progressBar.incrementProgressBy(posint);
				if (posint==100) {					
					WaitDialog waitDialog = (WaitDialog) map.get("waitDialog");
					Button delORdownload = (Button) map.get("delORdownload");
					String filename = map.get("filename")+"";
					unZip(filename,waitDialog, handler, delORdownload);
				}
				break;
			case 2:
				HashMap<String, Object> hashmap = (HashMap<String, Object>) msg.obj;
				WaitDialog waitDialog = (WaitDialog) hashmap.get("waitDialog");
				Button delORdownload = (Button)hashmap.get("delORdownload");
				delORdownload.setText("删除");
				delORdownload.setVisibility(View.VISIBLE);
				waitDialog.dismiss();
				// Rebinding lets getView find data.so and switch the row to a DeleteListener.
				notifyDataSetChanged();
				break;
			default:
				
				break;
			}
		};
	};
	
	/**
	 * Extraction and the database save run one after the other on one new thread, so saveDB reads
	 * data.so only after unZip returns.
	 */
	private void unZip(final String zipFilePath,final WaitDialog waitDialog,final Handler handler,final Button delORdownload) {
		Thread t = new Thread() {
			public void run() {
				UnZipper unzip = new UnZipper();
				// 解压
				unzip.unZip(zipFilePath, "/mnt/sdcard/9man/mcomics/unit/mlabel/", 2);
				saveDB(zipFilePath,waitDialog,handler,delORdownload);
			};
		};
		t.start();
	}
	/**
	 * Derives the same name as getName; an empty name skips both the insert and message 2.
	 */
	private void saveDB(String name,WaitDialog waitDialog,Handler handler,Button delORdownload){
		String[] strs = name.split("/");
		String filename="";
		if (strs.length!=0) {
			String[] strs2 = strs[strs.length-1].split("\\.");
			if (strs2.length!=0) {
				filename = strs2[0];
			}
		}
		if (!filename.equals("")) {
			String cartoonmessage = FileStorageSD
					.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/mlabel/"+filename+"/data.so");
			DiyCartoonDao diyCartoonDao = DiyCartoonDao.getInstan(activity);
			diyCartoonDao.insertDiyCartoon(filename,cartoonmessage);
			// The map keys match what case 2 of the handler reads back.
			Message message = new Message();
			message.what = 2;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("waitDialog", waitDialog);
			map.put("delORdownload", delORdownload);
			message.obj = map;
			handler.sendMessage(message);
		}
	}
}
