/*
 * Keeps the current music settings for a DIY work in t_music. insertMusic clears the table before
 * inserting, so the table holds one row after each insertMusic call. updateMusicInfo and
 * updateRecorder rewrite their columns on every row, with no where clause. getMusicInfo reads the
 * last row, and on an empty table it seeds an empty MusicInfo row so that later updates have a row
 * to change. All data methods are synchronized on the getInstan instance.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.DBHelper;

public class MusicDao {

	private static MusicDao mIntance;

	private static DBHelper mDBHelper;

	private MusicDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static MusicDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new MusicDao(mContext);
		}
		return mIntance;
	}

	/**
	 * 插入音乐信息
	 *
	 * @param music
	 */
	public synchronized void insertMusic(MusicInfo music) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// Clearing first leaves a single row; deleteMusic re-enters the monitor already held by
		// this call.
		deleteMusic();
		ContentValues initialValues = new ContentValues();
		initialValues.put("songname", music.songname);
		initialValues.put("ycname", music.ycname);
		initialValues.put("fcname", music.fcname);
		initialValues.put("islocaloronline", music.islocaloronline);
		initialValues.put("ishasmusic", music.ishasmusic);
		initialValues.put("secondpath", music.secondpath);
		initialValues.put("bmpath", music.bmpath);
		mSQLiteDatabase.insert("t_music", "_id", initialValues);
	}
	/**
	 *更新音乐信息
	 */
	public synchronized void updateMusicInfo(MusicInfo musicInfo) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		// 音乐名称
		initialValues.put("songname", musicInfo.songname);
		// 拼音名称
		initialValues.put("fcname", musicInfo.fcname);
		// 原唱名称
		initialValues.put("ycname", musicInfo.ycname);
		// Writes only the three name columns on all rows; the recorder path, flags and bmpath keep
		// their values.
		mSQLiteDatabase.update("t_music", initialValues, null, null);
	}
	/**
	 * 获得音乐对于的信息，表为空时插入一条空记录
	 */
	public synchronized MusicInfo getMusicInfo() {
		MusicInfo music = new MusicInfo();
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery("select * from t_music", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// When more than one row exists, the last one the query returns is read.
				cursor.moveToLast();
				music.songname = cursor.getString(cursor
						.getColumnIndex("songname"));
				music.ycname = cursor.getString(cursor
						.getColumnIndex("ycname"));
				music.fcname = cursor.getString(cursor
						.getColumnIndex("fcname"));
				music.islocaloronline = cursor.getInt(cursor
						.getColumnIndex("islocaloronline"));
				music.ishasmusic = cursor.getInt(cursor
						.getColumnIndex("ishasmusic"));
				music.secondpath = cursor.getString(cursor
						.getColumnIndex("secondpath"));
				music.bmpath = cursor.getString(cursor
						.getColumnIndex("bmpath"));
			} else {
				// On an empty table the returned MusicInfo is a fresh default object, not read
				// from the table; the seeded row only affects later calls.
				insertMusic(new MusicInfo());
			}
			cursor.close();
		}
		return music;
	}
	/**
	 * 更新配音
	 */
	public synchronized void updateRecorder(MusicInfo mMusicInfo) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		// 录音配音的路径
		initialValues.put("secondpath", mMusicInfo.secondpath);
		// 是否存在配音
		initialValues.put("ishasmusic", mMusicInfo.ishasmusic);
		// 音乐来源：本地或在线
		initialValues.put("islocaloronline", mMusicInfo.islocaloronline);
		// Writes only the recorder-related columns on every row and leaves the names untouched; if
		// the table is empty, nothing is written.
		mSQLiteDatabase.update("t_music", initialValues, null, null);	
	}
	/**
	 * 删除音乐表中的信息
	 */
	public synchronized void deleteMusic() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_music", null, null);
	}


}
