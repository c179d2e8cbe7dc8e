/*
 * Keeps the download record of an exported video in t_mp4, one row per chapterid. Each row holds
 * the progress (completesize, provalue) and an isregular flag. insertMp4Info upserts the full
 * record, updateProValue rewrites only the progress, and updateRegular sets the flag by vediourl.
 * getNotRegularVedios then lists rows flagged 1. All reads go through getComic, so its column
 * names must match the ones written here.
 */
package com.norrorix.mv.store.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

/**
 * 导出视频的下载记录（t_mp4），每个作品（chapterid）一条
 */
public class Mp4Dao {

	private static Mp4Dao mIntance;
	private static DBHelper mDBHelper;

	private Mp4Dao(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	public static Mp4Dao getInstan(Context context) {
		if (mIntance == null) {
			mIntance = new Mp4Dao(context);
		}
		return mIntance;
	}

	/**
	 * 保存作品的下载信息；已有该作品时更新（保留isregular），否则新增
	 */
	public synchronized void insertMp4Info(Comic comic) {
		ContentValues values = new ContentValues();
		values.put("uid", comic.uid);
		values.put("vediourl", comic.vediourl);
		values.put("title", comic.title);
		values.put("sharecontent", comic.sharecontent);
		values.put("shareurl", comic.shareurl);
		values.put("indexno", comic.indexno);
		values.put("chapterid", comic.chapterid);
		values.put("templateid", comic.templateid);
		values.put("filepath", comic.filepath);
		// The column is smallfullcovimg while the field is smallfullcoverimg; getComic reads the
		// same column name back.
		values.put("smallfullcovimg", comic.smallfullcoverimg);
		values.put("vediosize", comic.vedioSize);
		values.put("completesize", comic.completeSize);
		values.put("provalue", comic.proValue);
		values.put("fromtype", comic.fromType);
		String[] args = { String.valueOf(comic.chapterid) };
		// Tries the update first. If it changed a row, the record already existed, and its stored
		// isregular keeps its value because values has no isregular key yet.
		if (mDBHelper.getWritableDatabase().update("t_mp4", values, "chapterid=?", args) == 0) {
			// Only a brand-new record gets isregular 0.
			values.put("isregular", 0);
			mDBHelper.getWritableDatabase().insert("t_mp4", "_id", values);
		}
	}

	/**
	 * 取作品的下载信息；没有记录时返回空的Comic
	 */
	public synchronized Comic getMp4InfoByChapterId(int chapterid) {
		// Returns a fresh Comic when no row exists, so callers never receive null. If several rows
		// match, only the first is read.
		Comic comic = new Comic();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_mp4 where chapterid=?", new String[] { String.valueOf(chapterid) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				comic = getComic(cursor);
			}
			cursor.close();
		}
		return comic;
	}

	/**
	 * 更新下载进度
	 */
	public synchronized void updateProValue(Comic comic) {
		ContentValues values = new ContentValues();
		values.put("completesize", comic.completeSize);
		values.put("provalue", comic.proValue);
		// Matches rows by chapterid. With no record the update changes nothing, so the progress is
		// stored only after insertMp4Info has created the row.
		mDBHelper.getWritableDatabase().update("t_mp4", values, "chapterid=?",
				new String[] { String.valueOf(comic.chapterid) });
	}

	/**
	 * 设置下载状态：1为非正常（下载中被中断）
	 */
	public synchronized void updateRegular(int isregular, String vediourl) {
		ContentValues values = new ContentValues();
		values.put("isregular", isregular);
		// Keyed by vediourl, unlike the other writes, so every row with that URL gets the same
		// flag.
		mDBHelper.getWritableDatabase().update("t_mp4", values, "vediourl=?", new String[] { vediourl });
	}

	/**
	 * 下载中被中断（isregular为1）的视频
	 */
	public synchronized ArrayList<Comic> getNotRegularVedios() {
		ArrayList<Comic> list = new ArrayList<Comic>();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_mp4 where isregular=?", new String[] { "1" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(getComic(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The shared row-to-Comic mapping. Looking columns up by name makes it independent of column
	 * order. The cursor must already be positioned on a row.
	 */
	private Comic getComic(Cursor cursor) {
		Comic comic = new Comic();
		comic.uid = cursor.getInt(cursor.getColumnIndex("uid"));
		comic.vediourl = cursor.getString(cursor.getColumnIndex("vediourl"));
		comic.title = cursor.getString(cursor.getColumnIndex("title"));
		comic.sharecontent = cursor.getString(cursor.getColumnIndex("sharecontent"));
		comic.shareurl = cursor.getString(cursor.getColumnIndex("shareurl"));
		comic.indexno = cursor.getInt(cursor.getColumnIndex("indexno"));
		comic.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
		comic.templateid = cursor.getInt(cursor.getColumnIndex("templateid"));
		comic.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
		comic.smallfullcoverimg = cursor.getString(cursor.getColumnIndex("smallfullcovimg"));
		comic.vedioSize = cursor.getLong(cursor.getColumnIndex("vediosize"));
		comic.completeSize = cursor.getLong(cursor.getColumnIndex("completesize"));
		comic.proValue = cursor.getInt(cursor.getColumnIndex("provalue"));
		comic.isregular = cursor.getInt(cursor.getColumnIndex("isregular"));
		comic.fromType = cursor.getInt(cursor.getColumnIndex("fromtype"));
		return comic;
	}
}
