/*
 * Reads the app's template JSON files (files ending in ".so" that hold a "datas" array) from the
 * SD card and turns them into bean lists. It checks whether a template's background and style
 * assets exist locally and downloads missing ones on new threads. It also rewrites a scene's style
 * file under the recorder temp folder when the user's photo count changes. Download results reach
 * the caller only through the passed Handler: success posts the caller's flag with a map of des,
 * name, temp and path, and failure posts -10000. The style-editing methods all read and rewrite
 * the same s<scenename>.so file, and createSOso merges the per-scene bg and style files into
 * s0.so.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.bean.diyhigh.AllSceneInfo;
import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// StartDiyHighActivity中的工具类
public class StartDiyHighActivityUtils {
	/**
	 * Created lazily by getInstant without locking; the class has no instance fields, so every
	 * instance behaves the same and the methods below freely call getInstant() or this
	 * interchangeably.
	 */
	public static StartDiyHighActivityUtils instant = null;

	public static StartDiyHighActivityUtils getInstant() {
		if (instant == null) {
			instant = new StartDiyHighActivityUtils();
		}

		return instant;
	}

	/**
	 * 解析Bg.so文件到Sopath中
	 * 
	 * @param path
	 *            路径
	 */
	public ArrayList<DiyHighSpectacleSoInfo> getSpectacleSo(String path) {
		// Parses a background descriptor: one bean per "datas" entry, with the top-level name,
		// file and hvflag copied into every bean. Missing per-entry strings become "" and a
		// missing times becomes -1. A missing "datas", name, file or hvflag throws JSONException,
		// which is caught below, so the caller gets null rather than a partial list.
		String so = FileStorageSD.readSDcardFile(path);
		ArrayList<DiyHighSpectacleSoInfo> list = new ArrayList<DiyHighSpectacleSoInfo>();
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			String name = jsb.getString("name");
			String file = jsb.getString("file");
			String hvflag = jsb.getString("hvflag");
			for (int i = 0; i < jsbArray.length(); i++) {
				JSONObject obj = jsbArray.getJSONObject(i);
				DiyHighSpectacleSoInfo diyHighSpectacleSoInfo = new DiyHighSpectacleSoInfo();
				try {
					diyHighSpectacleSoInfo.bg = obj.getString("bg");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.bg = "";
				}
				try {
					diyHighSpectacleSoInfo.flag = obj.getString("flag");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.flag = "";
				}
				try {
					diyHighSpectacleSoInfo.style = obj.getString("style");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.style = "";
				}
				try {
					diyHighSpectacleSoInfo.transindex = obj.getString("transindex");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.transindex = "";
				}
				try {
					diyHighSpectacleSoInfo.transtime = obj.getString("transtime");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.transtime = "";
				}
				try {
					diyHighSpectacleSoInfo.bgface = obj.getString("bgface");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.bgface = "";
				}
				try {
					// getInt is used here, unlike the string fields, so -1 is the marker a caller
					// can test for an absent duration.
					diyHighSpectacleSoInfo.times = obj.getInt("times");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.times = -1;
				}
				diyHighSpectacleSoInfo.name = name;
				diyHighSpectacleSoInfo.file = file;
				diyHighSpectacleSoInfo.hvflag = hvflag;
				list.add(diyHighSpectacleSoInfo);

			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有的样式
	 */

	public ArrayList<AllSceneInfo> getAllSpectacleJson(Context context, String result, int type) {
		// Parses the server's template list. A null or empty response shows a toast and returns an
		// empty list, while code 0 shows a toast and returns null, so callers must handle both.
		// Toasts need a thread with a Looper, such as the main thread. If a JSONException occurs
		// midway, the catch falls through and returns the entries parsed so far; a response
		// without "code" yields an empty list.
		ArrayList<AllSceneInfo> list = new ArrayList<AllSceneInfo>();
		System.out.println("模版数据返回 =" + result);
		if (result == null || result == "") {
			Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
			return list;
		}

		try {
			JSONObject jsb = new JSONObject(result);
			int code = jsb.getInt("code");
			if (code == 0) {
				Toast.makeText(context, "服务器繁忙", Toast.LENGTH_LONG).show();
				return null;
			} else {
				JSONArray jsbArray = jsb.getJSONArray("datas");
				for (int i = 0; i < jsbArray.length(); i++) {
					// The stored hvflag preference (default 0) is read on every pass, but only the
					// filter at the end of this loop body uses it.
					int locialflag = DiyData.getIntance().getIntegerData(context, "hvflag", 0);
					AllSceneInfo allSceneInfo = new AllSceneInfo();
					JSONObject obj = jsbArray.getJSONObject(i);
					try {
						allSceneInfo.indexsofile = obj.getString("indexsofile");
					} catch (Exception e) {
						allSceneInfo.indexsofile = "";
					}
					try {
						allSceneInfo.datafile = obj.getString("datafile");
					} catch (Exception e) {
						allSceneInfo.datafile = "";
					}
					try {
						allSceneInfo.onlineurl_v = obj.getString("onlineurl_v");
					} catch (Exception e) {
						allSceneInfo.onlineurl_v = "";
					}
					try {
						allSceneInfo.onlineurlh5_v = obj.getString("onlineurlh5_v");
					} catch (Exception e) {
						allSceneInfo.onlineurlh5_v = "";
					}
					try {
						allSceneInfo.addtime = obj.getString("addtime");
					} catch (Exception e) {
						allSceneInfo.addtime = "";
					}
					try {
						allSceneInfo.title = obj.getString("title");
					} catch (Exception e) {
						allSceneInfo.title = "";
					}
					try {
						allSceneInfo.imgurl_v = obj.getString("imgurl_v");
					} catch (Exception e) {
						allSceneInfo.imgurl_v = "";
					}
					try {
						allSceneInfo.comicdatafile = obj.getString("comicdatafile");
					} catch (Exception e) {
						allSceneInfo.comicdatafile = "";
					}
					try {
						allSceneInfo.onlineurlh5 = obj.getString("onlineurlh5");
					} catch (Exception e) {
						allSceneInfo.onlineurlh5 = "";
					}
					try {
						allSceneInfo.onlineurl = obj.getString("onlineurl");
					} catch (Exception e) {
						allSceneInfo.onlineurl = "";
					}

					try {
						allSceneInfo.hvflag = obj.getInt("hvflag");
					} catch (Exception e) {
						allSceneInfo.hvflag = 0;
					}
					try {
						allSceneInfo.usecount = obj.getInt("usecount");
					} catch (Exception e) {
						allSceneInfo.usecount = 0;
					}
					try {
						allSceneInfo.chapterid = obj.getInt("chapterid");
					} catch (Exception e) {
						allSceneInfo.chapterid = 0;
					}
					try {
						allSceneInfo.version = obj.getInt("version");
					} catch (Exception e) {
						allSceneInfo.version = 0;
					}

					try {
						allSceneInfo.price = obj.getInt("price");
					} catch (Exception e) {
						allSceneInfo.price = 0;
					}
					try {
						allSceneInfo.authorized = obj.getInt("authorized");
					} catch (Exception e) {
						allSceneInfo.authorized = 0;
					}
					try {
						allSceneInfo.imgurl = obj.getString("imgurl");
					} catch (Exception e) {
						allSceneInfo.imgurl = "";
					}
					try {
						allSceneInfo.tplhvflag = obj.getInt("tplhvflag");
					} catch (Exception e) {
						allSceneInfo.tplhvflag = 0;
					}
					try {
						allSceneInfo.indexno = obj.getInt("indexno");
					} catch (Exception e) {
						allSceneInfo.indexno = 0;
					}
					// Both derived paths join four fields with "/"; for example comicdatafile "c",
					// datafile "d", onlineurl "o" and indexsofile "i.so" give pathso "c/d/o/i.so".
					// Absent fields contribute "", which leaves empty segments such as
					// "c//o/i.so".
					allSceneInfo.scenename = allSceneInfo.comicdatafile + "/" + allSceneInfo.datafile + "/" + allSceneInfo.onlineurl + "/" + allSceneInfo.imgurl;
					allSceneInfo.pathso = allSceneInfo.comicdatafile + "/" + allSceneInfo.datafile + "/" + allSceneInfo.onlineurl + "/" + allSceneInfo.indexsofile;
					// type 0 keeps every entry; any other type keeps only templates whose
					// tplhvflag equals the stored hvflag preference.
					if (type == 0) {
						// 得到所有的样式
						list.add(allSceneInfo);
					} else {
						// 得到相应模式的样式
						if (locialflag == allSceneInfo.tplhvflag) {
							list.add(allSceneInfo);
						}
					}

				}

				return list;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析Style.so文件到styleSoInfo中
	 * 
	 * @param path
	 *            路径
	 */
	public ArrayList<DiyHighStyleInfo> getStyleSo(String path, int type) {
		// type 2 or 3 treats path as a file to read; any other type treats path itself as the JSON
		// text. This is why callers pass 2 when they hold a file path.
		String so = "";
		if (type == 2 || type == 3) {
			so = FileStorageSD.readSDcardFile(path);
		} else {
			so = path;
		}

		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		// Only a failed file read can make so null here, because the other branch uses the path
		// argument directly.
		if (so == null) {
			return null;
		} else {
			try {
				JSONObject jsb = new JSONObject(so);
				JSONArray jsbArray = jsb.getJSONArray("datas");
				// prepath is optional and stays "" when absent; every bean gets the same prepath.
				String prepath = "";
				try {
					prepath = jsb.getString("prepath");
				} catch (Exception e) {
				}
				for (int i = 0; i < jsbArray.length(); i++) {
					JSONObject obj = jsbArray.getJSONObject(i);
					DiyHighStyleInfo diyHighStyleInfo = new DiyHighStyleInfo();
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
						diyHighStyleInfo.progresstimerType = obj.getString("progresstimerType");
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
						diyHighStyleInfo.theight = obj.getString("theight");
					} catch (Exception e) {
						diyHighStyleInfo.theight = "";
					}
					try {
						diyHighStyleInfo.twidth = obj.getString("twidth");
					} catch (Exception e) {
						diyHighStyleInfo.twidth = "";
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
						diyHighStyleInfo.img = obj.getString("img");
					} catch (Exception e) {
						diyHighStyleInfo.img = "";
					}
					try {
						diyHighStyleInfo.myadd = obj.getInt("myadd");
					} catch (Exception e) {
						diyHighStyleInfo.myadd = 0;
					}
					try {
						// index and myvisible default to -1 rather than 0, so a stored 0 can be
						// told apart from a missing key.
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
						diyHighStyleInfo.ext = obj.getString("ext");
					} catch (Exception e) {
						diyHighStyleInfo.ext = "";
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
					diyHighStyleInfo.prepath = prepath;
					// type 3 keeps only entries the user can edit: replaceable images, image-text
					// entries or those with myadd 1. For type 2 the list stays index-aligned with
					// "datas", which replacePic relies on.
					if (type == 3) {
						if (diyHighStyleInfo.iscanreplace.equals("1") || diyHighStyleInfo.imagetext.equals("1") || diyHighStyleInfo.myadd == 1) {
							list.add(diyHighStyleInfo);
						}
					} else {
						list.add(diyHighStyleInfo);
					}
				}
			} catch (JSONException e) {
				// Any JSON error discards the whole list and returns null; the type and path are
				// printed to help find the bad file.
				e.printStackTrace();
				System.err.println("type = " + type + " ; path = " + path);
				return null;
			}
			return list;
		}

	}

	/**
	 * 判断本地是否存在
	 * 
	 * @param path
	 * @return
	 */
	public boolean isLocial(String path) {
		// File.exists is true for directories as well as files, so a folder path also counts as
		// present.
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 创建文件夹
	 */
	public void createDes(String path) {

		// mkdirs also creates missing parent folders; its boolean result is ignored, so a failure
		// here only shows up later when a file write fails.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 下载so
	 */
	public void downloadThread(final Context context, final Handler handler, final String srcs, final String downname, final int flag, final String presrc) {
		// Runs the whole download on a new thread, so this method returns at once and the result
		// arrives only as a Handler message.
		new Thread() {
			public void run() {
				// The remote URL is the stored download base followed by srcs and downname; if no
				// base is stored, the default "" leaves only the relative part.
				String path = FileStorageXML.readXmlFile(context, "DiyMV", "diy_download", "") + srcs + downname;
				String src = "/mnt/sdcard/9man/mcomics/model/" + srcs + downname;
				String temp = "/mnt/sdcard/9man/mcomics/download/temp/" + srcs + downname;
				// Canonical paths resolve ".." segments, so a srcs or downname such as "../../x/"
				// that climbs out of the model or temp folder fails here and posts -10000 instead
				// of writing elsewhere.
				if (!isInsideFolder("/mnt/sdcard/9man/mcomics/model/", src) || !isInsideFolder("/mnt/sdcard/9man/mcomics/download/temp/", temp)) {
					sendDownloadFailed(handler);
					return;
				}
				StartDiyHighActivityUtils.getInstant().createDes("/mnt/sdcard/9man/mcomics/model/" + srcs);
				StartDiyHighActivityUtils.getInstant().createDes("/mnt/sdcard/9man/mcomics/download/temp/" + srcs);

				// No wait dialog is passed, so the message map's waitdialog entry is null.
				StartDiyHighActivityUtils.getInstant().downloadScene(path, src, temp, handler, null, flag, presrc);

			}
		}.start();

	}

	/**
	 * 拼接encode字符串
	 */
	public String encodeString(String message) {
		// Only the empty string is changed, into the text {'datas' :[]}; any other message,
		// including malformed JSON, is returned unchanged, and null throws NullPointerException.
		String newmessage = message;
		if (message.equals("")) {
			newmessage = "{" + "'datas' " + ":" + "[" + message + "]" + "}";
		}
		return newmessage;
	}

	/**
	 * 按JS的encodeURIComponent方式编码url
	 * 
	 * @param srcstr
	 *            要编码的字符串
	 * @return
	 */
	public String encodeURLComponentForJs(String srcstr) {
		String retstr = "";
		try {
			// URLEncoder does form encoding, where a space becomes "+". Replacing "+" with "%20"
			// must run before "%2B" is turned back into "+"; otherwise restored plus signs would
			// become spaces. Example: "a b+c" encodes to "a+b%2Bc", then "a%20b%2Bc", then
			// "a%20b+c".
			retstr = URLEncoder.encode(srcstr, "UTF-8");
			// Each later replace turns one escape back into its literal, so the characters ! ' ( )
			// ~ # , ? @ & + = / $ : ; all pass through unescaped.
			retstr = retstr.replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~").replace("%23",
					"#").replace("%2C", ",").replace("%3F", "?").replace("%40", "@").replace("%26", "&").replace("%2B", "+").replace("%3D", "=").replace("%2F",
					"/").replace("%24", "$").replace("%3A", ":").replace("%3B", ";");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this catch and its "" result are
			// not reached in practice.
			e.printStackTrace();
		}
		return retstr;
	}

	/**
	 * 下载所有的Bg和和style样式
	 */
	public void downBgAndStyle(final Context context, final Handler handler, final String name, final int num) {
		// num is a 1-based scene number: fatherList.get(num - 1) throws IndexOutOfBoundsException
		// for num below 1 or above the entry count.
		System.out.println("downBgAndStyle");
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/model/" + name);
		spectacleSoInfo = fatherList.get(num - 1);
		// Starts two independent threads, flag 10003 for the background file and 10004 for the
		// style file, so their messages can arrive in either order. presrc is the final local
		// path, so downloadScene reports des and name from it for these two flags.
		StartDiyHighActivityUtils.getInstant().downloadThread(context, handler, spectacleSoInfo.bg, spectacleSoInfo.file, 10003, "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg + spectacleSoInfo.file);
		StartDiyHighActivityUtils.getInstant().downloadThread(context, handler, spectacleSoInfo.style, spectacleSoInfo.file, 10004, "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style + spectacleSoInfo.file);
	}

	/**
	 * 下载其他所有的样式
	 * 
	 * @param context
	 * @param list
	 * @param handler
	 * @param flag
	 */
	public void downloadStyleOther(final Context context, final ArrayList<DiyHighStyleInfo> list, final Handler handler, final int flag, final String presrc) {

		// Walks the entries in order. At the first asset missing locally it starts one download
		// and returns, so each call fetches at most one file; a caller wanting every asset must
		// call again after each success. Only when every entry's assets exist does it reach the
		// completion message at the end.
		for (int i = 0; i < list.size(); i++) {
			String src;
			String temp;
			String path;
			DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
			styleInfo = list.get(i);
			// MyBottBar
			if (styleInfo.mypath != null && styleInfo.mypath != "") {
				// mypath assets live under the mcomics root and use the fixed remote base, not the
				// stored download base.
				if (styleInfo.isgif != 1) {
					// For a ".plist" mypath, the same path with its extension removed is fetched
					// first. For "ui/bar.plist", getFilePath splitting on "." gives "/ui/bar", so
					// src becomes the mcomics folder plus "/ui/bar". The plist file itself is then
					// checked by the block below.
					if (getFileName(styleInfo.mypath, "\\.").equals("plist")) {
						src = "/mnt/sdcard/9man/mcomics/" + getFilePath(styleInfo.mypath, "\\.");
						temp = "/mnt/sdcard/9man/mcomics/download/temp/" + getFilePath(styleInfo.mypath, "\\.");
						path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/" + getFilePath(styleInfo.mypath, "\\.");
						createDes("/mnt/sdcard/9man/mcomics/" + getFilePath(styleInfo.mypath, "/"));
						if (!isLocial(src)) {
							downloadInside(src, path, temp, handler, flag, presrc);
							return;
						}
					}
					src = "/mnt/sdcard/9man/mcomics/" + styleInfo.mypath;
					temp = "/mnt/sdcard/9man/mcomics/download/temp/" + styleInfo.mypath;
					path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/" + styleInfo.mypath;
					createDes("/mnt/sdcard/9man/mcomics/" + getFilePath(styleInfo.mypath, "/"));
					if (!isLocial(src)) {
						downloadInside(src, path, temp, handler, flag, presrc);
						return;
					}
				}
			}

			// 普通文字 imagepath
			if (styleInfo.imagepath != "" && styleInfo.prepath != "") {
				// Plain images under model/prepath are checked only when mypath is empty.
				// Replaceable entries (iscanreplace "1") are never fetched, since a user photo
				// takes their place; their temp file goes straight under the temp folder without
				// prepath.
				if (styleInfo.isgif != 1) {
					if (styleInfo.mypath.equals("")) {
						src = "/mnt/sdcard/9man/mcomics/model/" + styleInfo.prepath + styleInfo.imagepath;
						temp = "/mnt/sdcard/9man/mcomics/download/temp/" + styleInfo.imagepath;
						String pathpath = FileStorageXML.readXmlFile(context, "DiyMV", "diy_download", "");
						if (pathpath != "" && pathpath != null) {
							// The stored download base wins; the fixed model URL is used only when
							// none is stored.
							path = FileStorageXML.readXmlFile(context, "DiyMV", "diy_download", "") + styleInfo.prepath + styleInfo.imagepath;
						} else {
							path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/model/" + styleInfo.prepath + styleInfo.imagepath;
						}

						createDes("/mnt/sdcard/9man/mcomics/model/" + styleInfo.prepath);
						createDes("/mnt/sdcard/9man/mcomics/download/temp/");
						if (!isLocial(src) && !styleInfo.iscanreplace.equals("1")) {
							downloadInside(src, path, temp, handler, flag, presrc);
							return;
						}
					}
				}
			}

			// isgif == 1
			if (styleInfo.isgif == 1) {
				// GIF frames: frame 1 uses the path as is, and frames 2 to totalimages add "_" and
				// the frame number. For mypath "a/b.png" and j 3, src is the mcomics folder plus
				// "/a/b.png_3" (the doubled slash is normalised by File). With totalimages 0
				// nothing is checked.
				for (int j = 1; j <= styleInfo.totalimages; j++) {
					if (!"".equals(styleInfo.mypath)) {
						if (j == 1) {
							src = "/mnt/sdcard/9man/mcomics/" + styleInfo.mypath;
							temp = "/mnt/sdcard/9man/mcomics/download/temp/" + styleInfo.mypath;
							path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/" + styleInfo.mypath;
						} else {
							src = "/mnt/sdcard/9man/mcomics/" + getFilePath(styleInfo.mypath, "/") + "/" + getFileName(styleInfo.mypath, "/") + "_" + j;
							temp = "/mnt/sdcard/9man/mcomics/download/temp/" + getFilePath(styleInfo.mypath, "/") + "/" + getFileName(styleInfo.mypath, "/") + "_" + j;
							path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/" + getFilePath(styleInfo.mypath, "/") + "/" + getFileName(styleInfo.mypath, "/") + "_" + j;
						}
						createDes("/mnt/sdcard/9man/mcomics/" + getFilePath(styleInfo.mypath, "/"));
						if (!isLocial(src)) {
							downloadInside(src, path, temp, handler, flag, presrc);
							return;
						}
					} else {
						if (j == 1) {
							src = "/mnt/sdcard/9man/mcomics/model/" + styleInfo.prepath + styleInfo.imagepath;
							temp = "/mnt/sdcard/9man/mcomics/download/temp/" + styleInfo.prepath + styleInfo.imagepath;
							path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/model/" + styleInfo.prepath + styleInfo.imagepath;
						} else {
							src = "/mnt/sdcard/9man/mcomics/model/" + styleInfo.prepath + styleInfo.imagepath + "_" + j;
							temp = "/mnt/sdcard/9man/mcomics/download/temp/" + styleInfo.prepath + styleInfo.imagepath + "_" + j;
							path = "http://www.comics-host.example:8080/jmcomicv2/comics/moban/model/" + styleInfo.prepath + styleInfo.imagepath + "_" + j;
						}
						createDes("/mnt/sdcard/9man/mcomics/model/" + styleInfo.prepath);
						if (!isLocial(src)) {
							downloadInside(src, path, temp, handler, flag, presrc);
							return;
						}
					}
				}

			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Message msg = new Message();
		// Reached only when nothing was missing. flag 10003 posts 10005 and 10004 posts 10006; any
		// other flag leaves what at 0, the default of a new Message.
		if (flag == 10003) {
			// 最终下载完成
			msg.what = 10005;
		} else if (flag == 10004) {
			// 下载样式完成
			msg.what = 10006;
		}
		map.put("isplus", flag);
		map.put("BGstyle", true);
		msg.obj = map;
		handler.sendMessage(msg);

	}

	/**
	 * 下载文件
	 * 
	 * @param src
	 * @param presrc
	 * @param temp
	 */
	public void downloadThread2(final String src, final String path, final String temp, final Handler handler, final int flag, final String presrc) {
		// Each call starts its own thread, with no pool or limit, and passes a null wait dialog to
		// downloadScene.
		new Thread() {
			public void run() {
				StartDiyHighActivityUtils.this.downloadScene(path, src, temp, handler, null, flag, presrc);

			}
		}.start();
	}

	/**
	 * src may be anywhere under the mcomics root, a wider folder than downloadThread allows, while
	 * temp must stay under the download temp folder; otherwise -10000 is posted and no thread
	 * starts.
	 */
	private void downloadInside(String src, String path, String temp, Handler handler, int flag, String presrc) {
		if (isInsideFolder("/mnt/sdcard/9man/mcomics/", src) && isInsideFolder("/mnt/sdcard/9man/mcomics/download/temp/", temp)) {
			downloadThread2(src, path, temp, handler, flag, presrc);
		} else {
			sendDownloadFailed(handler);
		}
	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links before comparing. Appending the
	 * separator stops "/a/bc" from counting as inside "/a/b"; the folder itself counts as inside.
	 * A resolution error returns false, which callers treat as outside.
	 */
	private boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds the same -10000 message shape as the failures in downloadScene, with the waitdialog
	 * key present but null, so one Handler branch can treat both.
	 */
	private void sendDownloadFailed(Handler handler) {
		Message msg = new Message();
		msg.what = -10000;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("waitdialog", null);
		msg.obj = map;
		handler.sendMessage(msg);
	}

	/**
	 * 获取文件名字
	 * 
	 * @param path
	 *            路径/n
	 * @param rule
	 *            /
	 * @return 文件名字
	 */
	public String getFileName(String path, String rule) {
		// rule is a regular expression, so "." must be passed as "\\.". split drops trailing empty
		// strings, so "a/b/" gives "b"; text without the separator is returned whole, and "" gives
		// "".
		String[] names = path.split(rule);
		String name = "";
		if (names.length > 0) {

			name = names[names.length - 1];
		}
		return name;
	}

	/**
	 * 获取路径路径
	 * 
	 * @param path
	 *            路径/n
	 * @param rule
	 *            /
	 * @return 文件路径
	 */
	public String getFilePath(String path, String rule) {
		// Joins every segment except the last, each prefixed with "/": "a/b/c.png" gives "/a/b".
		// An absolute path gains a doubled slash ("/a/b" gives "//a"), which File normalises; a
		// single segment gives "".
		String[] paths = path.split(rule);
		String des = "";
		if (paths.length > 0) {
			for (int i = 0; i < paths.length - 1; i++) {
				des = des + "/" + paths[i];
			}
			return des;
		} else {
			return des;
		}

	}

	/**
	 * 判断所有文件是否是本地存在
	 * 
	 * @param context
	 */
	public HashMap<String, Object> allfileislocial(Context context, Handler handler, String sopath, int num) {
		// Returns a status map instead of sending a message. flag 10001 means the template
		// descriptor is missing, 10000 that it failed to parse or was empty, 10002 that a bg or
		// style file or one of their assets is missing, and 10005 with islocial true that
		// everything is present.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		// 是否存在sopath这个模板
		String flag = "/mnt/sdcard/9man/mcomics/model/" + sopath;
		if (StartDiyHighActivityUtils.getInstant().isLocial(flag)) {

			// 得到模板下的bg.so文件
			fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/model/" + sopath);
			if (fatherList == null || fatherList.size() == 0) {
				System.out.println("so文件解析失败");
				map.put("flag", 10000);
				map.put("islocial", false);
				return map;

			} else {
				// num is 1-based, as in downBgAndStyle, and must be within the parsed entry count.
				spectacleSoInfo = fatherList.get(num - 1);
				String srcStyle = "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style + spectacleSoInfo.file;
				String srcBG = "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg + spectacleSoInfo.file;
				// Creates the bg and style folders even when only checking, so a later download
				// has somewhere to write.
				createDes("/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg);
				createDes("/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.style);
				// 判断下载的so文件是否存在
				if (!isLocial(srcBG) || !isLocial(srcStyle)) {
					System.out.println("缺少bg.so或者缺少style.so");
					map.put("flag", 10002);
					map.put("des", "");
					map.put("name", sopath);
					map.put("islocial", false);
					return map;
				} else {

					// 判断so文件中的样式是否都存在
					if (!stylepicislocial(srcBG) || !stylepicislocial(srcStyle)) {
						// The same asset test is applied to the background descriptor as to the
						// style descriptor, since both use the style-entry format read by
						// getStyleSo.
						System.out.println("缺少style照片");
						map.put("flag", 10002);
						map.put("des", "");
						map.put("name", sopath);
						map.put("islocial", false);
						return map;
					}
					map.put("flag", 10005);
					map.put("name", sopath);
					map.put("islocial", true);
					return map;

				}
			}

		} else {
			System.out.println("缺少" + sopath);
			map.put("flag", 10001);
			map.put("des", "");
			map.put("name", sopath);
			map.put("islocial", false);
			return map;
		}

	}

	/**
	 * 判断so文件中的样式是否都存在
	 * 
	 * @param path
	 *            style.so文件的路径
	 * @return
	 */
	public boolean stylepicislocial(String path) {
		// Returns false at the first missing asset, false if the file cannot be parsed, and true
		// when every entry has its asset or is replaceable. As a side effect it creates each
		// entry's model/prepath folder.
		ArrayList<DiyHighStyleInfo> liststyleSoInfo = new ArrayList<DiyHighStyleInfo>();
		String prepath;
		String imagepath;
		String imagetext;
		String mypath;
		// 解析style.so文件
		liststyleSoInfo = StartDiyHighActivityUtils.getInstant().getStyleSo(path, 2);
		if (liststyleSoInfo == null) {
			return false;
		}
		for (int i = 0; i < liststyleSoInfo.size(); i++) {
			DiyHighStyleInfo styleSoInfo = new DiyHighStyleInfo();
			styleSoInfo = liststyleSoInfo.get(i);
			imagetext = styleSoInfo.imagetext;
			prepath = styleSoInfo.prepath;
			createDes("/mnt/sdcard/9man/mcomics/model/" + prepath);
			imagepath = styleSoInfo.imagepath;
			mypath = styleSoInfo.mypath;
			// For imagetext "0", an existing mypath file suffices; otherwise
			// model/prepath/imagepath must exist unless the entry is replaceable. Any other
			// imagetext value, including "", needs the mypath file, and an empty mypath makes that
			// test check the mcomics folder itself.
			if (imagetext.equals("0")) {
				// 普通的
				if (!"".equals(mypath) && isLocial("/mnt/sdcard/9man/mcomics/" + mypath)) {

				} else {
					// 不是MyBottBar.png资源
					// 判断样式资源是否存在
					if (isLocial("/mnt/sdcard/9man/mcomics/model/" + prepath + "/" + imagepath) || styleSoInfo.iscanreplace.equals("1")) {

					} else {
						System.out.println("style缺少" + prepath + imagepath);
						return false;
					}

				}

			} else {
				// 图片的
				if (isLocial("/mnt/sdcard/9man/mcomics/" + mypath)) {

				} else {
					System.out.println("style缺少" + mypath);
					return false;
				}
			}

		}
		return true;

	}

	/**
	 * 判断一个so文件是否存在
	 * 
	 * @param path
	 */
	public void SOisLocial(String path, Handler handler, int flag) {
		// Posts synchronously from the calling thread with what set to the caller's flag; path is
		// echoed so the receiver knows which file was tested.
		Map<String, Object> map = new HashMap<String, Object>();
		Message msg = new Message();
		msg.what = flag;
		if (isLocial(path)) {
			map.put("islocial", true);
			map.put("path", path);

		} else {
			map.put("islocial", false);
			map.put("path", path);
		}
		msg.obj = map;
		handler.sendMessage(msg);

	}

	/**
	 * 下载一个场景
	 * 
	 * @param path
	 * @param src
	 * @param temp
	 * @param dialog
	 */
	public void downloadScene(String path, String src, String temp, Handler handler, WaitDialog dialog, int flag, String presrc) {
		// The body is written to temp first and copied to src only after the whole body is read,
		// so src is written only after a complete download; an earlier temp file is deleted and
		// recreated. Every outcome is reported through the handler: flag on success, -10000 on a
		// non-200 status or any exception.
		InputStream is = null;
		File file = new File(temp);
		// getFilePath of temp yields its parent folder, so the temp file can be created.
		StartDiyHighActivityUtils.getInstant().createDes(getFilePath(temp, "/"));
		try {
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Both limits are 30 seconds; the read timeout applies to each blocking read, not to
			// the whole transfer.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			// Any status other than 200 reports -10000.
			if (con.getResponseCode() == 200) {
				is = con.getInputStream();
				// Copies in 1 KB chunks until read signals end of stream.
				byte[] buffer = new byte[1024];

				int hasRead = 0;
				while ((hasRead = is.read(buffer)) > 0) {
					fos.write(buffer, 0, hasRead);
				}
				try {
					fos.flush();
					fos.close();
				} catch (Exception e2) {
				}
				FileHelper.getIntance().copyFile(temp, src);
				Message msg = new Message();
				msg.what = flag;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("waitdialog", dialog);
				map.put("temp", temp);
				// For the bg and style descriptor downloads (10003 and 10004), des and name come
				// from presrc; for other flags they come from src. For example, presrc ending in
				// "model/x/bg.so" gives name "bg.so" and des its folder.
				if (flag == 10003 || flag == 10004) {
					map.put("des", getFilePath(presrc, "/"));
					map.put("name", getFileName(presrc, "/"));
				} else {
					map.put("des", getFilePath(src, "/"));
					map.put("name", getFileName(src, "/"));
				}
				map.put("path", path);
				msg.obj = map;
				handler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.what = -10000;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("waitdialog", dialog);
				msg.obj = map;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {

			// Exceptions from the URL, the connection, the file write or the copy all end here
			// with the same -10000 message.
			Message msg = new Message();
			msg.what = -10000;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("waitdialog", dialog);
			msg.obj = map;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			try {
				if (null != is)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failure closing the stream sends a further bare -10000 with no map, so the
				// handler can receive this after a success message as well.
				handler.sendEmptyMessage(-10000);
			}
		}

	}

	/**
	 * 替换可编辑名称图片
	 */
	public int replacePic(String scenename, int mCount) {
		// Renumbers the replaceable entries' imagepath values and saves the file; the return value
		// is the number of groups, or -1 on a JSON error, in which case nothing is saved.
		int num = 0;
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		
		// The raw text and the parsed list come from the same file, and getStyleSo with type 2
		// keeps every entry in order, so list index i matches "datas" index i in the write-back
		// loop.
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
		list = StartDiyHighActivityUtils.getInstant().getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", 2);
		// A null slot means the entry has not yet been given a number.
		Integer[] handled = new Integer[list.size()];
		for (int j = 0; j < list.size(); j++) {

			DiyHighStyleInfo mStyleSoInfo = list.get(j);
			if (mStyleSoInfo.iscanreplace.equals("1") && handled[j] == null) {
				// 判断文件名字是否有重复装填的，有则加1
				String imagepath = mStyleSoInfo.imagepath;
				handled[j] = 1;
				// Replaceable entries that share an original imagepath get the same number. With
				// imagepaths "a","b","a" the result is "0","1","0" and 2 is returned. Every
				// entry of a group wraps modulo mCount; for example, with mCount 2 the third
				// group gets "0". mCount must be
				// positive, since 0 throws ArithmeticException.
				mStyleSoInfo.imagepath = num % mCount + "";
				list.set(j, mStyleSoInfo);
				// The group's original imagepath was saved before entry j was overwritten, so
				// later entries are matched against the old name rather than the new number.
				for (int i = j; i < list.size(); i++) {
					DiyHighStyleInfo mStyleSoInfo1 = new DiyHighStyleInfo();
					mStyleSoInfo1 = list.get(i);
					if (imagepath.equals(mStyleSoInfo1.imagepath) && mStyleSoInfo1.iscanreplace.equals("1") && handled[i] == null) {
						mStyleSoInfo1.imagepath = num % mCount + "";
						handled[i] = 1;
						list.set(i, mStyleSoInfo1);
					}
				}
				num++;
			}
		}

		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).iscanreplace.equals("1")) {
					// Only imagepath is replaced in the raw JSON object; every other key,
					// including ones the bean does not read, is kept.
					JSONObject object = jsbArray.getJSONObject(i);
					object.put("imagepath", list.get(i).imagepath);
					jsbArray.put(i, object);
				}
			}
			so = jsb.toString();

		} 
			catch (JSONException e) {
			return -1;
		}
		// 替换完后的新的style.so文件
		FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", so);
		// The file is rewritten only after the whole renumbering succeeded.
		return num;
	}

	/**
	 * 获得所有图片的个数
	 */
	public int prefectPicNum(String scenename) {
		// Uses the same grouping as replacePic without the modulo and saves nothing, so it only
		// counts distinct original imagepath values among replaceable entries: "a", "b", "a" gives
		// 2. A missing or unparsable file makes getStyleSo return null, and list.size() then
		// throws.
		int num = 0;
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		list = StartDiyHighActivityUtils.getInstant().getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", 2);
		Integer[] handled = new Integer[list.size()];
		for (int j = 0; j < list.size(); j++) {
			DiyHighStyleInfo mStyleSoInfo = new DiyHighStyleInfo();
			mStyleSoInfo = list.get(j);
			if (mStyleSoInfo.iscanreplace.equals("1") && handled[j] == null) {
				// 判断文件名字是否有重复装填的，有则加1
				String imagepath = mStyleSoInfo.imagepath;
				handled[j] = 1;
				mStyleSoInfo.imagepath = num + "";
				// Removing and re-adding at j has the same effect as set(j, ...).
				list.remove(j);
				list.add(j, mStyleSoInfo);
				for (int i = j; i < list.size(); i++) {
					mStyleSoInfo = new DiyHighStyleInfo();
					mStyleSoInfo = list.get(i);
					if (imagepath.equals(mStyleSoInfo.imagepath) && mStyleSoInfo.iscanreplace.equals("1") && handled[i] == null) {
						mStyleSoInfo.imagepath = num + "";
						handled[i] = 1;
						list.set(i, mStyleSoInfo);
					}
				}
				num++;
			}
		}
		return num;
	}

	/**
	 * 减少图片
	 */
	public boolean minusSoPicItem(Context context, String scenename) {
		// Shrinks the scene to the current photo count. It keeps the first entry of each
		// replaceable imagepath group, sorts those by end time, and takes the end time of the
		// entry at position photo count minus 1 as the cutoff. It then drops every entry whose
		// actime plus dytime exceeds the cutoff plus 1, saves, and renumbers with replacePic
		// modulo the photo count.
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		list = StartDiyHighActivityUtils.getInstant().getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", 2);
		// so文件
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
		// 所有的图片
		ArrayList<DiyHighStyleInfo> list2 = new ArrayList<DiyHighStyleInfo>();
		Integer[] handled = new Integer[list.size()];
		for (int j = 0; j < list.size(); j++) {
			DiyHighStyleInfo mStyleSoInfo = new DiyHighStyleInfo();
			mStyleSoInfo = list.get(j);
			if (mStyleSoInfo.iscanreplace.equals("1") && handled[j] == null) {
				// 判断文件名字是否有重复装填的，有则加1
				String imagepath = mStyleSoInfo.imagepath;
				// Only the first entry of each group goes into list2; the inner loop marks the
				// whole group, including entry j, as handled.
				list2.add(mStyleSoInfo);
				for (int i = j; i < list.size(); i++) {
					mStyleSoInfo = new DiyHighStyleInfo();
					mStyleSoInfo = list.get(i);
					if (imagepath.equals(mStyleSoInfo.imagepath) && mStyleSoInfo.iscanreplace.equals("1") && handled[i] == null) {
						handled[i] = 1;
					}
				}
			}
		}
		DiyHighStyleInfo mStyleSoInfo = new DiyHighStyleInfo();
		 //对Liststyle中的actime进行排序
        for (int i = list2.size() - 1; i > 0; i--) {
            // Bubble sort, ascending by actime plus dytime. mStyleSoInfo ends up as list2.get(j),
            // the earlier element, which the swap moves forward. Totals [5, 3] become [3, 5].
            for (int j = 0; j < i; j++) {
                mStyleSoInfo = list2.get(j + 1);
                mStyleSoInfo = list2.get(j);
                double totialTime = list2.get(j + 1).actime + list2.get(j + 1).dytime;
                double mtotialTime = list2.get(j).actime + list2.get(j).dytime;
                if (totialTime < mtotialTime)
                {

                    DiyHighStyleInfo mStyleSoInfo2 = mStyleSoInfo;
                    list2.set(j, list2.get(j + 1));
                    list2.set(j + 1, mStyleSoInfo2);
                  
                }            
            }
        }
        // 得到所有图片的个数
 		ArrayList<PhotoInfo> photoinfolist = new ArrayList<PhotoInfo>();
 		photoinfolist = PhotoDao.getInstan(context).getPhotoWhereSencenameList(scenename);
 		// With no photos recorded for this scene, the file is left unchanged and false is
 		// returned.
 		if (photoinfolist.size() == 0) {
 			return false;
 		}else {
 		// The photo count must not exceed the number of groups, or list2.get throws. Example:
 		// sorted totals 4, 8, 12 and 2 photos select 8, so minustime is 9 and only entries ending
 		// after 9, such as 12, are removed.
 		int picallnum = photoinfolist.size() - 1;
 		double actime = list2.get(picallnum).actime;
 		double dytime = list2.get(picallnum).dytime;
 		double minustime = actime + dytime + 1;
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			
			for (int i = 0; i < mArray.length(); i++) {
				
				JSONObject object = mArray.getJSONObject(i);
				double iactime = 0;
				double idytime = 0;
				try {
					iactime = object.getDouble("actime");
				} catch (Exception e) {
				}
				try {
					idytime = object.getDouble("dytime");
				} catch (Exception e) {
				}
				// This applies to every entry, replaceable or not; entries without actime or
				// dytime count as 0 and are always kept.
				if (iactime+idytime>minustime) {
					// Nulling rather than removing keeps the array length and the indexes of this
					// loop stable; the nulled slots are dropped when the text is re-parsed below.
					mArray.put(i, null);
				}
				
			}
			 so = jsb.toString();
			 JSONObject jsb2 = new JSONObject();
			 JSONObject mJsb = new JSONObject(so);
			 // Only prepath and datas are carried into the new object, so any other top-level keys
			 // are dropped, and a missing prepath throws and returns false.
			 jsb2.put("prepath", mJsb.getString("prepath"));
			 JSONArray mArray2 = mJsb.getJSONArray("datas");
			 JSONArray mArray3 = new JSONArray();
			 int tempI = 0;
			 for (int i = 0; i < mArray2.length(); i++) {
				 // 跳过被置空的条目
				 try {
					 // A nulled slot is not a JSONObject, so getJSONObject throws and the catch
					 // skips it, compacting the array through tempI.
					 JSONObject object = mArray2.getJSONObject(i);
					 mArray3.put(tempI, object);
					 tempI++;
				} catch (Exception e) {
				}
			 }
			 jsb2.put("datas", mArray3);
			 so = jsb2.toString();
		} 	catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", so);
		// The trimmed file is saved first, because replacePic reads it back from disk.
		int picnum = replacePic(scenename, photoinfolist.size());
		if (picnum == -1) {
			return false;
		}else {
			return true;
		}

 		}
        
		
	}

	/**
	 * 增加图片
	 */
	public void addSoPicItem(ArrayList<String> pathlist, String scenename) {
		// Appends one set of new replaceable entries for each photo beyond the current group
		// count. New photo number n copies the layout and timing of the entries whose imagepath
		// equals n modulo prefectnum. Matching works only when the stored imagepath values are
		// already the numbers written by replacePic. prefectnum 0 with any photos throws
		// ArithmeticException, which the JSON catch does not handle.
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		list = StartDiyHighActivityUtils.getInstant().getStyleSo("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", 2);
		// 获得json
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
		// 获得副本数据
		ArrayList<DiyHighStyleInfo> list2 = new ArrayList<DiyHighStyleInfo>();
		list2 = getStyleIsPic(scenename);
		// 总图片数
		int prefectnum = prefectPicNum(scenename);
		// If a JSONException occurs, newso stays "" and that empty text is what gets saved over
		// the file.
		String newso = "";

		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			// With 3 groups and 5 paths, j runs 0 and 1, giving new photos 3 and 4, which copy
			// groups 0 and 1.
			for (int j = 0; j < pathlist.size() - prefectnum; j++) {
				// 获得总时间
				double totaltme = getTotalTimelist(mArray);
				// The total is recomputed for each new photo because mArray is the same array that
				// receives the appended entries, so their own times count. New entries store
				// iscanreplace as the number 1, which optInt accepts.
				int imagepath = j + prefectnum;
				// 取模得到对应的原有图片序号
				int num = imagepath % prefectnum;
				for (int k = 0; k < list2.size(); k++) {
					JSONObject object = new JSONObject();
					object.put("imagepath", imagepath);
					object.put("imagetext", 0);
					object.put("type", 8);
					object.put("scale", 0.89);
					object.put("iscanreplace", 1);
					object.put("visible", 0);
					object.put("myvisible", 0);
					object.put("index", 100 + imagepath);
					// myindex continues after the original entries, matching the positions chuliso
					// assigns; index is offset by 100.
					object.put("myindex", list.size() + j);
					// Every template entry with the matching number yields its own appended
					// object, so one new photo can add several entries.
					if (list2.get(k).imagepath.equals(num + "")) {
						object.put("x", list2.get(k).x);
						object.put("y", list2.get(k).y);
						object.put("ac", list2.get(k).ac);
						object.put("progresstimer", list2.get(k).progresstimer);
						object.put("progresstimerType", list2.get(k).progresstimerType);
						double actime = list2.get(k).actime;
						object.put("actime", actime);
						// dytime is capped so that the entry ends at 90. With total 70 and actime
						// 30, 100 exceeds 90, so dytime is 60; with total 40 and actime 30, dytime
						// is 39, one less than the total.
						if (totaltme + actime > 90) {
							double dytime = (double) 90.00 - actime;
							object.put("dytime", dytime);
						} else {
							object.put("dytime", totaltme - 1);
						}

						object.put("height", list2.get(k).theight);
						object.put("width", list2.get(k).twidth);
						// Putting at the current length appends; re-putting "datas" stores the
						// same array again.
						jsb.put("datas", jsb.getJSONArray("datas").put(jsb.getJSONArray("datas").length(), object));
					}
				}
			}
			newso = jsb.toString();
		} catch (JSONException e) {
		}

		// so存在
		FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", newso);

	}

	/**
	 * 获得本地照片的相关信息
	 */
	public ArrayList<DiyHighStyleInfo> getStyleIsPic(String scenename) {
		// Builds beans only for replaceable entries. Unlike getStyleSo, it reads the "width" and
		// "height" keys that addSoPicItem writes, and uses its own defaults: actime 10, width
		// "512", height "341", x "341", y "512". On a JSON error it returns the entries collected
		// so far.
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			for (int i = 0; i < jsbArray.length(); i++) {
				DiyHighStyleInfo diyHighStyleInfo = new DiyHighStyleInfo();
				JSONObject subItem = jsbArray.getJSONObject(i);
				// An entry without iscanreplace is skipped.
				if (subItem.optString("iscanreplace").equals("1")) {
					try {
						diyHighStyleInfo.ac = subItem.getString("ac");
					} catch (Exception e) {
						diyHighStyleInfo.ac = "";
					}
					try {
						diyHighStyleInfo.progresstimer = subItem.getString("progresstimer");
					} catch (Exception e) {
						diyHighStyleInfo.progresstimer = "";
					}
					try {
						diyHighStyleInfo.progresstimerType = subItem.getString("progresstimerType");
					} catch (Exception e) {
						diyHighStyleInfo.progresstimerType = "";
					}
					try {
						diyHighStyleInfo.progresstimerType = subItem.getString("progresstimerType");
					} catch (Exception e) {
						diyHighStyleInfo.progresstimerType = "";
					}

					try {
						diyHighStyleInfo.actime = subItem.getInt("actime");
					} catch (Exception e) {
						diyHighStyleInfo.actime = 10;
					}
					try {
						diyHighStyleInfo.dytime = subItem.getInt("dytime");
					} catch (Exception e) {
						diyHighStyleInfo.dytime = 0;
					}
					try {
						diyHighStyleInfo.twidth = subItem.getString("width");
					} catch (Exception e) {
						diyHighStyleInfo.twidth = "512";
					}
					try {
						diyHighStyleInfo.theight = subItem.getString("height");
					} catch (Exception e) {
						diyHighStyleInfo.theight = "341";
					}
					try {
						diyHighStyleInfo.imagepath = subItem.getString("imagepath");
					} catch (Exception e) {
						diyHighStyleInfo.imagepath = "";
					}
					try {
						diyHighStyleInfo.x = subItem.getString("x");
					} catch (Exception e) {
						diyHighStyleInfo.x = "341";
					}
					try {
						diyHighStyleInfo.y = subItem.getString("y");
					} catch (Exception e) {
						diyHighStyleInfo.y = "512";
					}
					list.add(diyHighStyleInfo);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}

	}

	/**
	 * 生成最终的场景的so文件
	 * 
	 * @param indexnum
	 * @param path
	 */
	public boolean createSOso(String indexnum, Context context, String path, String scenename) {

		ArrayList<DiyHighSpectacleSoInfo> fatherlist = new ArrayList<DiyHighSpectacleSoInfo>();
		// The bg descriptor is the template file named by indexnum in the recorder temp folder.
		fatherlist = StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/recorder/temp/" + indexnum);
		PackageManager manager = context.getPackageManager();

		String version = "";
		try {
			// If the package lookup fails, version stays "".
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (fatherlist.size() != 0) {
			JSONObject jsb = new JSONObject();
			try {
				jsb.put("name", fatherlist.get(0).name);
				jsb.put("file", fatherlist.get(0).file);
				jsb.put("hvflag", fatherlist.get(0).hvflag);
				jsb.put("isdiy", 1);
				jsb.put("version", version);
				JSONArray mArray = new JSONArray();
				ArrayList<String> filelist = new ArrayList<String>();
				// The number of files in the temp bg folder is taken as the scene count and stored
				// as sceneindex; fatherlist needs at least that many entries, or get(i) throws.
				filelist = DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/bg/");
				if (filelist.size() != 0) {
					jsb.put("sceneindex", filelist.size());
					int sencenum = 0;
					// 判断是否是改换背景
					if (scenename == "") {
						// An empty scenename rebuilds every scene from the first. Otherwise
						// scenename is a 1-based scene number, parsed with Integer.parseInt, which
						// throws on non-numeric text, and only that scene's entry is built before
						// the loop breaks.
						sencenum = 0;
					} else {
						sencenum = Integer.parseInt(scenename) -1;
					}

					for (int i = sencenum; i < filelist.size(); i++) {
						JSONObject object6 = new JSONObject();
						// style的so文件
						String styleso = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + (i + 1) + ".so");
						// Bgso文件的内容
						String bgso = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/bg/" + (i + 1) + ".so");
						// style
						String stylepath = getbgPath(styleso);
						// Scenes whose bg or style prepath has fewer than three segments are
						// skipped. When building all scenes, put(i, ...) at a later index pads the
						// skipped slots with null.
						String bgpath2 = getbgPath(bgso);
						if (stylepath.length() == 0 || bgpath2.length() == 0) {
							continue;
						}
						object6.put("style", stylepath);
						object6.put("bg", bgpath2);
						double times = getTotalTime(styleso);

						// 如果times为0给一个4S的初始值
						if (times == 0) {
							// A scene without replaceable timing gets 4 seconds.
							times = 4;
						}
						object6.put("times", times);
						object6.put("bgface", fatherlist.get(i).bgface);
						object6.put("transindex", fatherlist.get(i).transindex);
						object6.put("transtime", fatherlist.get(i).transtime);
						object6.put("flag", fatherlist.get(i).flag);
						if (scenename == "") {
							mArray.put(i, object6);
						} else {
							mArray.put(object6);
						}

						// 计算出最后一个图片在json数组中的位置
						if (i == filelist.size() - 1) {
							// lastindex is the entry count of the last scene's style file; it is
							// set only if the loop reaches that scene.
							JSONObject style = new JSONObject(styleso);
							jsb.put("lastindex", style.getJSONArray("datas").length());
						}
						
						// 如果是改变背景的话，获得一个对象后直接跳出循环
						if (scenename != "") {
							break;
						}
					}
					jsb.put("datas", mArray);
				} else {
					return false;
				}
				// The merged descriptor is always saved as s0.so under the given folder.
				FileStorageSD.saveFileString(path + "s" + 0 + ".so", jsb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;

		}
		return true;
	}

	/**
	 * 获得一个场景的总时间
	 */
	public double getTotalTime(String so) {

		// Returns the largest actime plus dytime among entries whose iscanreplace reads as a
		// nonzero int; entries (2, 3) and (1, 6) give 7. Unparsable text returns 0.
		double totaltime = 0;
		JSONObject jsb;
		try {
			jsb = new JSONObject(so);
			JSONArray mArrayJsbArray = new JSONArray();
			mArrayJsbArray = jsb.getJSONArray("datas");
			for (int j = 0; j < mArrayJsbArray.length(); j++) {
				JSONObject object = new JSONObject();
				object = mArrayJsbArray.getJSONObject(j);
				int iscanrepale = 0;
				try {
					iscanrepale = object.getInt("iscanreplace");
				} catch (Exception e) {
					
				}
				if (iscanrepale != 0) {
					int iactime = 0;
					int idytime = 0;
					try {
						iactime  = object.getInt("actime");
					} catch (JSONException e) {
					}
					try {
						idytime  = object.getInt("dytime");
					} catch (JSONException e) {
						
					}
					if (totaltime > iactime+idytime) {
						
					}else {
						totaltime = iactime + idytime; 
					}
					
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return totaltime;
	}

	/**
	 * 获得可编辑的总时长
	 * @param jsbArray
	 * @return
	 */
	public double getTotalTimelist(JSONArray jsbArray) {

		// Same maximum as getTotalTime, over an already parsed array; a slot that is not an object
		// makes the whole result 0.
		double totaltime = 0;
		for (int j = 0; j < jsbArray.length(); j++) {
			JSONObject object;
			try {
				object = jsbArray.getJSONObject(j);
				int iactime = 0;
				int idytime = 0;
				try {
					iactime = object.getInt("actime");
				} catch (JSONException e) {
				}
				try {
					idytime = object.getInt("dytime");
				} catch (JSONException e) {
				}
				// An entry without iscanreplace is skipped. String and numeric
				// "1" both pass optInt.
				if (object.optInt("iscanreplace") == 1) {
					if (totaltime > iactime + idytime) {

					} else {
						totaltime = iactime + idytime;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}

		}

		return totaltime;
	}

	/**
	 * 获得场景的路径prepath中的前3段作为路径
	 * 
	 * @param so
	 * @return
	 */
	public String getbgPath(String so) {

		// Keeps the first three "/" segments of prepath with a trailing slash: "a/b/c/d/" gives
		// "a/b/c/". Fewer than three segments, or a missing prepath, gives "", which createSOso
		// treats as a reason to skip the scene.
		String name = "";
		try {
			JSONObject soObject = new JSONObject(so);
			String prepath = "";
			try {
				prepath = soObject.getString("prepath");
			} catch (JSONException e) {
				// A missing prepath logs the exception text to the error-log file and continues
				// with "", so the result is "".
				FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/errorlog1.txt", e.toString());
			}
			String[] strs = prepath.split("\\/");
			if (strs.length >= 3) {
				name = strs[0] + "/" + strs[1] + "/" + strs[2] + "/";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/errorlog1.txt", e.toString());
		}

		return name;

	}

	/**
	 * 为style.so中的每个条目写入myvisible和myindex
	 */
	public void chuliso(String scenename, Activity activity) {
		// A missing file only shows a toast; execution continues, and the read and parse fail
		// further down.
		if (!isLocial("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so")) {
			Util.toastMessage(activity, "本地so文件不存在！");

		}
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
		String newso = "";
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject object = mArray.getJSONObject(i);
				int visible = 0;
				try {
					visible = object.getInt("visible");
				} catch (Exception e) {
				}
				// myvisible takes the current visible value (0 when absent) and myindex the
				// entry's position, which addSoPicItem later continues with list.size() plus j.
				object.put("myvisible", visible);
				object.put("myindex", i);
			}
			newso = jsb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Util.toastMessage(activity, "本地so文件处理失败！");
		}
		// If parsing failed, newso is still "" and is saved as the file's contents.
		FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so", newso);
	}

	/**
	 * 判断是否有timer的关键字
	 */
	public String getprogresstimer(String ac) {
		// Returns "1" when ac contains type 41 written unquoted, double-quoted or single-quoted,
		// always followed by a comma; "{type:41}" without a comma gives "0". A null ac throws
		// NullPointerException.
		String num = "0";
		if (ac.indexOf("type:41,") >= 0 || ac.indexOf("\"type\":41,") >= 0 || ac.indexOf("'type':41,") >= 0) {
			num = "1";
		}
		return num;
	}
}
