/*
 * Downloads one widget file over HTTP on an AsyncTask and saves it under the package directory,
 * then post-processes it according to the type code given at construction. Types 1 and 2 append a
 * JSON label entry to a label data file, and type 3 unzips the archive into the cartoon widget
 * directory and records it in the database. The saved path is the package directory plus the
 * widget's image path, and it must resolve inside that directory before anything is written. The
 * field mFileInPackage carries the background result to onPostExecute, and a failed download skips
 * post-processing and the listener call.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.DiyCartoonDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.ZipUtil;
import com.norrorix.mv.store.utils.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载氛围贴纸，这个线程动画贴纸共用 如果mType等于3，则为漫剧贴纸。
 * 
 */
public class DownloadWidgetThread {

	/**
	 * Called on the UI thread from onPostExecute, after the label file is updated or the database
	 * entry is saved.
	 */
	public interface DownLoadWidgetFiter {
		void afterDownload();
	}

	private WidgetInfo mWidgetInfo;// 文件数据
	private Context mContext;
	private DownLoadWidgetFiter mFiter;
	private WaitDialog mWaitDialog;
	private String newFileName = "";
	/**
	 * Starts true and is set false by the background step on a rejected path or any exception;
	 * onPostExecute reads it to decide whether to post-process.
	 */
	private boolean mFileInPackage = true;
	/**
	 * Picks the directory created before download and the post-processing: 1 and 2 add a label
	 * entry, 3 unzips; other values only download.
	 */
	private int mType = 0;// 3为漫剧贴纸
	private String mPackage_Dir;
	private String mCartoonWidgetFile;

	public DownloadWidgetThread(Context context, DownLoadWidgetFiter fiter, int type, WidgetInfo widgetInfo) {
		mContext = context;
		mFiter = fiter;
		mType = type;
		mWidgetInfo = widgetInfo;
		mPackage_Dir = PathControlUtil.getmPackage_Dir(mContext);
		mCartoonWidgetFile = PathControlUtil.getmCartoonWidgetFile(mContext);
	}

	public void start() {
		new AsyncTask<Void, Void, Void>() {
			/**
			 * 准备开始线程
			 */
			@Override
			protected void onPreExecute() {
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_wait_for_str);
				mWaitDialog.setCancelable(false);
			}

			/**
			 * 执行线程加载
			 */
			@Override
			protected Void doInBackground(Void... params) {
				String dirName = "";
				switch (mType) {
					case 1:
						dirName = PathControlUtil.getmTieZhiWidgetFile(mContext);
						break;
					case 2:
						dirName = PathControlUtil.getmTextWidgetFile(mContext);
						break;
					case 3:
						dirName = mCartoonWidgetFile;
						break;
					default:
						break;
				}
				// The file always lands under mPackage_Dir whatever the type; dirName is only
				// ensured to exist.
				newFileName = mPackage_Dir + mWidgetInfo.mTextimgpath;
				InputStream is = null;
				FileOutputStream fos = null;
				File f = new File(dirName);
				if (!f.exists()) {
					f.mkdirs();
				}
				try {
					File file = new File(newFileName);
					// Rejects a relative path that resolves outside the package directory, for
					// example one containing "..". The flag is cleared before the throw so the
					// catch does not delete that outside file.
					if (!isInsideDir(new File(mPackage_Dir), file)) {
						mFileInPackage = false;
						throw new IOException("Invalid file path: " + mWidgetInfo.mTextimgpath);
					}
					// An existing file is deleted and FileOutputStream recreates it, so an old
					// copy is never appended to.
					if (file.exists()) {
						file.delete();
					} else {
						file.createNewFile();
					}
					fos = new FileOutputStream(newFileName);
					URL url = new URL(mWidgetInfo.mTextpreurl + mWidgetInfo.mTextimgpath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only a 200 response streams the body; any other code throws, so the catch
					// removes the partial file.
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int hasRead = 0;
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						while ((hasRead = is.read(buffer)) > 0) {
							fos.write(buffer, 0, hasRead);
						}
					} else {
						throw new IOException("Response code: " + conn.getResponseCode());
					}
				} catch (Exception e) {
					Log.i("DownloadWidgetThread  start", e.toString());
					// Cleans up a partial file only when it lies inside the package directory.
					if (mFileInPackage) {
						new File(newFileName).delete();
					}
					mFileInPackage = false;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						Util.toastMessage(mContext, e.toString());
					}
				}
				return null;
			}

