/*
 * Handles a click by loading a saved element description from a ".so" file under a fixed SD-card
 * folder chosen by name, and passes a reshaped copy of it to the Cocos2d-x side. onClick reads the
 * file and getJson parses it into a DiyHighStyleInfo, giving each field its own default. onClick
 * then builds a new JSON object from some of those fields plus fixed values. It writes that object
 * into Cocos2dxLocalStorage and calls Cocos2dxHelper.callCocos. When parsing fails, a toast is
 * shown instead and nothing is stored.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class PlistAddListener implements View.OnClickListener{

	private Activity activity;
	String name;
	Map<String, Object> map;
	public PlistAddListener(String name,Map<String, Object> map,Activity activity) {
		this.name = name;
		this.map = map;
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		// The file name is the constructor's name plus ".so"; for example, name "star" reads
		// ".../unit/elabel/star.so".
		String json = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/elabel/"+name+".so");
		DiyHighStyleInfo cartoonPlayInfo = new DiyHighStyleInfo();
		cartoonPlayInfo = getJson(json);
		// getJson returns null only when the whole text does not parse as a JSON object; a parsed
		// object with missing keys still yields an info filled with defaults.
		if (cartoonPlayInfo == null) {
			Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG).show();
		}else {
			// version, scale, visible, myadd and myvisible are fixed (2, 0.5, 1, 1, 1) whatever
			// the file holds; the other keys are copied from the parsed info. A JSONException here
			// is only logged, so a partly filled object is still stored.
			JSONObject object = new JSONObject();
			try {
				object.put("version", 2);
				object.put("type", cartoonPlayInfo.type);   
				object.put("mypath", cartoonPlayInfo.mypath);
				object.put("totalimages", cartoonPlayInfo.totalimages);
				object.put("imagepath", cartoonPlayInfo.imagepath);
				object.put("scale", 0.5);
				object.put("height", cartoonPlayInfo.height);
				object.put("width", cartoonPlayInfo.width);
				object.put("x", cartoonPlayInfo.x);
				object.put("y", cartoonPlayInfo.y);
				object.put("x2", cartoonPlayInfo.x2);
				object.put("y2", cartoonPlayInfo.y2);
				object.put("visible", 1);
				object.put("imagetext", cartoonPlayInfo.imagetext);
				object.put("dytime", cartoonPlayInfo.dytime);
				object.put("actime", cartoonPlayInfo.actime);
				object.put("ac", cartoonPlayInfo.ac);
				object.put("myadd", 1);
				object.put("myvisible", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String chlidLabel = object.toString();
			// Storage is initialised before either setItem call, and both keys are written before
			// callCocos runs: "what" tags the payload as "widget" and "chlidLabel" carries the
			// JSON text.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "widget");
			Cocos2dxLocalStorage.setItem("chlidLabel",  chlidLabel);
			Cocos2dxHelper.callCocos();
		}
	}

	/**
	 * Each field is read in its own try, so a missing or mistyped key falls back to its default
	 * ("" for strings, 0 for most ints, -1 for index and myvisible) without losing the other
	 * fields. getString also turns non-string values into text, so "x": 120 gives x = "120".
	 */
	private DiyHighStyleInfo getJson(String json) {
		DiyHighStyleInfo diyHighStyleInfo = null;
		try {
			JSONObject obj = new JSONObject(json);
			diyHighStyleInfo = new DiyHighStyleInfo();
			try {
				diyHighStyleInfo.ac = obj.getString("ac");
			} catch (Exception e) {
				diyHighStyleInfo.ac = "";
			}
			try {
				diyHighStyleInfo.bcolor = obj.getString("bcolor");
			} catch (Exception e) {
				diyHighStyleInfo.bcolor = "";
			}
			try {
				diyHighStyleInfo.direction = obj.getString("direction");
			} catch (Exception e) {
				diyHighStyleInfo.direction = "";
			}
			try {
				diyHighStyleInfo.gcolor = obj.getString("gcolor");
			} catch (Exception e) {
				diyHighStyleInfo.gcolor = "";
			}
			try {
				diyHighStyleInfo.imagepath = obj.getString("imagepath");
			} catch (Exception e) {
				diyHighStyleInfo.imagepath = "";
			}
			try {
				diyHighStyleInfo.imagetext = obj.getString("imagetext");
			} catch (Exception e) {
				diyHighStyleInfo.imagetext = "";
			}
			try {
				diyHighStyleInfo.iscanreplace = obj.getString("iscanreplace");
			} catch (Exception e) {
				diyHighStyleInfo.iscanreplace = "";
			}
			try {
				diyHighStyleInfo.mypath = obj.getString("mypath");
			} catch (Exception e) {
				diyHighStyleInfo.mypath = "";
			}
			try {
				diyHighStyleInfo.offsetx = obj.getString("offsetx");
			} catch (Exception e) {
				diyHighStyleInfo.offsetx = "";
			}
			try {
				diyHighStyleInfo.offsety = obj.getString("offsety");
			} catch (Exception e) {
				diyHighStyleInfo.offsety = "";
			}

			try {
				diyHighStyleInfo.progresstimer = obj.getString("progresstimer");
			} catch (Exception e) {
				diyHighStyleInfo.progresstimer = "";
			}

			try {
				diyHighStyleInfo.progresstimerType = obj
						.getString("progresstimerType");
			} catch (Exception e) {
				diyHighStyleInfo.progresstimerType = "";
			}
			try {
				diyHighStyleInfo.rcolor = obj.getString("rcolor");
			} catch (Exception e) {
				diyHighStyleInfo.rcolor = "";
			}

			try {
				diyHighStyleInfo.scale = obj.getString("scale");
			} catch (Exception e) {
				diyHighStyleInfo.scale = "";
			}

			try {
				diyHighStyleInfo.text = obj.getString("text");
			} catch (Exception e) {
				diyHighStyleInfo.text = "";
			}

			try {
				diyHighStyleInfo.height = obj.getString("height");
			} catch (Exception e) {
				diyHighStyleInfo.height = "";
			}
			try {
				diyHighStyleInfo.width = obj.getString("width");
			} catch (Exception e) {
				diyHighStyleInfo.width = "";
			}
			try {
				diyHighStyleInfo.type = obj.getString("type");
			} catch (Exception e) {
				diyHighStyleInfo.type = "";
			}
			try {
				diyHighStyleInfo.visible = obj.getString("visible");
			} catch (Exception e) {
				diyHighStyleInfo.visible = "";
			}
			try {
				diyHighStyleInfo.x = obj.getString("x");
			} catch (Exception e) {
				diyHighStyleInfo.x = "";
			}
			try {
				diyHighStyleInfo.y = obj.getString("y");
			} catch (Exception e) {
				diyHighStyleInfo.y = "";
			}
			try {
				diyHighStyleInfo.isreplace = obj.getString("isreplace");
			} catch (Exception e) {
				diyHighStyleInfo.isreplace = "";
			}
			try {
				// getInt accepts numbers and numeric strings, so "isgif": "1" yields 1; a
				// non-numeric value throws and falls back to 0.
				diyHighStyleInfo.isgif = obj.getInt("isgif");
			} catch (Exception e) {
				diyHighStyleInfo.isgif = 0;
			}
			try {
				diyHighStyleInfo.totalimages = obj.getInt("totalimages");
			} catch (Exception e) {
				diyHighStyleInfo.totalimages = 0;
			}
			try {
				diyHighStyleInfo.x2 = obj.getString("x2");
			} catch (Exception e) {
				diyHighStyleInfo.x2 = "";
			}
			try {
				diyHighStyleInfo.myadd = obj.getInt("myadd");
			} catch (Exception e) {
				diyHighStyleInfo.myadd = 0;
			}

			// index and myvisible default to -1 rather than 0, so a missing key stays distinct
			// from an explicit 0.
			try {
				diyHighStyleInfo.index = obj.getInt("index");
			} catch (Exception e) {
				diyHighStyleInfo.index = -1;
			}

			try {
				diyHighStyleInfo.myvisible = obj.getInt("myvisible");
			} catch (Exception e) {
				diyHighStyleInfo.myvisible = -1;
			}

			try {
				diyHighStyleInfo.y2 = obj.getString("y2");
			} catch (Exception e) {
				diyHighStyleInfo.y2 = "";
			}

			try {
				diyHighStyleInfo.actime = obj.getInt("actime");
			} catch (Exception e) {
				diyHighStyleInfo.actime = 0;
			}

			try {
				diyHighStyleInfo.dytime = obj.getInt("dytime");
			} catch (Exception e) {
				diyHighStyleInfo.dytime = 0;
			}
			try {
				diyHighStyleInfo.acname = obj.getString("acname");
			} catch (Exception e) {
				diyHighStyleInfo.acname = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return diyHighStyleInfo;
	}
}
