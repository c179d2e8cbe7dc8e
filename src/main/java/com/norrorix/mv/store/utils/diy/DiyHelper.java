/*
 * Singleton for the making screens, working on fixed paths under one SD card root. It creates the
 * working folders, lists and zips folder contents, writes the JSON .so config files, and parses
 * server lists into Comic and TagInfo beans. Its downloads run on the calling thread and report to
 * a Handler. The download and replace methods do blocking network and file I/O, so they must run
 * off the main thread.
 */
package com.norrorix.mv.store.utils.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.TagInfo;
import com.norrorix.mv.store.bean.diy.CartoonInfo;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.bean.diyhigh.WidgetInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.file.FileMD5;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 制作（diy）用到的目录、文件、下载与数据解析。这些方法不带Context，
 * 路径都在其调用者所用的SD卡根目录/mnt/sdcard/9man/mcomics/下
 */
public class DiyHelper {

	/** 制作数据的根目录 */
	private static final String ROOT = "/mnt/sdcard/9man/mcomics/";
	/**
	 * The temporary working area; replaceImageName recognises entries under it by the relative
	 * prefix recorder/temp/.
	 */
	private static final String TEMP = ROOT + "recorder/temp/";
	/** 制作时写入文件的目录，initMkdir时创建 */
	private static final String[] DIRS = {TEMP, TEMP + "images1/", TEMP + "style/", TEMP + "bg/",
			TEMP + "scale/", TEMP + "musics1/", TEMP + "temp/", TEMP + "imagesoname/",
			TEMP + "videos/", ROOT + "musicfiles/", ROOT + "model/", ROOT + "videos/",
			ROOT + "unit/mlabel/", ROOT + "unit/elabel/", ROOT + "unit/label/", ROOT + "download/temp/"};

	private static DiyHelper mIntance;

	public static DiyHelper getIntance() {
		if (mIntance == null) {
			mIntance = new DiyHelper();
		}
		return mIntance;
	}

	/**
	 * 创建制作用的目录
	 */
	public void initMkdir() {
		for (String dir : DIRS) {
			FileUtil.getIntance().createDirs(dir);
		}
	}

	/**
	 * 作品是否公开：0公开，其它为不公开（DiyEditDialog写入的"isopen"）
	 */
	public int getIsOpen(Context context) {
		// Falls back to 0 when the key was never written, so a work is public unless it was
		// changed.
		return DiyData.getIntance().getIntegerData(context, "isopen", 0);
	}

	/**
	 * 创建并返回上传打包目录 recorder/用户ID/章节ID/页码/（以"/"结尾）
	 */
	public String createDir(int uid, int chapterId, int index) {
		// Example: uid 12, chapter 5 and page 3 give ROOT + "recorder/12/5/3/".
		String path = ROOT + "recorder/" + uid + "/" + chapterId + "/" + index + "/";
		FileUtil.getIntance().createDirs(path);
		return path;
	}

	/**
	 * 清除本地图片的内存缓存
	 */
	public void clearMemoryCache() {
		NativeImageLoader.getInstance().trimMemCache();
	}

	/** 目录下的文件名（不含文件夹），按名称排序 */
	public ArrayList<String> getlocialFile(String dir) {
		return list(dir, 1);
	}

	/** 目录下所有文件和文件夹的名称，按名称排序 */
	public ArrayList<String> getlocialFileName(String dir) {
		return list(dir, 0);
	}

	/** 目录下的文件夹名，按名称排序 */
	public ArrayList<String> getlocialDir(String dir) {
		return list(dir, 2);
	}

