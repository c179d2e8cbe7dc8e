/*
 * Keeps one chosen music track in t_musics. insertMusic empties the table and then writes the new
 * track, updateMusic rewrites md5 path and file name on every row, and getMusic returns the last
 * row, or an empty MusicInfo when there is none. The instance is created lazily by getInstan and
 * its data methods are synchronized.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.MusicInfo;

public class MusicDao
{
	private static DBHelper mDBHelper = null;
	private static MusicDao mIntance = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MusicDao(Context context)
	{
		mDBHelper = DBHelper.getInstance(context);
	}

	/**
	 * GetInstan
	 * 
	 * @param context
	 *            应用上下文
	 * @return
	 */
	public static MusicDao getInstan(Context context)
	{
		if (mIntance == null)
		{
			mIntance = new MusicDao(context);
		}
		return mIntance;
	}

	public synchronized void insertMusic(MusicInfo mMusicInfo)
	{
		// Clearing first keeps the table at one row, so the update and select below, which have no
		// where clause, act on that one track.
		deleteMusic();
		ContentValues values = new ContentValues();
		values.put("filepath", mMusicInfo.mFilePath);
		values.put("md5path", mMusicInfo.mMd5Path);
		values.put("filename", mMusicInfo.mFileName);
		values.put("songname", mMusicInfo.mSongName);
		values.put("singername", mMusicInfo.mSingerName);
		mDBHelper.getWritableDatabase().insert("t_musics", "_id", values);
	}

	public synchronized void deleteMusic()
	{
		mDBHelper.getWritableDatabase().delete("t_musics", null, null);
	}

	public synchronized void updateMusic(MusicInfo mMusicInfo)
	{
		ContentValues values = new ContentValues();
		values.put("md5path", mMusicInfo.mMd5Path);
		values.put("filename", mMusicInfo.mFileName);
		// No where clause: every row changes, which is the stored track when insertMusic kept the
		// table to one row; on an empty table nothing is written.
		mDBHelper.getWritableDatabase().update("t_musics", values, null, null);
	}

	public synchronized MusicInfo getMusic()
	{
		MusicInfo mMusicInfo = new MusicInfo();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_musics", null);
		if (null != cursor)
		{
			if (cursor.getCount() > 0)
			{
				// With one row this is the stored track; when the table is empty the fields keep
				// their MusicInfo defaults.
				cursor.moveToLast();
				mMusicInfo.mFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
				mMusicInfo.mMd5Path = cursor.getString(cursor.getColumnIndex("md5path"));
				mMusicInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
				mMusicInfo.mSongName = cursor.getString(cursor.getColumnIndex("songname"));
				mMusicInfo.mSingerName = cursor.getString(cursor.getColumnIndex("singername"));
			}
			cursor.close();
		}
		return mMusicInfo;
	}
}
