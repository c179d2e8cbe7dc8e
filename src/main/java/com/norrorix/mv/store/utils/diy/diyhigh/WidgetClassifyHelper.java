/*
 * Builds widget category lists and widget lists from JSON text, and reads and edits JSON index
 * files on the SD card. Callers use one lazily created shared instance; its methods keep no state
 * between calls, and the parsing methods append to lists supplied by the caller and return them.
 * Category parsing always adds a fixed first entry (type 0, maintype 3), and locialCartoomData
 * returns a built-in list of ten categories. Widget parsing derives image and zip URLs from a base
 * URL and the maintype. The local helpers scan folders under a fixed SD-card root, read a file's
 * "datas" array, and rewrite that file without the entries whose mypath matches a name.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import com.norrorix.mv.store.bean.diyhigh.WidgetClassifyInfo;
import com.norrorix.mv.store.bean.diyhigh.WidgetInfo;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyHelper {

	/**
	 * Shared instance, created on the first getInstent call and reused afterwards.
	 */
	public static WidgetClassifyHelper instent;
	
	public static WidgetClassifyHelper getInstent(){
		if(instent==null){
			instent = new WidgetClassifyHelper();
		}
		return instent;
		
	}
	
	/**
	 * Appends to the caller's list: the fixed entry first, then one entry per element of "data".
	 * On a parse error, entries already added stay, so a bad third element leaves the fixed entry
	 * plus the first two. The fixed entry is added on every call, so two calls with the same list
	 * hold it twice.
	 */
	public ArrayList<WidgetClassifyInfo> analysisWidgetClassifyJson( String message ,ArrayList<WidgetClassifyInfo> mdata ){
		JSONObject jb;
		WidgetClassifyInfo mInfo0 = new WidgetClassifyInfo();
		mInfo0.miantype = 3;
		mInfo0.type = 0;
		mInfo0.name = "收藏";
		mdata.add(mInfo0);

		try {
			jb = new JSONObject(message);
			JSONArray mArray = jb.getJSONArray("data");

			for (int i = 0; i < mArray.length(); i++) {
				jb = mArray.getJSONObject(i);
				WidgetClassifyInfo mInfo = new WidgetClassifyInfo();
				mInfo.miantype = jb.getInt("maintype");
				mInfo.type = jb.getInt("type");
				mInfo.name = jb.getString("name");

				mdata.add(mInfo);
			}
			return mdata;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mdata;
	}
	
	
	/**
	 * The type values skip 5 to 7, jumping from 4 to 8, and every entry uses maintype 3.
	 */
	public ArrayList<WidgetClassifyInfo> locialCartoomData(){
		ArrayList<WidgetClassifyInfo> datas = new ArrayList<WidgetClassifyInfo>();
		
		WidgetClassifyInfo info = new WidgetClassifyInfo();
		info.miantype =3;
		info.name = "收藏";
		info.type = 0;
		datas.add(info);
		
		WidgetClassifyInfo info1 = new WidgetClassifyInfo();
		info1.miantype =3;
		info1.name = "节日";
		info1.type = 1;
		datas.add(info1);
		
		WidgetClassifyInfo info2 = new WidgetClassifyInfo();
		info2.name = "爱情";
		info2.type = 2;
		info2.miantype =3;
		datas.add(info2);
		
		WidgetClassifyInfo info3 = new WidgetClassifyInfo();
		info3.name = "卡通";
		info3.type = 3;
		info3.miantype =3;
		datas.add(info3);
		
		WidgetClassifyInfo info4 = new WidgetClassifyInfo();
		info4.name = "搞笑";
		info4.type = 4;
		info4.miantype =3;
		datas.add(info4);
		
		WidgetClassifyInfo info7 = new WidgetClassifyInfo();
		info7.name = "装饰";
		info7.type = 8;
		info7.miantype =3;
		datas.add(info7);
		
		WidgetClassifyInfo info8 = new WidgetClassifyInfo();
		info8.name = "心情";
		info8.type = 9;
		info8.miantype =3;
		datas.add(info8);
		
		WidgetClassifyInfo info9 = new WidgetClassifyInfo();
		info9.name = "创意";
		info9.type = 10;
		info9.miantype =3;
		datas.add(info9);
		
		WidgetClassifyInfo info10 = new WidgetClassifyInfo();
		info10.name = "表情";
		info10.type = 11;
		info10.miantype =3;
		datas.add(info10);
		
		WidgetClassifyInfo info11 = new WidgetClassifyInfo();
		info11.name = "生日";
		info11.type = 12;
		info11.miantype =3;
		datas.add(info11);
		return datas;
	}
	
	/**
	 * Every key from id to path is required; a missing one throws, which ends the loop but keeps
	 * the widgets already added. Only preurl has a fallback base URL.
	 */
	public ArrayList<WidgetInfo> analysisWidgetJson( String json,int maintype ,ArrayList<WidgetInfo> list){
		JSONObject jb;
		try {
			jb = new JSONObject(json);
			JSONArray mArray = jb.getJSONArray("data");
			
			for (int i = 0; i < mArray.length(); i++) {
				jb = mArray.getJSONObject(i);
				WidgetInfo info  = new WidgetInfo();

				info.id = jb.getInt("id");
				info.offsetx  = jb.getInt("offsetx");
				info.offsety  = jb.getInt("offsety");
				info.price  = jb.getInt("price");
				info.stype  = jb.getInt("stype");
				info.textheight  = jb.getInt("textheight");
				info.textwidth  = jb.getInt("textwidth");
				info.type  = jb.getInt("type");
				info.addtime  = jb.getString("addtime");
				info.faceimage  = jb.getString("faceimage");
				info.path  = jb.getString("path");
				try {
					info.preurl  = jb.getString("preurl");
				} catch (Exception e) {
					info.preurl  = "http://cdn.example:8080/jmcomicv2/comics/moban/";
				}
				
				// For example, with preurl "P/", faceimage "a.png" and path "b.zip": maintype 3
				// gives imgpath "P/unit/mlabel/a.png" and zippath "P/b.zip"; maintype 1 or 2 gives
				// imgpath "P/b.zip"; maintype 4 gives "P/unit/elabel/a.png"; any other maintype
				// leaves imgpath unset.
				if(maintype == 3){
			    	info.imgpath  = info.preurl+"unit/mlabel/"+info.faceimage;
			    	info.zippath = info.preurl+info.path;
			    }
				else if(maintype==2||maintype == 1){
					info.imgpath  = info.preurl+info.path;
				}
			    else if(maintype==4){
			    	info.imgpath  = info.preurl+"unit/elabel/"+info.faceimage;
			    }

				
				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
	
	/**
	 * Keeps, in the order getlocialDir returns them, only the folder names under mlabel whose
	 * "data.so" passes isLocial.
	 */
	public ArrayList<String> getLocialCartoon(){
		ArrayList<String> list = new ArrayList<String>();
		String path = "/mnt/sdcard/9man/mcomics/unit/mlabel/";
		ArrayList<String> foldername = new ArrayList<String>();
		foldername = DiyHelper.getIntance().getlocialDir(path);
		
		for (int i = 0; i < foldername.size(); i++) {
			if(StartDiyHighActivityUtils.getInstant().isLocial(path+foldername.get(i)+"/data.so")){
				list.add(foldername.get(i));
			}
		}
		return list;
	}
	
	/**
	 * Returns each element of the file's "datas" array as a string. If parsing fails partway, the
	 * elements read before the failure are kept.
	 */
	public ArrayList<String> getLocialWidget(String path){
	
		ArrayList<String> list = new ArrayList<String>();
		String so = FileStorageSD.readSDcardFile(path);
		if(so!=""){
			try {
				JSONObject jb = new JSONObject(so);
				JSONArray mArray = jb.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++) {
					list.add(mArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
		
	}
	
	/**
	 * Returns "" when the message does not parse or has no "mypath"; the exception is dropped.
	 */
	public String getLocialPath(String message){
		String  path = "";
		JSONObject jb;
		try {
			jb = new JSONObject(message);
			path = jb.getString("mypath");
		} catch (JSONException e) {
			
		}
		return path;
	}
	
	/**
	 * Removes every entry whose mypath equals name, including duplicates, then saves the rewritten
	 * JSON back to the same path. Returns false only on a JSON failure, in which case the file is
	 * left unwritten.
	 */
	public boolean delWidget(String path,String name){
		String so = FileStorageSD.readSDcardFile(path);
		if(so!=""){
			try {
				JSONObject jb = new JSONObject(so);
				JSONArray mArray = jb.getJSONArray("datas");
				JSONArray newArray = new JSONArray();
				System.out.println("mArray.length = "+mArray.length());
				int j = 0;
				// keep every entry whose mypath differs from the one to delete
				for (int i = 0; i < mArray.length(); i++) {
					// Each element is read as a string and then parsed, so elements stored either
					// as objects or as JSON text both work; after the rewrite, all entries are
					// saved as objects.
					JSONObject item = new JSONObject(mArray.getString(i));
					String mypath = item.getString("mypath");
					if(!mypath.equals(name)){
						newArray.put(j, item);
						j++;
					}
				}
				jb.put("datas", newArray);
				System.out.println("newArray.length = "+jb.getJSONArray("datas").length());                                                
				so = jb.toString();
				FileStorageSD.saveFileString(path, so);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Creates the elabel folder if it is absent; when listFiles returns null, the list comes back
	 * empty.
	 */
	public ArrayList<String> getLocialPlist(){
		ArrayList<String> list = new ArrayList<String>();
		String path = "/mnt/sdcard/9man/mcomics/unit/elabel/";
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		File []filelist = f.listFiles();
		if(filelist == null){
			return list;
		}
		for (int i = 0; i < filelist.length; i++) { 
			if(filelist[i].isFile()){
				// Subfolders are skipped. A file is listed only when getFileName with "\\." yields
				// "so", and it is added as the getFilePath result of its absolute path.
				String houzhui = StartDiyHighActivityUtils.getInstant().getFileName(filelist[i].getName(), "\\.");
				if(houzhui.equals("so")){
					String pic = StartDiyHighActivityUtils.getInstant().getFilePath(filelist[i].getAbsolutePath(), "\\.");
					list.add(pic);
				}
			}
		}
		
		return list;
	}
	
	
	
}
