/*
 * Downloads one scene file on a background thread, then moves on to its style files and reports
 * the outcome to the caller's handler. start skips the download when src+name already exists.
 * Either way handler2 receives 10004, which loads the style list and hands it to
 * downloadStyleOther with handler2 and 10004 as callback target and code. When handler2 gets
 * 10006, the caller's handler receives src, name and type as message 10010 for type 1102, or 10000
 * otherwise. A download failure sends it -10000 instead.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadSingleScene {
	private String url;
	private String src;
	private Activity activity;
	private String name;
	private Handler handler;
	private int type;

	public DownloadSingleScene(Activity activity, Handler handler,
			String url,
			String src,
			String name,
			int type) {
		this.handler = handler;
		this.url = url;
		this.src= src;
		this.name= name;
		this.activity= activity;
		this.type= type;
	}
	
	public void start(){		
		new Thread(){
			public void run() {
				if (StartDiyHighActivityUtils.getInstant().isLocial(src+name)) {
					handler2.sendEmptyMessage(10004);
				}else{
					download(url, src, name,10004);
				}
			};
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler2= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10004://下一个so
				StartDiyHighActivityUtils.getInstant().createDes(src);
				ArrayList<DiyHighStyleInfo> list= new ArrayList<DiyHighStyleInfo>();
				// The empty list made on the line above is replaced at once by the result of
				// getStyleSo.
				list=StartDiyHighActivityUtils.getInstant().getStyleSo(src+name, 2);
				
				StartDiyHighActivityUtils.getInstant().downloadStyleOther( activity,  list,  handler2,  10004,  src+name);
				break;
			case 10006:
				Message message=new Message();
				Map<String,Object> filemap= new HashMap<String, Object>();
				filemap.put("src", src);
				filemap.put("name", name);
				filemap.put("type", type);
				message.obj=filemap;
				if (type == 1102) {
					message.what = 10010;
				}else{
					message.what = 10000;
				}
				handler.sendMessage(message);
				break;
			}
		};
	};

	
	/**
	 * Streams path into a file of the same name in the shared temp directory, then copies it to
	 * src+name. Because src and name are joined with no separator, src must end with a slash. On
	 * success handler2 gets currencyCode with path, src and name in a map. A non-200 status sends
	 * -10000 to the caller's handler; an IOException sends -10000 with an empty map.
	 */
	private void download(String path, String src , String name,int currencyCode) {
		InputStream is = null;
		// Without the temp directory, createNewFile would throw and the outer catch would report
		// -10000.
		createDes("/mnt/sdcard/9man/mcomics/download/temp/");
		File file = new File("/mnt/sdcard/9man/mcomics/download/temp/"+ name);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				// Any status other than 200 reports -10000.
				if (con.getResponseCode() == 200) {
					is = con.getInputStream();
					byte[] buffer = new byte[1024];
					int hasRead = 0;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((hasRead = is.read(buffer)) > 0) {
						fos.write(buffer, 0, hasRead);
					}
					try {
						fos.flush();
						fos.close();
					} catch (Exception e) {
					}
					FileHelper.getIntance().copyFile( "/mnt/sdcard/9man/mcomics/download/temp/"+ name,src+ name);
					Message msg= new Message();
					msg.what=currencyCode;
					Map<String,Object> map= new HashMap<String, Object>();
					map.put("path", path);
					map.put("src", src);
					map.put("name", name);
					msg.obj= map;
					
					handler2.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-10000);
				}
			} catch (IOException e) {
				Message msg= new Message();
				msg.what=-10000;
				Map<String,Object> map= new HashMap<String, Object>();
				msg.obj= map;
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

		} catch (IOException e) {
			Message msg= new Message();
			msg.what=-10000;
			Map<String,Object> map= new HashMap<String, Object>();
			msg.obj= map;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates path and any missing parent directories; an existing directory is left as it is.
	 */
	public void createDes(String path) {
		File file = new File(path);
		if (file.exists() == false) {
			file.mkdirs();
		}
	}
}
