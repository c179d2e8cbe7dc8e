/*
 * Deletes one numbered scene from the DIY recorder's temp folders and closes the numbering gap.
 * The steps run as a chain of handler messages. start copies temp into backups on a worker thread
 * and sends 20002. That message makes rankname run on another worker thread: it deletes the
 * scene's file in four folders, shifts later files down by one, removes the backups, renumbers the
 * photo and video tables, then sends 20003. On 20003 the handler stores the new current scene,
 * updates the title, drops the scene from the main so JSON and restarts the Cocos2d-x side.
 * scenename must parse as a 1-based integer.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelSceneUtil {

	private String scenename;
	private Activity activity;
	private TextView title_text;

	public DelSceneUtil(String scenename,Activity activity,TextView title_text) {
		this.scenename = scenename;
		this.activity = activity;
		this.title_text = title_text;
	}

	public void start() {
		copyAllFileToBackups();
	}

	// 重命名文件
	public boolean renameFile(String oldFile, String newFile) {
		File oldsrc = new File(oldFile);
		File newsrc = new File(newFile);
		boolean isOK = oldsrc.renameTo(newsrc);
		return isOK;
	}

	// 将全部文件备份到backups文件夹
	public void copyAllFileToBackups() {

		new Thread() {
			@Override
			public void run() {
				System.out.println("copyDirectory");
				// This copy runs before any delete or rename, and the 20002 that starts
				// renumbering is sent only after copyDirectory returns.
				DiyHelper.getIntance().copyDirectory(
						"/mnt/sdcard/9man/mcomics/recorder/temp/",
						"/mnt/sdcard/9man/mcomics/recorder/backups/");
				handler.sendEmptyMessage(20002);
			}
		}.start();
	}

	// 逐个重命名
	public void rankname() {

		new Thread() {
			@Override
			public void run() {
				ArrayList<String> imagesonameList = DiyHelper.getIntance()
						.getlocialFileName(
								"/mnt/sdcard/9man/mcomics/recorder/temp/imagesoname/");
				// The four folders use different naming: imagesoname and images1 files are bare
				// numbers, bg files are "<n>.so", and style files are "s<n>.so" (type 2).
				ranksinglename(imagesonameList,
						"/mnt/sdcard/9man/mcomics/recorder/temp/imagesoname/", "",1);
				ArrayList<String> bgList = DiyHelper.getIntance()
						.getlocialFileName(
								"/mnt/sdcard/9man/mcomics/recorder/temp/bg/");
				ranksinglename(bgList,
						"/mnt/sdcard/9man/mcomics/recorder/temp/bg/", ".so",1);
				ArrayList<String> styleList = DiyHelper.getIntance()
						.getlocialFileName(
								"/mnt/sdcard/9man/mcomics/recorder/temp/style/");
				ranksinglename(styleList,
						"/mnt/sdcard/9man/mcomics/recorder/temp/style/", ".so",2);
				ArrayList<String> images1List = DiyHelper.getIntance()
						.getlocialFileName(
								"/mnt/sdcard/9man/mcomics/recorder/temp/images1/");
				ranksinglename(images1List,
						"/mnt/sdcard/9man/mcomics/recorder/temp/images1/", "",1);
				// The backups folder is removed only after all four folders have been renumbered.
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/backups");
				
				rankPhotoMessageInDB();
				// styleList was read before its file was deleted, so its size still counts the
				// removed scene.
				rankVideoDB(styleList.size());
				handler.sendEmptyMessage(20003);
			}

		}.start();

	}
    /**
     * For scenename 2 and dadaslength 4, this deletes position 2 and then calls
     * updateVideoByScenePosition with (3,2) and (4,3).
     */
    private void rankVideoDB(int dadaslength) {
    	int sceneposition = Integer.parseInt(scenename);
    	VideoDao.getInstan(activity).deleteVideoByScenePosition(sceneposition);
    	
		for (int i = sceneposition; i < dadaslength; i++) {
			int type = i + 1;
			VideoDao.getInstan(activity).updateVideoByScenePosition(type, i);
		}
	}
	/**
	 * The list was read before deletion, so its size includes the removed file. For scenename 2,
	 * suffix ".so" and size 4, it deletes 2.so and renames 3.so to 2.so and 4.so to 3.so. Any type
	 * other than 1 or 2 deletes and renames nothing.
	 */
	private void ranksinglename(ArrayList<String> list,String path,String suffix,int type) {

		Log.e("System.out", "要删除掉的文件 = " + path);
		
		if (type == 1) {
			FileHelper.getIntance().deleteTemp(path + scenename + suffix);
		}else if (type == 2) {
			FileHelper.getIntance().deleteTemp(path + "s" + scenename + suffix);
		}
		
		int scenenames = Integer.parseInt(scenename);
		int scenenextname = scenenames + 1;
		// Starting at the deleted number means each later file is renamed into the slot freed by
		// the step before it.
		for (int i = scenenames; i < list.size(); i++) {
			if (type == 1) {
				renameFile(path + scenenextname + suffix, path + scenenames + suffix);
			}else if (type == 2) {
				renameFile(path + "s"+scenenextname + suffix, path + "s"+scenenames + suffix);
			}
			
			scenenames = scenenames + 1;
			scenenextname = scenenextname + 1;
		}
	}

	// 数据库信息排序 
	  private void rankPhotoMessageInDB() {
		    int scenenames = Integer.parseInt(scenename);
		    ArrayList<PhotoInfo> mList = new ArrayList<PhotoInfo>();
		    // The deleted scene's photos are removed first, and the rest are read back, wiped and
		    // reinserted in list order. Every mSceneName must parse as an integer.
		    PhotoDao.getInstan(activity).deletePhotoBySceneName(String.valueOf(scenename));
			mList = PhotoDao.getInstan(activity).getPhotoList();
			PhotoDao.getInstan(activity).deletePhotos();
			for (int i = 0 ; i < mList.size() ; i++) {
				PhotoInfo mInfo = mList.get(i);
				int listscenename = Integer.parseInt(mInfo.mSceneName);
				if (listscenename < scenenames) {
					PhotoDao.getInstan(activity).insertPhoto(mInfo);
				}else {
					// Deleting scene 2 turns a scene-4 photo into scene 3, and its mSecondPath
					// becomes images1/3/ plus the file name that getFileName takes from the old
					// path.
					mInfo.mSceneName = String.valueOf(listscenename - 1);
					String photopath = mInfo.mSecondPath;
					mInfo.mSecondPath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"  + mInfo.mSceneName + "/" + StartDiyHighActivityUtils.getInstant().getFileName(photopath, "\\/");
					PhotoDao.getInstan(activity).insertPhoto(mInfo);
				}
			}
	  }
	// 从主so文件中删除一项
	private void delSingleInMainSo(final int num) {
		// The index so file name comes from the DiyMV preference diy_indexsofile, and the JSON is
		// read from the temp folder.
		String indexsofile = FileStorageXML.readXmlFile(activity, "DiyMV", "diy_indexsofile", "");
		String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile);
		JSONObject jsb;
		try {
			jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			// The rewritten object carries only name, file, hvflag and the filtered datas, so any
			// other top-level key in the file is dropped.
			org.json.JSONObject object = new JSONObject();
			object.put("name", jsb.getString("name"));
			object.put("file", jsb.getString("file"));
			object.put("hvflag", jsb.getString("hvflag"));
			JSONArray mJsonArray = new JSONArray();
			int j = 0;
			// j packs the kept entries from index 0. num is the 0-based position in datas.
			for (int i = 0; i < mArray.length(); i++) {
				if (i != num) {
					mJsonArray.put(j, mArray.get(i));
					j++;
				}
			}
			object.put("datas", mJsonArray);
			FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile, object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built with no Looper argument, so it posts to the thread that constructs DelSceneUtil. That
	 * thread must be the UI thread, because case 20003 updates title_text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20002:
				System.out.println("rankname");
				rankname();
				break;
			case 20003:
				int newscenename = Integer.parseInt(scenename) - 1;
				// Deleting scene 1 would give 0, so the current scene is held at 1. Deleting scene
				// 3 gives 2.
				if (newscenename == 0) {
					newscenename = 1;
				}
				FileStorageXML.saveXmlFile(activity, "DiyMV", "nowscenename", newscenename + "");
				title_text.setText("预览编辑第" + newscenename + "页");
				Log.e("System.out", "删除完成后新的scenename = " + newscenename);

				// Deleting scene 3 drops datas[2].
				delSingleInMainSo(Integer.parseInt(scenename) - 1);
				// 保存当前的activity
				FileStorageXML.saveXmlFile(activity, "DiyMV",
						"whichActivity", 0);
			            // The local storage must be initialised before the setItem calls that pass
			            // the restart request and the new scene to the Cocos2d-x side.
			            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
						Cocos2dxLocalStorage.setItem("what", "restart");
						Cocos2dxLocalStorage.setItem("StylePath",
								"recorder/temp/style/s");
						Cocos2dxLocalStorage.setItem("scenename", newscenename
								+ "");
						Cocos2dxHelper.callCocos();
				break;
			default:
				break;
			}
		};
	};

}
