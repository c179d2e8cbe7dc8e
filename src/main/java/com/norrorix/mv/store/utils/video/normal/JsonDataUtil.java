/*
 * Reads and rewrites JSON settings files on external storage, one per numbered slot whose path is
 * the storage root plus a fixed prefix, the slot number and ".so". Slot 0 holds a "datas" array of
 * scenes plus the top-level "hvflag" and "sceneindex" values. Slots 1 and up hold a "videodatas"
 * array of video entries, and reEdit also edits their "datas". Each method does its own read,
 * parse, change and write cycle through FileHelper, so methods share state only through these
 * files and each call sees what earlier writes left there. Parse errors and missing keys are
 * mostly caught and turned into defaults such as 0, false, null or an unchanged list.
 */
package com.norrorix.mv.store.utils.video.normal;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataUtil {

	/**
	 * Shared prefix for every slot file. For example, slot 0 resolves to the storage root followed
	 * by this prefix and "0.so".
	 */
	private final static String finalPath = "/9man/mcomics/recorder/temp/s";
	// 获取是否含有视频 0没有 1获取
	public static int gethvflag() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		// Stays 0 when the file cannot be parsed or has no "hvflag" key, because the JSONException
		// is caught below.
		int hvflag = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			hvflag = jsonObject.getInt("hvflag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hvflag;
	}
	// 更新选择的模板背景图片
	public static ArrayList<ChildSoInfo> updatebg(ArrayList<ChildSoInfo> temList) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			// For scene i, a bgflag of 1 builds a local file URL from "bgimg" and a bgflag of 2
			// builds a remote URL. The entry at the same index of temList is then replaced by a
			// new ChildSoInfo that carries only fullbgface. Any other flag leaves that entry as it
			// was.
			for (int i = 0; i < jsonArray.length(); i++) {
				ChildSoInfo cs = new ChildSoInfo();
			   try {
				   if(jsonArray.getJSONObject(i).getInt("bgflag") ==1){
					   cs.fullbgface = "file:///mnt/sdcard/9man/mcomics/mvcache/bgphoto/" +
					   		jsonArray.getJSONObject(i).getString("bgimg");
					   // Removing and re-adding at i keeps the list's size and order, so positions
					   // still line up with the scene indexes in "datas".
					   temList.remove(i);
					   temList.add(i,cs);
				   }else if(jsonArray.getJSONObject(i).getInt("bgflag") == 2){
					   cs.fullbgface = "http://img.comicstore.example/jmcomicv2/moban/bgimg/" +
					   		jsonArray.getJSONObject(i).getString("bgimg");
					   temList.remove(i);
					   temList.add(i,cs);
				   }
			   }catch(Exception e){}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temList;
	}
		
	public static ArrayList<ChildSoInfo> selectbgphoto(){
		ArrayList<ChildSoInfo> temList = new ArrayList<ChildSoInfo>();
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			// Builds one entry per scene in "datas" order. A scene without "bgface" throws, which
			// ends the loop, and the entries built so far are returned.
			for (int i = 0; i < jsonArray.length(); i++) {
				ChildSoInfo cs = new ChildSoInfo();
				   cs.fullbgface = "http://img.comicstore.example/jmcomicv2/moban/model/" +
					   		jsonArray.getJSONObject(i).getString("bgface"); 
				   temList.add(cs);			   
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temList;
	}
	
	
	public static void deletebg(){
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			for (int i = 0; i < jsonArray.length(); i++) {
			   try {
				    // Every scene gets bgflag 0. In org.json, putting a null value removes the
				    // key, so "bgimg" disappears from each scene.
				    jsonArray.getJSONObject(i).put("bgflag", 0);
				    jsonArray.getJSONObject(i).put("bgimg", null);
			   }catch(Exception e){}
			}
			// The file is rewritten only if the whole document parsed and "datas" was found.
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	//根据传入的bguri修改配置文件
	public static void addbgphoto(int num,int flag,String bguri){
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			// num is a zero-based index into "datas". An index out of range throws JSONException,
			// which is caught, so the file is left unwritten.
			jsonArray.getJSONObject(num).put("bgflag", flag);
			jsonArray.getJSONObject(num).put("bgimg", bguri);
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//将前 position - 1 个场景移到末尾
	public static void copyPip(int position,int max) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			JSONArray copyArray = new JSONArray();
		// Rotates the scenes so that the first position - 1 of them move to the end. For example,
		// [A,B,C,D] with position 3 saves [A,B], shrinks to [C,D] and ends as [C,D,A,B]. A
		// position of 1 or less changes nothing.
		for(int i = 0;i < position - 1;i++){
				copyArray.put(i, jsonArray.get(i));
			}
			
			for(int i = 0; i <position - 1;i++){
				// Always removes index 0, because each in-place removal shifts the remaining
				// scenes one place left.
				delJsonArray(0, jsonArray);
			}			
			// max1 stays at the shortened length while max2 moves forward with each put, so the
			// loop runs exactly copyArray.length() times.
			int max1 = jsonArray.length();
			int max2 = jsonArray.length();
			for(int i = 0;max2 < max1 + copyArray.length();i++,max2++){
				jsonArray.put(max2,copyArray.get(i));
			}
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	
	public static void updateSceneIndex(int index,int max) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// Stores the larger of the two values. For example, index 2 with max 5 stores 5, and
			// index 7 with max 5 stores 7.
			if(max <= index){
				jsonObject.put("sceneindex", index);
			}else{
				jsonObject.put("sceneindex", max);
			}
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	
	
	public static int selectPIPWhere(int max) {
		// Scans slots 1 through max and returns the first one whose first video entry has
		// videotype 1. Slots that fail to read or parse are skipped, and 0 means none matched.
		for (int i = 1; i <= max; i++) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + i + ".so");
			String result = FileHelper.getIntance().readFile(file);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("videodatas");
				  if (jsonArray.getJSONObject(0).getInt("videotype") == 1){
					 return i;
				 }
			} catch (Exception e) {
			}
		}
		
		return 0;
	}
	//查看当前模板的编辑位置
	public static int selectIndex(){
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			// Any failure, including a missing "sceneindex", falls through to return 0.
			JSONObject jsonObject = new JSONObject(result);
			int index = jsonObject.getInt("sceneindex");
			return index;	
		} catch (Exception e) {

		}		
		return 0;	
	}
	// 在第 max 个场景之后插入第 v 个场景的副本
	public static boolean copyJson(int max,int v){
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			JSONArray add = new JSONArray();
			// i counts from 1. Scenes up to max keep their indexes, the copy of scene v
			// (zero-based) goes at index max, and later scenes shift up by one. For example,
			// [A,B,C] with max 2 and v 0 gives [A,B,A,C]. If max is larger than the scene count,
			// no copy is inserted.
			for(int i = 1; i <=jsonArray.length();i++){
				if(i < max){
					add.put(i - 1,jsonArray.get(i-1));
				}
				if(i == max){
					add.put(i-1,jsonArray.get(i-1));
					add.put(i,jsonArray.get(v));
				}
				if(i > max){
					add.put(i,jsonArray.get(i-1));
				}			
			}
			// Replaces "datas" with the rebuilt array. The method returns true only when the write
			// is reached without an exception.
			jsonObject.put("datas", add);
			FileHelper.getIntance().write(jsonObject.toString(), file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	//删除指定的json
	public static boolean deleteJson(int position){
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			//获取单个场景信息
			JSONObject jsonObject = new JSONObject(result);
			//获取场景集合中所有存放的场景
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			JSONArray add = new JSONArray();
			// Scenes before position keep their indexes, and from position on each index takes the
			// following scene, so the last one drops off. For example, [A,B,C,D] with position 1
			// becomes [A,C,D]. A position at or past the end leaves the list unchanged.
			for(int i=0;i<jsonArray.length();i++){
				if(i < position){
					add.put(i, jsonArray.get(i));
				}
				if(i >= position && i + 1 < jsonArray.length()){
					add.put(i, jsonArray.get(i+1));
				}
			}
			jsonObject.put("datas", add);
			FileHelper.getIntance().write(jsonObject.toString(), file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;	
	}
	
	
	
	
	
	//获取每个场景的时长
	public static double[] getBGtime() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		double[] size = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The array is sized to the scene count, and each slot is filled from that scene's
			// "times". A scene without "times", or a parse failure, makes the method return null.
			size = new double[jsonObject.getJSONArray("datas").length()];
			if (jsonObject.getJSONArray("datas") != null) {
				for(int i=0;i<jsonObject.getJSONArray("datas").length();i++){
					size[i] = jsonObject.getJSONArray("datas").getJSONObject(i).getDouble("times");
				}				
			}
			return size;
		} catch (Exception e) {
			size = null;
		}
		return size;
	}
	
	
	//获取场景数量
	public static int getBGSize() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		// Returns 0 when the file cannot be parsed or has no "datas". Otherwise it logs and
		// returns the scene count.
		int size = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getJSONArray("datas") != null) {
				Log.i("输出信息", jsonObject.getJSONArray("datas").length() + "");
				size = jsonObject.getJSONArray("datas").length();
			}
			return size;
		} catch (Exception e) {
		}
		return size;
	}
	
	//获取每个场景的预览图
		public static ArrayList<ChildSoInfo> getBGImg() {
			// Builds one preview URL per scene from "bgface". Unlike selectbgphoto, any failure
			// returns null instead of a partial list.
			ArrayList<ChildSoInfo> bgList = new ArrayList<ChildSoInfo>();
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + 0 + ".so");
			String result = FileHelper.getIntance().readFile(file);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getJSONArray("datas") != null) {
					JSONArray ja = jsonObject.getJSONArray("datas");
					for(int i=0;i<ja.length();i++){
						 ChildSoInfo info = new ChildSoInfo();
						JSONObject jo = ja.getJSONObject(i);					
						info.fullbgface = "http://www.comicstore.example:8080/jmcomicv2/comics/moban/model/"+jo.getString("bgface");
						bgList.add(info);
					}					
				}
				return bgList;
			} catch (Exception e) {
				bgList = null;
			}
			return bgList;
		}
	@SuppressWarnings("unchecked")
	// 从JSONArray中删除数据
	public static void delJsonArray(int index, JSONArray allArray)
			throws NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		if (index < 0) {
			return;
		}
		// Removes an element in place by reaching, through reflection, into JSONArray's private
		// "values" list, which shifts later elements left. A negative or too-large index does
		// nothing, and reflection exceptions propagate to the caller.
		Field valuesField = JSONArray.class.getDeclaredField("values"); // 获得values这个属性
		valuesField.setAccessible(true); // 因为是私有属性,所以要设置可操作的标志
		List<Object> allValues = (List<Object>) valuesField.get(allArray); // 获得相应的值
		if (index < allValues.size())
			allValues.remove(index); // 删除相应的值
		return;
	}

	// 查看传入组件的位置 从而计算出应该编辑的机器
	public static int reEdit(String message,int maxValue){
		// message is a comma-separated list of image paths, which are handed out in order.
		String[] ve = message.split(",");
		int fg = 0;
		int mcount = 0;
		boolean temp = false;
		// Walks slots 1 through maxValue. Each scene with iscanreplace 1 gets the next path,
		// wrapping to the first path once all are used. mcount records the slot where the list
		// first ran out. For example, "a,b,c" across two slots with two replaceable scenes each
		// gives slot 1 a and b, slot 2 c and then a, and returns 2.
		for(int s=1; s<=maxValue;s++){
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + s + ".so");
			String result = FileHelper.getIntance().readFile(file);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject
						.getJSONArray("datas");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					if(jo.getInt("iscanreplace") == 1){
						jo.put("imagepath",ve[fg]);
						fg++;
					}
					// This check runs after every scene, so a wrap that happens on the last path
					// sets mcount during the same iteration.
					if(fg == ve.length){
						fg = 0;
						temp = true;
					}
					// temp stays true from then on, and the mcount == 0 guard keeps the first slot
					// where the wrap happened. The method returns 0 if the paths were never all
					// used.
					if(temp && mcount == 0){
						mcount = s;
					}
				}
				// Each slot is written right after its scenes are updated, so a failing slot is
				// skipped without undoing earlier slots.
				FileHelper.getIntance().write(jsonObject.toString(), file);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		return mcount;
	}
	
	public static void delJson(int message) {
		File file = null;
		// Messages 0 and 1 both use the slot 1 file, and any other value picks the slot with that
		// number.
		if (message == 0 || message == 1) {
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + 1 + ".so");
		} else {
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + message + ".so");
		}
		String result = FileHelper.getIntance().readFile(file);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("videodatas");
			// Message 0 looks for videotype 0 and message 1 looks for videotype 2. Entry 0 is
			// tested first, then 1, then 2, and the first match is removed in place. If an entry
			// that must be tested is missing, the exception skips the write.
			if (message == 0 || message == 1) {
				if (message == 0 && jsonArray.getJSONObject(0).getInt("videotype") == 0) {
					JsonDataUtil.delJsonArray(0, jsonArray);
				}else if(message == 1 && jsonArray.getJSONObject(0).getInt("videotype") == 2){
					JsonDataUtil.delJsonArray(0, jsonArray);
				}else if(message == 0 && jsonArray.getJSONObject(1).getInt("videotype") == 0){
					JsonDataUtil.delJsonArray(1, jsonArray);
				}else if(message == 1 && jsonArray.getJSONObject(1).getInt("videotype") == 2){
					JsonDataUtil.delJsonArray(1, jsonArray);
				}else if(message == 0 && jsonArray.getJSONObject(1).getInt("videotype") == 0){
					JsonDataUtil.delJsonArray(1, jsonArray);
				}else if(message == 1 && jsonArray.getJSONObject(1).getInt("videotype") == 2){
					JsonDataUtil.delJsonArray(2, jsonArray);
				}else if(message == 0 && jsonArray.getJSONObject(2).getInt("videotype") == 0){
					JsonDataUtil.delJsonArray(2, jsonArray);
				}else if(message == 1 && jsonArray.getJSONObject(2).getInt("videotype") == 2){
					JsonDataUtil.delJsonArray(2, jsonArray);
				}
			} else{
				// For other slots, the first video's filename is cleared and the entry itself is
				// kept.
				jsonArray.getJSONObject(0).put("filename", "");
			}
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 修改第一个场景中第一个视频的文件名
	public static void addJson(Context context, String message, int count) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 1 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = null;
			try {
				jsonArray = jsonObject.getJSONArray("videodatas");
			} catch (Exception e) {
			}
			// When "videodatas" is missing, the empty array makes getJSONObject(0) throw, so
			// nothing is written.
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			// The object returned is the array's own element. Putting it back at index 0 stores
			// the same object, with the filename already changed.
			JSONObject jsonObjectItem = jsonArray.getJSONObject(0);
			jsonObjectItem.put("filename", message);
			jsonArray.put(0, jsonObjectItem);
			jsonObject.put("videodatas", jsonArray);
			FileHelper.getIntance().write(jsonObject.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addJson(Context context, String message, int maxValue,int templateIndex) {
		File file = null;
				
		// Uses the same slot mapping as delJson: template 0 and 1 share slot 1.
		if (templateIndex == 0 || templateIndex == 1) {
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + 1 + ".so");
		} else {
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + templateIndex + ".so");
		}
		
		String result = FileHelper.getIntance().readFile(file);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			JSONArray jsonArray = null;
			try {
				jsonArray = jsonObject.getJSONArray("videodatas");
			} catch (Exception e) {
			}
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			
			JSONObject jsonObjectItem = null;
			try {
				// Template 0 sets the filename on entry 1 or, failing that, entry 2 when its
				// videotype is 0. Template 1 does the same for videotype 2. A match leaves
				// jsonObjectItem set, so no new entry is added.
				if(templateIndex == 0 || templateIndex ==1){
					if(templateIndex == 0){
						if(jsonArray.getJSONObject(1).getInt("videotype") == 0){
							jsonObjectItem = jsonArray.getJSONObject(1);
							jsonObjectItem.put("filename", message);
							jsonArray.put(1,jsonObjectItem);
						}else if(jsonArray.getJSONObject(2).getInt("videotype") == 0){
							jsonObjectItem = jsonArray.getJSONObject(2);
							jsonObjectItem.put("filename", message);
							jsonArray.put(2,jsonObjectItem);
						}
					}
					if(templateIndex ==1){
						if(jsonArray.getJSONObject(1).getInt("videotype") ==2){
							jsonObjectItem = jsonArray.getJSONObject(1);
							jsonObjectItem.put("filename", message);
							jsonArray.put(1,jsonObjectItem);
						}else if(jsonArray.getJSONObject(2).getInt("videotype") ==2){
							jsonObjectItem = jsonArray.getJSONObject(2);
							jsonObjectItem.put("filename", message);
							jsonArray.put(2,jsonObjectItem);
						}						
					}
					jsonObject.put("videodatas",jsonArray);	
				}										
				// With a single entry, index 4 does not exist and the lookup throws.
				// jsonObjectItem then becomes null and a new entry is built. Any throw from the
				// lookups above has the same effect.
				if (jsonArray.length() == 1) {
					jsonObjectItem = jsonArray.getJSONObject(4);
				} 
			} catch (Exception e) {
				jsonObjectItem = null;
			}
			// The new entry has a fixed layout: position 789,350, size 444 by 444, and videotype 0
			// for template 0 or 2 otherwise. For slots 2 and up no existing entry is searched, so
			// a new one is always added.
			if (jsonObjectItem == null) {
				jsonObjectItem = new JSONObject();
				jsonObjectItem.put("type", 20);
				jsonObjectItem.put("imagetext", 0);
				if(templateIndex == 0){
					jsonObjectItem.put("videotype", 0);
				}else{					
					jsonObjectItem.put("videotype", 2);			
				}
				jsonObjectItem.put("filename",message);
				jsonObjectItem.put("iscanreplace", 0);
				jsonObjectItem.put("x", 789);
				jsonObjectItem.put("y", 350);
				jsonObjectItem.put("index", 30);
				jsonObjectItem.put("actime", 1.0d);
				jsonObjectItem.put("dytime", -1.0);
				jsonObjectItem.put("x2", 789);
				jsonObjectItem.put("y2", 350);
				jsonObjectItem.put("width", 444);
				jsonObjectItem.put("height", 444);
				jsonObjectItem.put("visible", 1);
				jsonObjectItem.put("ac", "");
				// Each branch puts the new entry at the current end. Putting at index 1 on a
				// one-entry array, or index 2 on a two-entry array, is the same as appending.
				if (templateIndex == 0 && jsonArray.length() == 1) {
					jsonArray.put(1, jsonObjectItem);
				}else if(templateIndex == 0 && jsonArray.length() == 2){
					jsonArray.put(2, jsonObjectItem);				
				} else if(templateIndex == 1 && jsonArray.length() == 1){
					jsonArray.put(1, jsonObjectItem);
				}else if(templateIndex == 1 && jsonArray.length() == 2){
					jsonArray.put(2, jsonObjectItem);
				} else {
					jsonArray.put(jsonObjectItem);
				}
				jsonObject.put("videodatas", jsonArray);
			}

			FileHelper.getIntance().write(jsonObject.toString(), file);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean selectPIPSize(Context context,int temp,int mcount) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + mcount + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("videodatas");
			// Returns true if any video in slot mcount has videotype 1. A missing file or key
			// gives false.
			for(int i=0;i<jsonArray.length();i++){
				 if (jsonArray.getJSONObject(i).getInt("videotype") == 1){
					 return true;
				 }
			}	
		} catch (Exception e) {

		}
		return false;
	}
	
	public static int selectPIPSize(int mcount) {
		int size = 0;
		// For each slot fv from 1 to mcount, only the video at index fv of that slot is tested, so
		// the index matches the slot number. For example, mcount 2 checks slot 1's entry 1 and
		// slot 2's entry 2. Any failure returns 0 at once.
		for(int fv = 1;fv<=mcount;fv++){
			File file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + fv + ".so");
			String result = FileHelper.getIntance().readFile(file);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("videodatas");
					 if (jsonArray.getJSONObject(fv).getInt("videotype") == 1){
						 size++;
					 }
			} catch (Exception e) {
				size = 0;
				return size;
			}
		}
	
		return size;
	}


	public static double[] selectJson(Context context,int temp,int mcount) {
		File file = null;
		// Reads slot mcount when temp equals mcount and is nonzero, and slot mcount + 1 otherwise.
		if(temp == mcount && temp != 0){
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + mcount + ".so");
		}else{
			file = new File(Environment.getExternalStorageDirectory()
					+ finalPath + (mcount + 1) + ".so");
		}
		String result = FileHelper.getIntance().readFile(file);		
		try {		
			JSONObject jsonObject = new JSONObject(result);		
			JSONArray jsonArray = jsonObject.getJSONArray("videodatas");
			
		    // If any of the first temp videos has videotype 1, the scene durations from getBGtime
		    // are returned. Otherwise the result is a zero-filled array of length temp. An empty
		    // array, or temp beyond its length, ends in null.
		    if(jsonArray.length() != 0){
				double[] time = new double[temp];
				for(int i=0;i<temp;i++){
					 if (jsonArray.getJSONObject(i).getInt("videotype") == 1){
						 return getBGtime();
					 }
				}
				return time;
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	public static ArrayList<ChildSoInfo> selectIndex(Context context,ArrayList<ChildSoInfo> cList) {
		ArrayList<ChildSoInfo> csList= new  ArrayList<ChildSoInfo>();
		File file = null;
		file = new File(Environment.getExternalStorageDirectory()
				+ finalPath + 0 + ".so");
		String result = FileHelper.getIntance().readFile(file);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Copies the first sceneindex items of cList. A missing "sceneindex" throws, which
			// gives an empty list. If cList is shorter, the exception returns the part filled so
			// far.
			if (jsonObject.get("sceneindex") != null) {
				for(int i=0;i<jsonObject.getInt("sceneindex");i++){
					csList.add(cList.get(i));
			    }
				return csList;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csList;
	}	
}
