/*
 * Downloads three files in a fixed order: picName, then picName.plist, then picName.so, from url +
 * "unit/elabel/". Each download runs on its own thread, writes to download/temp and then copies
 * the file into unit/elabel. The private handler chains the steps through flags 10001, 10002 and
 * 10003. After the last file it sends 10004 to the caller's handler with the button under
 * "delORdownload". Any failure is passed on as -10000 and ends the chain.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadPlist {
	private Handler mHandler;
	private String picName;
	private Button button;
	private String url;

	public DownloadPlist(String url, Handler handler, String picName,
			Button button) {
		this.url = url;
		this.mHandler = handler;
		this.picName = picName;
		this.button = button;
	}
	public void start() {
		download(picName, 10001);
	}
	
	private void download(final String name,final int flag) {
		// The base url is joined directly, so it must end with its own slash.
		final String downloadURL = url + "unit/elabel/"+ name;
		
		new Thread() {
			@Override
			public void run() {
				downloadPlist(downloadURL, name, flag);
			}
		}.start();
	}

	private void downloadPlist(String path, String name, int flag) {
		FileOutputStream fos = null;
		InputStream is = null;
		StartDiyHighActivityUtils.getInstant().createDes("/mnt/sdcard/9man/mcomics/download/temp/");
		File file = new File("/mnt/sdcard/9man/mcomics/download/temp/" + name);
		try {
			// Any earlier file of the same name is replaced rather than appended to.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// The connect and read limits are 30 seconds each. A timeout raises an IOException and
			// takes the -10000 path.
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			// A non-200 response reports -10000.
			if (con.getResponseCode() == 200) {
				is = con.getInputStream();
				byte[] buffer = new byte[1024];
				int hasRead = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((hasRead = is.read(buffer)) > 0) {
					fos.write(buffer, 0, hasRead);
				}
				try {
					// The stream is flushed and closed before copyFile, so the copy sees every
					// downloaded byte.
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
				FileHelper.getIntance().copyFile(
						"/mnt/sdcard/9man/mcomics/download/temp/" + name,
						"/mnt/sdcard/9man/mcomics/unit/elabel/" + name);
				Message msg = new Message();
				msg.what = flag;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("path", path);
				map.put("name", name);
				msg.obj = map;
				// The map's path and name go with the message, but the private handler uses only
				// msg.what.
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-10000);
			}

		} catch (IOException e) {
			// The map sent on failure is empty.
			Message msg = new Message();
			msg.what = -10000;
			Map<String, Object> map = new HashMap<String, Object>();
			msg.obj = map;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built at construction time, so the chain steps and the messages to mHandler are sent from
	 * the constructing thread's Looper.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 10001:
				// For picName "x", the chain fetches "x", then "x.plist", then "x.so" before
				// reporting 10004.
				download(picName + ".plist", 10002);
				break;
			case 10002:
				download(picName + ".so", 10003);
				break;
			case 10003:
				Message message = new Message();
				message.what = 10004;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("delORdownload", button);
				message.obj = map;
				mHandler.sendMessage(message);
				break;
			case -10000:
				mHandler.sendEmptyMessage(-10000);
				break;
			default:
				break;
			}
		};
	};

}
