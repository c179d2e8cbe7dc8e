/*
 * Runs on its own thread to prepare the recorder's temp/temp directory. It copies the chosen style
 * file, or the whole style directory, there along with modifysoundarray.so, asks createSOso to
 * build the index file, and then rewrites replaceable image paths in the copied JSON files. When
 * createSOso fails, the caller gets -30000 and the paths are left alone. In both cases it then
 * gets 30001 with the scene name.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookAllTempFile extends Thread{
	private String scenename;
	private Handler handler;
	private Context context;
	
	public LookAllTempFile(Handler handler,Context context,String scenename) {
		this.handler=handler;
		this.context=context;
		this.scenename=scenename;
	}
	@Override
	public void run() {
		if (createTempFile()) {
			setNewPath();
		}else{
			handler.sendEmptyMessage(-30000);
		}
		Message msg= new Message();
		msg.obj=scenename;
		msg.what=30001;
		handler.sendMessage(msg);
	}
	
	private boolean createTempFile(){
		// An empty scenename copies every style file. Otherwise only s<scenename>.so is copied and
		// renamed s1.so; for example "3" copies s3.so.
		if ("".equals(scenename)) {
			FileHelper.getIntance().copy("/mnt/sdcard/9man/mcomics/recorder/temp/style/", "/mnt/sdcard/9man/mcomics/recorder/temp/temp/");
		}else{
			FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/"+"s"+scenename+".so", "/mnt/sdcard/9man/mcomics/recorder/temp/temp/"+"s1.so");
		}
		FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so", "/mnt/sdcard/9man/mcomics/recorder/temp/temp/"+"modifysoundarray.so");
		// The index file name comes from the DiyMV XML store, or "" if it is unset.
		String indexsofile=FileStorageXML.readXmlFile(context, "DiyMV", "diy_indexsofile", "");
	return	StartDiyHighActivityUtils.getInstant().createSOso(indexsofile,context,"/mnt/sdcard/9man/mcomics/recorder/temp/temp/",scenename);
	}
	
	/**
	 * For each file except s0.so, entries in "datas" with iscanreplace 1 and a non-empty imagepath
	 * get the path recorder/temp/images1/<scene>/<imagepath>. The whole JSON is then written back,
	 * and a file that does not parse is left unchanged.
	 */
	private void setNewPath(){
		ArrayList<String> mlist= new ArrayList<String>();
		mlist= DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/mcomics/recorder/temp/temp/");
		for (int i = 0; i < mlist.size(); i++) {
			String name= mlist.get(i);
			if (!name.equals("s0.so")) {
				String s=FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/temp/"+name);
				try {
					JSONObject jsb= new JSONObject(s);
					JSONArray jArray = jsb.getJSONArray("datas");
					for (int j = 0; j < jArray.length(); j++) {
						JSONObject object = jArray.getJSONObject(j);
						int iscanreplace=0;
						try {
							iscanreplace=object.getInt("iscanreplace");
						} catch (Exception e) {
							iscanreplace=0;
						}
						if (iscanreplace == 1) {
							String picpath="";
							try {
								picpath=object.getString("imagepath");
							} catch (Exception e) {
								picpath="";
							}
							if (!"".equals(picpath)) {
								if ("".equals(scenename)) {
									String scenetype= getscenename(name);
									// getscenename returns its own "" literal when no scene is
									// found, so this identity test skips just that case.
									if (scenetype != "") {
										String newpath ="recorder/temp/"+"images1/"+scenetype+"/"+picpath;
										object.put("imagepath", newpath);
									}
								}else{
									String newpath ="recorder/temp/"+"images1/"+scenename+"/"+picpath;
									object.put("imagepath", newpath);
								}
							}
						}
					}
					s= jsb.toString();
					FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/temp/"+name, s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Takes the text before the first dot and returns its second character only when that text is
	 * two characters long: "s2.so" gives "2", and "s12.so" gives "".
	 */
	private String getscenename(String name){
		String scenename="";
		String[] names= name.split("\\.");
		if (names.length != 0) {
			String scenes= names[0];
			if (scenes.length() == 2) {
				scenename=String.valueOf( scenes.charAt(1));
			}
		}
		return scenename;
	}
}