	/**
	 * @param kind 0全部 1只要文件 2只要文件夹
	 */
	private ArrayList<String> list(String dir, int kind) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			// Files sort by path, which within one folder means by name, case-sensitively.
			Arrays.sort(files);
			for (File f : files) {
				// kind 1 keeps entries where isFile is true and kind 2 keeps those where it is
				// false. Any kind other than 0 or 1 behaves like 2.
				if (kind == 0 || (kind == 1) == f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	/**
	 * 写音乐配置文件（modifysoundarray.so），musicPath为相对mcomics根目录的音乐路径
	 */
	public void writeMusicSoFile(String soPath, String musicPath) {
		try {
			JSONObject item = new JSONObject();
			item.put("musicpath", musicPath);
			JSONObject so = new JSONObject();
			// The file always holds a datas array with exactly one object carrying musicpath.
			so.put("datas", new JSONArray().put(item));
			FileUtil.getIntance().writeFile(soPath, so.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按选择的背景音乐写音乐配置文件；没有使用音乐时删除该文件
	 */
	public void writeMusic(MusicInfo info) {
		String soPath = TEMP + "modifysoundarray.so";
		// secondpath takes priority when it is not empty. Both fields must be non-null, or
		// length() throws.
		String path = info.secondpath.length() > 0 ? info.secondpath : info.bmpath;
		if (info.ishasmusic == 1 && path.length() > 0) {
			// Absolute paths under ROOT are made relative, so ROOT + "musicfiles/a.mp3" becomes
			// "musicfiles/a.mp3". Other paths are written as given.
			writeMusicSoFile(soPath, path.startsWith(ROOT) ? path.substring(ROOT.length()) : path);
		} else {
			// Deleting the config when there is no music stops an earlier choice from being read
			// later.
			FileUtil.getIntance().deleteFile(soPath);
		}
	}

	/**
	 * 解析模板列表（data数组）加到list后面，返回list
	 */
	public ArrayList<Comic> showSerialInfo(JSONArray array, Context context, ArrayList<Comic> list) {
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not objects are skipped. Missing fields become 0 or the empty
			// string through optInt and optString.
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Comic comic = new Comic();
			comic.templateid = obj.optInt("templateid");
			comic.chapterid = obj.optInt("chapterid");
			comic.indexno = obj.optInt("indexno");
			comic.hvflag = obj.optInt("hvflag");
			comic.tplclass = obj.optInt("tplclass");
			comic.price = obj.optInt("price");
			comic.authorized = obj.optInt("authorized");
			comic.version = obj.optInt("version");
			comic.title = obj.optString("title");
			comic.fullcoverimg = obj.optString("fullcoverimg");
			comic.smallfullcoverimg = obj.optString("smallfullcoverimg");
			comic.downloadurl = obj.optString("downloadurl");
			comic.indexsofile = obj.optString("indexsofile");
			comic.sofile = obj.optString("sofile");
			comic.recorderpath = obj.optString("recorderpath");
			list.add(comic);
		}
		// Returns the same list that was passed in, now longer, not a copy.
		return list;
	}

	/**
	 * 解析标签列表（data数组）加到list后面；标签颜色按顺序轮流取6种
	 */
	public void showSerialInfo(JSONObject object, ArrayList<TagInfo> list) {
		JSONArray array = object.optJSONArray("data");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			TagInfo tag = new TagInfo();
			tag.tag_id = obj.optInt("tag_id");
			tag.labelname = obj.optString("labelname");
			tag.classname = obj.optString("classname");
			// The colour index comes from the list's size before the add, so it continues across
			// pages. With 4 tags already in the list, the next tags get 4, 5, 0, 1.
			tag.color_id = list.size() % 6;
			list.add(tag);
		}
	}

	/**
	 * 读取本地图片："picmap"为Bitmap，"heightmap"、"widthtmap"为高、宽的文字；读不了时为空Map
	 */
	public Map<String, Object> getDiskBitmapSingle(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Decodes at full resolution with no sampling.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			map.put("picmap", bitmap);
			// Height and width are stored as strings under these exact keys, including the
			// spelling widthtmap, which readers must match.
			map.put("heightmap", String.valueOf(bitmap.getHeight()));
			map.put("widthtmap", String.valueOf(bitmap.getWidth()));
		}
		return map;
	}

	/**
	 * 下载动画压缩包到filePath：下载中what=1、"posint"为本次增加的进度；完成时再发一次"posint"为100，
	 * 并带上"filename"供解压
	 */
	public void download(String url, String filePath, final Handler handler,
			final ProgressBar progressBar, final WaitDialog waitDialog, final Button button) {
		// Shared base map. Each progress message gets its own copy, so later puts such as the
		// final posint do not change messages still waiting in the queue.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("progressBar", progressBar);
		map.put("waitDialog", waitDialog);
		map.put("delORdownload", button);
		map.put("filename", filePath);
		// fetch blocks until the whole file is written, so the messages are posted from the
		// caller's thread.
		boolean ok = fetch(url, new File(filePath), new ProgressListener() {
			@Override
			public void onProgress(int added) {
				Map<String, Object> step = new HashMap<String, Object>(map);
				step.put("posint", added);
				// Example: crossing 30% and then 45% sends 30 and then 15. The final message
				// carries 100 itself, not the remainder.
				handler.sendMessage(handler.obtainMessage(1, step));
			}
		});
		// On failure no message is sent at all, not even one with the final posint.
		if (ok) {
			map.put("posint", 100);
			handler.sendMessage(handler.obtainMessage(1, map));
		}
	}

	/**
	 * 下载动画压缩包到filePath，完成后发送what=10000（"filename"、"delORdownload"）
	 */
	public void download(String url, String filePath, Handler handler, Button button) {
		fetchAndSend(url, filePath, handler, 10000, "filename", filePath, "delORdownload", button);
	}

	/**
	 * 下载单张配件图片，完成后发送what=1（"cartoonInfo"、"waitDialog"）
	 */
	public void downloadsinglePic(String url, String filePath, Handler handler,
			CartoonInfo info, WaitDialog waitDialog) {
		fetchAndSend(url, filePath, handler, 1, "cartoonInfo", info, "waitDialog", waitDialog);
	}

	/**
	 * 下载单张配件图片，完成后发送what=10001（"cartoonInfo"、"delORdownload"）
	 */
	public void downloadsinglePic(String url, String filePath, Handler handler,
			WidgetInfo info, Button button) {
		fetchAndSend(url, filePath, handler, 10001, "cartoonInfo", info, "delORdownload", button);
	}

	/** 下载到filePath，成功后发送what，带两对键值 */
	private void fetchAndSend(String url, String filePath, Handler handler, int what,
			String key1, Object value1, String key2, Object value2) {
		// Sends only on success; a failed download posts nothing to the handler.
		if (fetch(url, new File(filePath), null)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(key1, value1);
			map.put(key2, value2);
			handler.sendMessage(handler.obtainMessage(what, map));
		}
	}

	private interface ProgressListener {
		void onProgress(int added);
	}

	/**
	 * 下载到文件；listener收到的是进度百分比的增量（不含最后到100的那次）
	 */
	private boolean fetch(String url, File target, ProgressListener listener) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both the connect and the read timeout are 60 s. A longer stall throws, and fetch
			// returns false.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// Any final status other than 200 stops here, before the target file is opened, so an
			// existing file at that path is left untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength returns -1 when the server sends no length. percent then stays 0
			// and no progress is reported.
			long total = conn.getContentLength();
			if (target.getParentFile() != null) {
				// Creates missing parent folders. If mkdirs fails, the FileOutputStream below
				// throws and fetch returns false.
				target.getParentFile().mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// Example: with total 2000000 and done 700000, now is 35. The caller's final
				// message, not this loop, reports 100.
				int now = total > 0 ? (int) (done * 100 / total) : 0;
				// Only increases are reported, so several reads within the same percent send
				// nothing, and a jump from 10 to 14 sends 4.
				if (listener != null && now > percent && now < 100) {
					listener.onProgress(now - percent);
					percent = now;
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把上传目录里各页so中指向临时目录（recorder/temp/）的图片路径换成上传后的路径
	 * recorder/用户ID/图片内容MD5.jpg；图片不存在或so无法解析时返回false
	 */
	public boolean replaceImageName(String serverPath, String uid) {
		// Only the .so files directly in serverPath are processed, not those in subfolders.
		// serverPath must end with "/", as createDir's result does, because names are appended to
		// it directly.
		for (String name : getlocialFile(serverPath)) {
			if (!name.endsWith(".so")) {
				continue;
			}
			String soPath = serverPath + name;
			try {
				JSONObject so = new JSONObject(FileUtil.getIntance().readFile(soPath));
				JSONArray datas = so.optJSONArray("datas");
				// A file without a datas array is written back unchanged.
				for (int i = 0; datas != null && i < datas.length(); i++) {
					JSONObject item = datas.getJSONObject(i);
					String imagePath = item.optString("imagepath");
					// Only paths still in the temp area are renamed, so a second run leaves
					// entries that were already replaced alone.
					if (imagePath.startsWith("recorder/temp/")) {
						// The new name depends only on the content, giving
						// recorder/<uid>/<md5>.jpg, so identical images map to one upload name
						// whatever their temp names were.
						String md5 = FileMD5.getMD5(new File(ROOT + imagePath));
						if (md5.length() == 0) {
							// An empty MD5 means the image could not be read. Returning here keeps
							// the .so files rewritten earlier and leaves this one unwritten.
							return false;
						}
						item.put("imagepath", "recorder/" + uid + "/" + md5 + ".jpg");
					}
				}
				// Each .so is written back whole, even if nothing in it changed.
				FileUtil.getIntance().writeFile(soPath, so.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable JSON stops the whole pass; .so files handled before it keep their
				// changes.
				return false;
			}
		}
		return true;
	}

	/**
	 * 把folderPath下的fileName（文件或文件夹）以fileName为名加入压缩包
	 */
	public void ZipFiles(String folderPath, String fileName, ZipOutputStream zipOut) throws Exception {
		// folderPath must end with a separator because the name is appended directly. Entry names
		// are relative to folderPath, so folderPath ".../3/" with fileName "img" gives the entries
		// img/ and img/a.jpg.
		File file = new File(folderPath + fileName);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// An explicit directory entry keeps empty folders in the archive.
			zipOut.putNextEntry(new ZipEntry(fileName + "/"));
			zipOut.closeEntry();
			if (files != null) {
				// listFiles makes no promise about order, so the order of entries in the archive
				// may differ between runs.
				for (File f : files) {
					ZipFiles(folderPath, fileName + "/" + f.getName(), zipOut);
				}
			}
			return;
		}
		zipOut.putNextEntry(new ZipEntry(fileName));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				zipOut.write(buffer, 0, len);
			}
		} finally {
			// The input stream is closed even if writing fails, and the exception still reaches
			// the caller.
			in.close();
		}
		zipOut.closeEntry();
	}

	/**
	 * 复制整个目录
	 */
	public void copyDirectory(String srcDir, String dstDir) {
		FileHelper.getIntance().copy(srcDir, dstDir);
	}

	/**
	 * 把每张图片的信息（JSON文字）写成{"datas":[...]}存到soPath
	 */
	public void writePicMessageSo(ArrayList<String> messages, String soPath) {
		JSONArray datas = new JSONArray();
		for (String message : messages) {
			try {
				// A message that is not a valid JSON object is logged and dropped, so datas can be
				// shorter than messages.
				datas.put(new JSONObject(message));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The file is written even when every message was dropped, giving an empty datas
			// array.
			FileUtil.getIntance().writeFile(soPath, new JSONObject().put("datas", datas).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
