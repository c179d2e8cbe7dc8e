/*
 * Stores per-chapter MV download records in the t_vedio table through one lazily created instance
 * that shares a single DBHelper. An insert first deletes rows with the same chapterid, and
 * download progress is then written back by chapterid. The isregular flag is set by URL through
 * updateRegular and consumed by getNotRegularVedios, which returns rows flagged 1 and resets each
 * flag to 0. Every public database method is synchronized on the instance, so calls through it run
 * one at a time.
 */
package com.norrorix.mv.store.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.download.VedioInfo;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

public class VedioDao {

	/**
	 * Created on the first getInstan call and returned unchanged afterwards.
	 */
	private static VedioDao instan;
	/**
	 * Static and set only in the constructor, so it holds the DBHelper obtained with the first
	 * Context passed to getInstan.
	 */
	private static DBHelper dbHelper;

	private VedioDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static VedioDao getInstan(Context context) {
		if (instan == null) {
			instan = new VedioDao(context);
		}
		return instan;
	}

	// 插入一条vedioinfo数据
	public synchronized void insertVedioInfo(VedioInfo vedioinfo) {
		// Because of this delete, inserting a chapterid that already has rows replaces them
		// instead of adding a second row.
		deleteVedioInfoByChapterId(vedioinfo.chapterid);// 先删除掉原有的vedioinfo数据
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", vedioinfo.uid);
		cv.put("vediourl", vedioinfo.vediourl);
		cv.put("title", vedioinfo.title);
		cv.put("indexno", vedioinfo.indexno);
		cv.put("chapterid", vedioinfo.chapterid);
		cv.put("templateid", vedioinfo.templateid);
		cv.put("filepath", vedioinfo.filepath);
		cv.put("smallfullcovimg", vedioinfo.smallfullcovimg);
		cv.put("vediosize", vedioinfo.vediosize);
		cv.put("completesize", vedioinfo.completesize);
		cv.put("provalue", vedioinfo.provalue);
		// The bean's isregular value is not stored; every insert starts at 0, and updateRegular
		// changes it later.
		cv.put("isregular", 0);
		// "_id" is the null-column argument SQLite uses only when the values are empty, which they
		// never are here.
		db.insert("t_vedio", "_id", cv);
	}

	// 根据章节id删除一条vedioinfo数据
	public synchronized void deleteVedioInfoByChapterId(int chapterid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The id is passed as a string bind argument; deleting a chapterid with no rows simply
		// removes nothing.
		db.delete("t_vedio", "chapterid=?", // 删除的数据
				new String[] { chapterid + "" });
	}

	// 根据章节id更新下载进度
	public synchronized void updateProValue(int chapterid, long completesize, int provalue) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("completesize", completesize);
		cv.put("provalue", provalue);
		// Updates every row with this chapterid; if none exists, nothing is written and no row is
		// created.
		db.update("t_vedio", cv, "chapterid=?", new String[] { chapterid + "" });
	}

	// 获取已开始下载(completesize不为0)的记录总数
	public synchronized int getCount() {
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows with completesize 0 are excluded, so a record inserted before any bytes arrive is
		// not counted.
		Cursor cursor = db.rawQuery("select * from t_vedio where completesize!=0", null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	// 根据vediourl更新是否常规下载
	public synchronized void updateRegular(int regularcount, String vediourl) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isregular", regularcount);
		// Matches by URL rather than chapterid, so every row sharing this vediourl gets the same
		// flag.
		db.update("t_vedio", cv, "vediourl=?", new String[] { vediourl });
	}

	// 获取常规下载连接，并将其标记重置为0
	public synchronized ArrayList<VedioInfo> getNotRegularVedios() {
		ArrayList<VedioInfo> vedio_data = new ArrayList<VedioInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only rows flagged exactly 1 are read; other nonzero values written by updateRegular are
		// not matched.
		Cursor cursor = db.rawQuery("select * from t_vedio where isregular=1", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				VedioInfo vedioInfo = new VedioInfo();
				vedioInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				vedioInfo.vediourl = cursor.getString(cursor.getColumnIndex("vediourl"));
				vedioInfo.title = cursor.getString(cursor.getColumnIndex("title"));
				vedioInfo.indexno = cursor.getInt(cursor.getColumnIndex("indexno"));
				vedioInfo.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
				vedioInfo.templateid = cursor.getInt(cursor.getColumnIndex("templateid"));
				vedioInfo.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				vedioInfo.smallfullcovimg = cursor.getString(cursor.getColumnIndex("smallfullcovimg"));
				vedioInfo.vediosize = cursor.getLong(cursor.getColumnIndex("vediosize"));
				vedioInfo.completesize = cursor.getLong(cursor.getColumnIndex("completesize"));
				vedioInfo.provalue = cursor.getInt(cursor.getColumnIndex("provalue"));
				vedioInfo.isregular = cursor.getInt(cursor.getColumnIndex("isregular"));
				// Each row is added with isregular as read (for example 1) and then reset to 0 in
				// the table while the cursor is still open, so a second call returns only rows
				// flagged again since then.
				vedio_data.add(vedioInfo);
				// 更新是否常规下载
				updateRegular(0, vedioInfo.vediourl);
				cursor.moveToNext();
			}
		}
		// With no matching rows the loop is skipped and an empty list is returned.
		cursor.close();
		return vedio_data;
	}
	
	//  根据章节id获得数据
	public synchronized  VedioInfo getVedioInfoByChapterId(int chapterId)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_vedio where chapterid=?",
				  new String[] { String.valueOf(chapterId) });
		// When no row matches, this bean is returned with its declared defaults and chapterid 0,
		// never null.
		VedioInfo vedioInfo = new VedioInfo();
		if (cursor.getCount() > 0) {
			// If several rows share the chapterid, the last one in the query result is read.
			cursor.moveToLast();
				vedioInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				vedioInfo.vediourl = cursor.getString(cursor.getColumnIndex("vediourl"));
				vedioInfo.title = cursor.getString(cursor.getColumnIndex("title"));
				vedioInfo.indexno = cursor.getInt(cursor.getColumnIndex("indexno"));
				vedioInfo.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
				vedioInfo.templateid = cursor.getInt(cursor.getColumnIndex("templateid"));
				vedioInfo.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				vedioInfo.smallfullcovimg = cursor.getString(cursor.getColumnIndex("smallfullcovimg"));
				vedioInfo.vediosize = cursor.getLong(cursor.getColumnIndex("vediosize"));
				vedioInfo.completesize = cursor.getLong(cursor.getColumnIndex("completesize"));
				vedioInfo.provalue = cursor.getInt(cursor.getColumnIndex("provalue"));
				vedioInfo.isregular = cursor.getInt(cursor.getColumnIndex("isregular"));
		}
		cursor.close();
		
		return vedioInfo;
	}
}
