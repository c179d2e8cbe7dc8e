/*
 * Edits JSON files through FileHelper, where each file holds a "datas" array of entries plus
 * header fields. Entries marked replaceable get their image paths swapped for the comma-separated
 * paths saved under "recorderImages". Entries marked as text take successive ChildSoInfo texts,
 * which are also written to SightDao. Both methods take a running count and return the next one,
 * so callers can keep numbering across several files. Every change is written back by rewriting
 * the whole file.
 */
package com.norrorix.mv.store.utils.diy;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextEditHelper {
	public Context context;

	public TextEditHelper(Context context) {
		this.context = context;
	}

	public static TextEditHelper intance = null;

	/**
	 * Only the Context from the first call is kept, and later arguments are ignored. The toast
	 * paths cast it to Activity.
	 */
	public static TextEditHelper getIntance(Context context) {
		if (intance == null) {
			intance = new TextEditHelper(context);
		}
		return intance;
	}

	/**
	 * Copies entry i of the "datas" array in s0.so into slot count-1. For example, i=2 and count=5
	 * puts a copy of entry 2 at index 4; org.json pads with nulls if the array is shorter.
	 */
	public void updateFatherSo(int i, int count, String mPrePath) {
		File fatherFile = new File(mPrePath + "s0.so");
		String result = FileHelper.getIntance(context).readFile(fatherFile);
		// A null or empty read leaves the file untouched.
		if (result != null && result.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				JSONObject object = jsonArray.getJSONObject(i);
				jsonArray.put((count - 1), object);
				FileHelper.getIntance(context).write(jsonObject.toString(),
						fatherFile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * From index k on, gives every unmarked replaceable entry whose original path equals imagepath
	 * the same replacement, and marks it in arrs so the caller's loop skips it.
	 */
	public void chuliSecond(JSONArray jsonArray, int k, String imagepath,
			String replaceImagepath, Integer[] arrs) {
		for (int i = k; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				int iscanreplace = obj.getInt("iscanreplace");
				if (iscanreplace == 1 && arrs[i] == null) {
					String imagepaths = obj.getString("imagepath");
					if (imagepaths.equals(imagepath)) {
						obj.put("imagepath", replaceImagepath);
						jsonArray.put(i, obj);
						arrs[i] = 1;
					}
				}
			} catch (JSONException e) {
				Util.toastMessage((Activity) context, e.toString());
			}
		}
	}

	/**
	 * 用setting中recorderImages里的路径轮流替换文件中可替换的图片，
	 * 原路径相同的图片替换为同一张
	 * 
	 * @param file
	 * @param cancount
	 * @return 替换后的计数
	 */
	public int updateChildRecorderImagePath(File file, int cancount) {
		String prres = DiyData.getIntance().getStringData(context,
				"recorderImages", "");
		String[] prrs = prres.split(",");
		// An empty setting splits into one empty string, so it is the prres length test that
		// catches it.
		if (prrs == null | prrs.length == 0 || prres.length() == 0) {
			return 0;
		}
		String result = FileHelper.getIntance(context).readFile(file);
		if (result == null) {
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			Integer[] arrs = new Integer[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				int iscanreplace = obj.getInt("iscanreplace");
				if (iscanreplace == 1 && arrs[i] == null) {
					String imagepath = obj.getString("imagepath");
					// Paths are used in turn. With paths p0,p1 and entries A,B,A at cancount 0,
					// both A entries get p0 and B gets p1, and the method returns 2.
					obj.put("imagepath", prrs[cancount % prrs.length]);
					arrs[i] = 1;
					chuliSecond(jsonArray, i + 1, imagepath,
							prrs[cancount % prrs.length], arrs);
					cancount++;
				}
			}
			FileHelper.getIntance(context).write(jsonObject.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSON error the file is not written, but the count reached so far is still returned.
		return cancount;
	}

	/**
	 * 用list中的文字替换文件中的文字，并写入数据库
	 * 
	 * @param file
	 * @param list
	 * @param textcount
	 * @return 替换后的计数
	 */
	public int updateChildText(File file, ArrayList<ChildSoInfo> list,
			int textcount) {
		// The list must hold an item for every text entry from textcount on. Otherwise list.get
		// throws, which the JSONException catch does not cover.
		String result = FileHelper.getIntance(context).readFile(file);
		if (result == null) {
			return 0;
		}
		int number = textcount;
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				int imagetext = object.getInt("imagetext");
				if (imagetext == 1) {
					ChildSoInfo info = list.get(number);
					object.put("text", info.childtext);
					SightDao.getInstan(context)
							.updateChildTextBySceneNameAndChildName(
									info.scenename, info.childname,
									info.childtext);
					number++;
				}
			}
			FileHelper.getIntance(context).write(jsonObject.toString(), file);
		} catch (JSONException e) {

		}
		// The index of the next unused list item. For example, textcount 3 with two text entries
		// returns 5.
		return number;
	}

	/**
	 * 更新父节点so的图片数、场景索引和最后索引
	 * @param file
	 * @param imagenums
	 * @param sceneindex
	 * @param lastindex
	 */
	public void updateFatherSo(File file, int imagenums, int sceneindex, int lastindex) {
		// Overwrites the three header counters. A null read skips the update.
		String result = FileHelper.getIntance(context).readFile(file);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.put("imagenums", imagenums);
				jsonObject.put("sceneindex", sceneindex);
				jsonObject.put("lastindex", lastindex);
				FileHelper.getIntance(context).write(jsonObject.toString(),
						file);
			} catch (JSONException e) {
				Util.toastMessage((Activity) context, e.toString());
			}
		}
	}
}
