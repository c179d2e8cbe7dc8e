/*
 * Tracks photos chosen for scenes in t_photoischooseinfo, with rows found by photopath, usually
 * together with scenename. insertPhoto records the path and scene, stamps the current time in
 * milliseconds as addtime and sets iscopy to "false". The edit state (second path, scaled path,
 * file name, rotation) is filled in later by the updatePhoto overloads. updatePhoto(PhotoInfo)
 * restamps addtime, and getPhotoList and getUploadPhotoList sort ascending by addtime, so a photo
 * edited that way moves after those not yet edited. getUploadPhotoList also copies image files
 * into a per-uid recorder directory and saves their relative paths in DiyData under
 * "recorderImages". All data methods are synchronized on the instance from getInstan.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.DBHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotoDao {

	/**
	 * Created lazily by getInstan; the public constructor also lets callers build instances, each
	 * of which resets the static helper.
	 */
	private static PhotoDao mIntance;

	private static DBHelper mDBHelper;

	public PhotoDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * 返回PhotoDao对象实例
	 *
	 * @return
	 */
	public static PhotoDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new PhotoDao(mContext);
		}
		return mIntance;
	}

	/**
	 * 向照片选择表中插入数据
	 *
	 * @param mPhotoinfo
	 *            数据
	 */
	public synchronized void insertPhoto(PhotoInfo mPhotoinfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("photopath", mPhotoinfo.mPhotoPath);
		initialValues.put("scenename", mPhotoinfo.mSceneName);
		// Milliseconds since the epoch as a string; addtime sorts rows in the list queries.
		String time = String.valueOf(new Date().getTime());
		initialValues.put("addtime", time);
		// iscopy is stored as the text "false" or "true" and read back with Boolean.parseBoolean.
		initialValues.put("iscopy", "false");
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.insert("t_photoischooseinfo", "", initialValues);

	}

	/**
	 * 根据指定路径删除照片信息
	 *
	 * @param photopath
	 */
	public synchronized void deletePhotoByPath(String photopath,
			String sencename) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// Both path and scene must match, so a photo chosen in two scenes is removed from the
		// named scene only.
		mSQLiteDatabase.delete("t_photoischooseinfo",
				"photopath=? and scenename=?", new String[] { photopath,
						sencename });
	}

	public synchronized void deletePhotoBySceneName(String sceneName) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// Removes every photo of one scene and leaves other scenes' rows alone.
		mSQLiteDatabase.delete("t_photoischooseinfo", "scenename=?",
				new String[] { sceneName });
	}

	/**
	 * 按添加时间顺序获得 t_photoischooseinfo 表中所有的数据
	 *
	 * @return
	 */
	public synchronized ArrayList<PhotoInfo> getPhotoList() {
		ArrayList<PhotoInfo> mPhotos = new ArrayList<PhotoInfo>();
		String sql = "select * from t_photoischooseinfo  order by addtime asc";
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor =mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					PhotoInfo mPhotoInfo = new PhotoInfo();
					// Unlike the other readers, this fills every column, including scalepath,
					// addtime and iscopy.
					mPhotoInfo.mPhotoPath = cursor.getString(cursor
							.getColumnIndex("photopath"));
					mPhotoInfo.mFileName = cursor.getString(cursor
							.getColumnIndex("filename"));
					mPhotoInfo.mSecondPath = cursor.getString(cursor
							.getColumnIndex("secondpath"));
					mPhotoInfo.mScalePath = cursor.getString(cursor
							.getColumnIndex("scalepath"));
					mPhotoInfo.mRotateNum = cursor.getInt(cursor
							.getColumnIndex("rotatenum"));
					mPhotoInfo.mSceneName = cursor.getString(cursor
							.getColumnIndex("scenename"));
					mPhotoInfo.mAddTime = cursor.getString(cursor
							.getColumnIndex("addtime"));
					// parseBoolean ignores case and returns false for null or any other text, so a
					// row with no iscopy value reads as false.
					mPhotoInfo.mIsCopy = Boolean.parseBoolean(cursor
							.getString(cursor.getColumnIndex("iscopy")));
					mPhotos.add(mPhotoInfo);
				}
			}
			cursor.close();
		}
		return mPhotos;
	}

	/**
	 *
	 * 获得主页上传之前的回音
	 *
	 * @param mContext
	 * @param uid
	 * @param motionType
	 *            为1时复制整个临时图片目录，否则逐个复制照片
	 * @return
	 */
	public synchronized ArrayList<PhotoInfo> getUploadPhotoList(
			Context mContext, int uid, int motionType) {
		// Collects one relative path for each row whose copy succeeded; it is saved to DiyData
		// after the loop.
		StringBuffer sbBuffer = new StringBuffer();
		ArrayList<PhotoInfo> mPhotos = new ArrayList<PhotoInfo>();
		String sql = "select * from t_photoischooseinfo order by addtime asc";
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					// A row whose copy throws is skipped entirely: it adds neither a path nor a
					// PhotoInfo, and the loop moves on to the next row.
					try {
						PhotoInfo mPhotoInfo = new PhotoInfo();
						mPhotoInfo.mSecondPath = cursor.getString(cursor
								.getColumnIndex("secondpath"));
						mPhotoInfo.mFileName = cursor.getString(cursor
								.getColumnIndex("filename"));
						// The target is the fixed recorder root plus the uid, so uid 42 gives
						// ".../recorder/42/".
						String filePath = "/mnt/sdcard/9man/mcomics/recorder/" + uid
								+ File.separator;
						// With motionType 1, the same temp image directory is copied into the uid
						// directory once for each row; otherwise the row's secondpath file is
						// copied under its filename.
						if (motionType == 1) {
							FileHelper.getIntance().copy(
									"/mnt/sdcard/9man/mcomics/recorder/temp/images1/",
									filePath);
						} else {
							FileHelper.getIntance().copyFile(
									mPhotoInfo.mSecondPath,
									filePath + mPhotoInfo.mFileName);
						}

						// Every entry ends with a comma: uid 42 with files a.jpg and b.jpg gives
						// "recorder/42/a.jpg,recorder/42/b.jpg," because File.separator is "/" on
						// Android.
						sbBuffer.append("recorder" + File.separator + uid
								+ File.separator + mPhotoInfo.mFileName + ",");
						mPhotos.add(mPhotoInfo);

					} catch (Exception e) {
					}
				}
			}
			// Saved even when no row was copied, in which case the stored value is "".
			DiyData.getIntance().insertStringData(mContext, "recorderImages",
					sbBuffer.toString());
			cursor.close();
		}
		return mPhotos;
	}

	/**
	 * getPhotoInfoByFileName: 根据fileName获取相应的PhotoInfo对象
	 * 
	 * @param mFileName
	 * @param mSceneName
	 * @return
	 */
	public synchronized PhotoInfo getPhotoInfoByFileName(String mFileName,
			String mSceneName) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase
				.rawQuery(
						"select * from t_photoischooseinfo where filename=? and scenename=?",
						new String[] { mFileName, mSceneName });
		PhotoInfo mPhotoInfo = new PhotoInfo();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// mImageCounts holds how many rows matched the filename and scene, while the other
				// fields come from the first match. With no match, a PhotoInfo with default fields
				// is returned.
				mPhotoInfo.mImageCounts = cursor.getCount();
				mPhotoInfo.mPhotoPath = cursor.getString(cursor
						.getColumnIndex("photopath"));
				mPhotoInfo.mFileName = cursor.getString(cursor
						.getColumnIndex("filename"));
				mPhotoInfo.mSecondPath = cursor.getString(cursor
						.getColumnIndex("secondpath"));
				mPhotoInfo.mRotateNum = cursor.getInt(cursor
						.getColumnIndex("rotatenum"));
				mPhotoInfo.mSceneName = cursor.getString(cursor
						.getColumnIndex("scenename"));
			}
			cursor.close();
		}
		return mPhotoInfo;
	}

	/**
	 * 根据PhotoPath 得到当前的显示的rotatenum
	 *
	 * @param photoPath
	 *            当前照片的路径
	 * @return rotatenum + 90 新的rotatenum
	 */
	public synchronized int getRotatenumByPhotoPath(String photoPath) {
		int rotatenum = 0;
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(
				"select * from t_photoischooseinfo where photopath=?",
				new String[] { photoPath });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				rotatenum = cursor.getInt(cursor.getColumnIndex("rotatenum"));
			}
			cursor.close();
		}
		// Returns the stored angle plus 90, with no wrap and no write-back: 0 gives 90, 270 gives
		// 360, and a photopath with no row also gives 90.
		return rotatenum + 90;
	}

	/**
	 * 重置照片数据库中的rotatenum 为0
	 */

	public synchronized void updateRotatenums() {
		// Resets rotation to 0 and clears scalepath on every row, across all scenes.
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("rotatenum", 0);
		contentValues.put("scalepath", "");
		mSQLiteDatabase.update("t_photoischooseinfo", contentValues, null, null);
	}

	public synchronized boolean isExistByPath(String photopath,
			String scenename) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(
				"select * from t_photoischooseinfo where photopath=? and scenename=?",
				new String[] { photopath, scenename });
		if (cursor != null) {
			// Only the row count matters; the cursor is closed on both branches before returning.
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * 清除表数据 如照片，场景音乐等
	 */

	public synchronized void deletePhotos() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_photoischooseinfo", null, null);
	}

	/**
	 * Overload matching photopath and scenename; it leaves addtime and iscopy unchanged, so the
	 * row keeps its place in the addtime order.
	 */
	public synchronized void updatePhoto(String secondpath, String scalepath,
			String filename, int rotatenum, String photopath, String sencename) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("secondpath", secondpath);
		contentValues.put("scalepath", scalepath);
		contentValues.put("filename", filename);
		contentValues.put("rotatenum", rotatenum);
		mSQLiteDatabase.update("t_photoischooseinfo", contentValues,
				"photopath=? and scenename=?", new String[] { photopath,
						sencename });
	}

	/**
	 * 根据PhotoPath 更新数据库相关条目
	 *
	 * @param photoinfo
	 */
	public synchronized void updatePhoto(PhotoInfo photoinfo) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("secondpath", photoinfo.mSecondPath);
		contentValues.put("scalepath", photoinfo.mScalePath);
		contentValues.put("filename", photoinfo.mFileName);
		contentValues.put("rotatenum", photoinfo.mRotateNum);
		String time = String.valueOf(new Date().getTime());
		contentValues.put("addtime", time);
		contentValues.put("iscopy", String.valueOf(photoinfo.mIsCopy));
		// Matches on photopath alone, so the same photo in several scenes is updated in all of
		// them, and each of those rows gets the new addtime.
		mSQLiteDatabase.update("t_photoischooseinfo", contentValues,
				"photopath=?", new String[] { photoinfo.mPhotoPath });
	}

	/**
	 * 根据场景名称scenanme 获得照片列表
	 *
	 * @param sceneName
	 * @return
	 */
	public synchronized ArrayList<PhotoInfo> getPhotoWhereSencenameList(
			String sceneName) {
		ArrayList<PhotoInfo> mPhotos = new ArrayList<PhotoInfo>();
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		// There is no order by here, and scalepath, addtime, iscopy and mImageCounts are left at
		// their defaults in the returned objects.
		Cursor cursor = mSQLiteDatabase.rawQuery(
				"select * from t_photoischooseinfo where scenename=?",
				new String[] { sceneName });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					PhotoInfo mPhotoInfo = new PhotoInfo();
					mPhotoInfo.mPhotoPath = cursor.getString(cursor
							.getColumnIndex("photopath"));
					mPhotoInfo.mFileName = cursor.getString(cursor
							.getColumnIndex("filename"));
					mPhotoInfo.mSecondPath = cursor.getString(cursor
							.getColumnIndex("secondpath"));
					mPhotoInfo.mRotateNum = cursor.getInt(cursor
							.getColumnIndex("rotatenum"));
					mPhotoInfo.mSceneName = cursor.getString(cursor
							.getColumnIndex("scenename"));
					mPhotos.add(mPhotoInfo);

				}
			}
			cursor.close();
		}
		return mPhotos;
	}

	/**
	 * getPhotoCount: 获取照片的数量
	 * 
	 * @return
	 */
	public synchronized int getPhotoCount() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(
				"select * from t_photoischooseinfo ", null);
		int count = 0;
		if (cursor != null) {
			// Counts by querying every row; a null cursor gives 0.
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

}
