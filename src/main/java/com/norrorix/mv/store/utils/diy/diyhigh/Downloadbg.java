/*
 * Downloads a scene file and then each background and style file it lists, one at a time,
 * reporting to the caller's handler. start fetches the scene on a worker thread. Each finished
 * download posts to handler2, which runs on the constructing thread and starts the next download,
 * so only one file is in flight. Phase one walks the list from getSpectacleSo with bgsonum and
 * fetches the bg+file entries; phase two walks the same list with bgsonums and fetches each
 * bgface. After the last bgface the caller gets 10006 with the scene name, and failures send
 * -10000.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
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

public class Downloadbg {
	private String url;
	private String src;
	private String name;
	/**
	 * Index of the next bgface download in phase two; reset to 0 when that phase ends.
	 */
	private int bgsonums= 0;
	/**
	 * Index of the next bg+file download in phase one.
	 */
	private int bgsonum= 0;
	private Handler handler;
	/**
	 * Counts phase-one downloads that finished without leaving the file in place.
	 */
	private int error= 0;

	public Downloadbg(Handler handler, String url, String src, String name) {
		this.handler = handler;
		this.url = url;
		this.src = src;
		this.name = name;
	};

	public void start() {
		new Thread() {
			public void run() {
				downloadScene(url, src, name, 1);
			}
		}.start();
	};

	@SuppressLint("HandlerLeak")
	private Handler handler2 =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://scene.so
				// If the scene file is not found locally, no further message is sent and the chain
				// ends here.
				if (StartDiyHighActivityUtils.getInstant().isLocial(src+name)) {
					downloadBGandStyleSO(0);
				}
				break;
			case 2://bg0.so or style0.so
				Map<String, Object> bgsoMap= new HashMap<String, Object>();
				// Reads the src and name that downloadScene put into its success map.
				bgsoMap= (Map<String, Object>) msg.obj;
				String bgsosrc=(String) bgsoMap.get("src");
				String bgsoname=(String) bgsoMap.get("name");
				// A file still missing does not advance bgsonum, so the same entry is fetched
				// again. -10000 goes out when the count reaches 5, and the retries stop there.
				if (StartDiyHighActivityUtils.getInstant().isLocial(bgsosrc+ bgsoname)) {
					bgsonum+=1;
				}else{
					error+=1;
					if (error == 5) {
						handler.sendEmptyMessage(-10000);
						break;
					}
				}

				downloadBGandStyleSO(bgsonum);
				break;
			case 10005://bgpic and style
				// Goes straight into phase two.
				handler2.sendEmptyMessage(10003);
				break;
			case 10003:
				ArrayList<DiyHighSpectacleSoInfo> fatherList= new ArrayList<DiyHighSpectacleSoInfo>();
				// The list is read again from the scene file on every step rather than kept
				// between steps.
				fatherList=StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/model/"+name);
				DiyHighSpectacleSoInfo spectacleSoInfo= new DiyHighSpectacleSoInfo();
				
				if (bgsonums < fatherList.size()) {
					spectacleSoInfo= fatherList.get(bgsonums );
					String bgpicpath= "http://www.store.example:8080/jmcomicv2/comics/moban/model/"+spectacleSoInfo.bgface;
					String locialpath =  "/mnt/sdcard/9man/mcomics/model/"+spectacleSoInfo.bgface; 
					// Example: bgface "a/b.png" gives locialpath
					// "/mnt/sdcard/9man/mcomics/model/a/b.png", src
					// "//mnt/sdcard/9man/mcomics/model/a" and name "b.png". These locals shadow
					// the fields only inside this branch.
					String src= getFilePath(locialpath);
					String name= getFileName(locialpath);
					// Both the final location and the temp copy must resolve strictly below their
					// base directories, or the chain stops with -10000.
					if (isInsideDir("/mnt/sdcard/9man/mcomics/model/", locialpath)
							&& isInsideDir("/mnt/sdcard/9man/mcomics/download/temp/", "/mnt/sdcard/9man/mcomics/download/temp/"+name)) {
						// Advanced before the download starts, so the 10003 reply picks the
						// following entry.
						bgsonums+=1;
						downloadbgpic(bgpicpath,src,name);
					} else {
						handler.sendEmptyMessage(-10000);
					}
				}else{
					Message backmsg= new Message();
					backmsg.what= 10006;
					// Outside the if-branch, name is the field, so the caller receives the scene
					// name.
					backmsg.obj= name;
					bgsonums =0;
					handler.sendMessage(backmsg);
				}
				break;
			}
		};
	};
	
	/**
	 * Same flow as the single-scene download, but the copy target is src+"/"+name. Success posts
	 * currencyCode with path, src and name to handler2; failure posts -10000 to the caller's
	 * handler.
	 */
	private void downloadScene(String path, String src , String name,int currencyCode) {
		InputStream is = null;
		createDes("/mnt/sdcard/9man/mcomics/download/temp/");
		File file = new File("/mnt/sdcard/9man/mcomics/download/temp/"
				+ name);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				if (con.getResponseCode() == 200) {
					is = con.getInputStream();
					byte[] buffer = new byte[1024];
					int hasRead = 0;
					while ((hasRead = is.read(buffer)) > 0) {
						fos.write(buffer, 0, hasRead);
					}
					try {
						fos.flush();
						fos.close();
					} catch (Exception e) {
					}
					FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/download/temp/"+name,src+"/"+ name);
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
	 * Called from handler2, so the network work is moved onto a new thread. Its 10003 reply
	 * triggers the next bgface.
	 */
	private void downloadbgpic(String picpath, String src , String name) {
		final String m_picpath= picpath;
		final String m_src=src;
		final String m_name=name;
		new Thread() {
			public void run() {
				downloadScene(m_picpath, m_src, m_name, 10003);
			}
		}.start();
	};



	/**
	 * Fetches list entry num; its URL is the model base plus bg+file, and its local target is
	 * model/bg/file. A null or empty list sends -10000, and num past the end moves to phase two
	 * through 10003.
	 */
	private void downloadBGandStyleSO(int num) {
		final ArrayList<DiyHighSpectacleSoInfo> fatherList=StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/model/"+name); // 得到本地文件scene.so文件list集合
		DiyHighSpectacleSoInfo spectacleSoInfo= new DiyHighSpectacleSoInfo();
		
		if (fatherList !=null && fatherList.size() != 0) {//保证下载scene成功
			if (num < fatherList.size()) {
				spectacleSoInfo= fatherList.get(num);
				final String bgurl= "http://www.store.example:8080/jmcomicv2/comics/moban/model/"+spectacleSoInfo.bg+spectacleSoInfo.file;
				final String bgsrc=  "/mnt/sdcard/9man/mcomics/model/"+spectacleSoInfo.bg;
				final String bgname= spectacleSoInfo.file;
				if (!isInsideDir("/mnt/sdcard/9man/mcomics/model/", bgsrc+"/"+bgname)
						|| !isInsideDir("/mnt/sdcard/9man/mcomics/download/temp/", "/mnt/sdcard/9man/mcomics/download/temp/"+bgname)) {
					handler.sendEmptyMessage(-10000);
					return;
				}
				new Thread(){//其他bg0.so及bgface,style.so下载
					public void run() {
						downloadScene(bgurl, bgsrc, bgname, 2);
					}
				}.start();
			}else{
				handler2.sendEmptyMessage(10003);
			}
		} else {
			handler.sendEmptyMessage(-10000);
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires target to lie
	 * strictly below base. base itself returns false, and so does any IOException. Example:
	 * "model/../x" resolves outside model and fails.
	 */
	private boolean isInsideDir(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Joins every segment except the last, each preceded by "/". A leading "/" yields an empty
	 * first segment, so the result starts with "//". A path with no "/" returns "".
	 */
	public String getFilePath(String path){
		String[] paths= path.split("/");
		String des= "";
		if (paths.length > 0) {
			for (int i = 0; i < paths.length-1; i++) {
				 des= des+"/"+paths[i];
			}
			return des;
		}
		return des;
	}
	
	/**
	 * Returns the text after the last "/". Since split drops trailing empty strings, "a/b/" gives
	 * "b".
	 */
	public String getFileName(String path){
		String[] names= path.split("/");
		String name= "";
		if (names.length > 0) {
			 name= names[names.length- 1];
		}
		return name;
	}
	
	public void createDes(String path) {
		File file = new File(path);
		if (file.exists() == false) {
			file.mkdirs();
		}
	}
}