			/**
			 * 进程结束后
			 */
			@Override
			protected void onPostExecute(Void result) {
				// A failed download just closes the dialog, with no label update, unzip or
				// listener call.
				if (!mFileInPackage) {
					Util.closeDialog(mWaitDialog);
					return;
				}
				switch (mType) {
					case 1:
					case 2:
						addWidget(mWidgetInfo);
						break;
					case 3:
						// The archive is extracted first, because saveDB reads a data file from
						// the extracted folder.
						ZipUtil.getIntance().unZip(newFileName, mCartoonWidgetFile);
						saveDB(newFileName);
						break;
					default:
						break;
				}
				Util.closeDialog(mWaitDialog);
			}
		}.execute();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as "/a/pkg2" from matching base "/a/pkg". An IOException from resolving propagates to the
	 * download's catch.
	 */
	private boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Builds one label entry with fixed layout values for the downloaded image: "imagetext" is 2
	 * for type 1 and 1 for type 2. The entry goes to unit/labeldata.so for type 1 and to
	 * unit/textlabeldata.so otherwise.
	 */
	private void addWidget(WidgetInfo cartoonInfo) {
		String chlidLabel;
		JSONObject object = new JSONObject();
		try {
			object.put("mypath", cartoonInfo.mTextimgpath);
			if (mType == 1) {
				object.put("imagetext", 2);
			} else {
				object.put("imagetext", 1);
			}
			object.put("version", 2);
			object.put("type", 8);
			object.put("twidth", 0);
			object.put("theight", 0);
			object.put("width", 500);
			object.put("height", 500);
			object.put("scale", 0.89);
			object.put("iscanreplace", 0);
			object.put("x", 512);
			object.put("y", 341);
			object.put("offsetx", 0);
			object.put("offsety", 0);
			object.put("visible", 1);
			object.put("text", "");
			object.put("gcolor", "");
			object.put("rcolor", "");
			object.put("bcolor", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		chlidLabel = object.toString();
		if (mType == 1) {
			String oldFile = FileUtil.getIntance().readFile(mPackage_Dir + "unit/labeldata.so");
			updatelabelso(oldFile, chlidLabel, "labeldata.so");
		} else {
			String oldFile = FileUtil.getIntance().readFile(mPackage_Dir + "unit/textlabeldata.so");
			updatelabelso(oldFile, chlidLabel, "textlabeldata.so");
		}
	}

	// 如果是第一次创建，要加入头部东西
	private void updatelabelso(String oldFile, String newFile, String fileName) {
		JSONObject obj;
		// 如果文件不存在
		if (oldFile.equals("")) {
			JSONObject object = new JSONObject();
			JSONArray jArray = new JSONArray();
			try {
				JSONObject newObject = new JSONObject(newFile);
				jArray.put(newObject);
				object.put("datas", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FileUtil.getIntance().writeFile(mPackage_Dir + "unit/" + fileName, object.toString());
		} else {// 如果文件存在
			try {
				// If the existing content is not JSON or lacks a "datas" array, nothing is
				// written, but the listener below still runs.
				obj = new JSONObject(oldFile);
				JSONArray jaArray = obj.getJSONArray("datas");
				JSONObject newObject = new JSONObject(newFile);
				jaArray.put(newObject);
				obj.put("datas", jaArray);
				FileUtil.getIntance().writeFile(mPackage_Dir + "unit/" + fileName, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mFiter.afterDownload();
	}

	private void saveDB(String zipFilePath) {
		// Derives the name from the file name up to its first dot: "/dir/abc.zip" gives "abc". The
		// DB entry's content comes from abc/data.so under the cartoon directory. An empty name
		// skips the insert, but the listener still runs.
		String[] names = zipFilePath.split("/");
		String name = "";
		String[] names1;
		if (names.length != 0) {
			names1 = names[names.length - 1].split("\\.");
			if (names1.length != 0) {
				name = names1[0];
			}
		}
		if (!name.equals("")) {
			String filename = mCartoonWidgetFile + name + "/data.so";
			String cartoonmessage = FileUtil.getIntance().readFile(filename);
			DiyCartoonDao.getInstan(mContext).insertDiyCartoon(name, cartoonmessage);
		}
		mFiter.afterDownload();
	}
}
