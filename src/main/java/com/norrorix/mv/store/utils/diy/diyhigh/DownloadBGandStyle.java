/*
 * Downloads the background so and then the style so for one scene of an index so file under the
 * model folder. start asks downloadBGso for the background (flag 10003). downloadBGso picks the
 * scene's entry and starts StartDiyHighActivityUtils.downloadThread, which reports back to
 * handler2. When a main so arrives, handler2 creates its destination folder, reads the style list
 * from it and downloads the other files it lists. Message 10005 switches to the style download
 * (flag 10004). Messages 10006 and -10000 are passed on to the caller's handler.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadBGandStyle {

	private String indexsofile;
	private int scenename;
	private Activity activity;
	private Handler handler;

	public DownloadBGandStyle(Activity activity, Handler handler,
			int scenename, String indexsofile) {
		this.activity = activity;
		this.handler = handler;
		this.scenename = scenename;
		this.indexsofile = indexsofile;

	}

	public void start() {
		downloadBGso(10003);
	}

	private void downloadBGso(int flag) {
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(
				"/mnt/sdcard/9man/mcomics/model/" + indexsofile);
		// scenename is 1-based, so scene 1 reads element 0. The -10000 branch runs only when that
		// element is null.
		spectacleSoInfo = fatherList.get(scenename - 1);
		if (spectacleSoInfo != null) {
			if (flag == 10003) {
				// Only flags 10003 and 10004 start a download; any other flag does nothing.
				StartDiyHighActivityUtils.getInstant().downloadThread(activity,
						handler2, spectacleSoInfo.bg, spectacleSoInfo.file,
						flag,
						"/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg
								+ spectacleSoInfo.file);
			} else if (flag == 10004) {
				StartDiyHighActivityUtils.getInstant().downloadThread(activity,
						handler2, spectacleSoInfo.style,
						spectacleSoInfo.file,
						flag,
						"/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style
								+ spectacleSoInfo.file);
			}

		} else {
			handler.sendEmptyMessage(-10000);
		}

	}

	/**
	 * Created when this object is built, so its messages run on the constructing thread's Looper.
	 */
	private Handler handler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 背景so文件下载
			case 10003:
				Map<String, Object> map3 = new HashMap<String, Object>();
				// msg.obj is expected to be a map holding the downloaded file's name and its
				// destination folder under "des".
				map3 = (Map<String, Object>) msg.obj;
				String name3 = (String) map3.get("name");
				String des3 = (String) map3.get("des");
				StartDiyHighActivityUtils.getInstant().createDes(des3);
				ArrayList<DiyHighStyleInfo> bglist = new ArrayList<DiyHighStyleInfo>();
				bglist = StartDiyHighActivityUtils.getInstant().getStyleSo(
						des3 + "/" + name3, 2);

				// With a null or empty style list nothing further is downloaded here and no
				// message is sent.
				if (bglist != null && bglist.size() != 0) {
					StartDiyHighActivityUtils.getInstant().downloadStyleOther(
							activity, bglist, handler2, 10003, des3 + "/"
									+ name3);
				}
				break;

			// 风格so文件下载
			case 10004:
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4 = (Map<String, Object>) msg.obj;
				String name4 = (String) map4.get("name");
				String des4 = (String) map4.get("des");
				StartDiyHighActivityUtils.getInstant().createDes(des4);
				ArrayList<DiyHighStyleInfo> stylelist = new ArrayList<DiyHighStyleInfo>();
				stylelist = StartDiyHighActivityUtils.getInstant().getStyleSo(
						des4 + "/" + name4, 2);
				if (stylelist != null && stylelist.size() != 0) {
					StartDiyHighActivityUtils.getInstant().downloadStyleOther(
							activity, stylelist, handler2, 10004, des4 + "/"
									+ name4);
				}
				break;
			case -10000:
				handler.sendEmptyMessage(-10000);
				break;
			case 10005:
				downloadBGso(10004);
				break;
			case 10006:
				handler.sendEmptyMessage(10006);
				break;

			default:
				break;
			}
		};
	};

}
