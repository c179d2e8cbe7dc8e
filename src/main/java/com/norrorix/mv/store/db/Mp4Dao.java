/*
 * Stores download records for chapter videos in t_mp4s, keyed by chapter id. insertMp4 deletes any
 * rows for the chapter before writing a fresh one from ChapterInfo and its nested mMp4Info,
 * updateMp4ByChapterId later changes just the progress fields, and getMp4ByChapterId rebuilds a
 * ChapterInfo from the stored row. The one instance comes from getInstan, and its methods are
 * synchronized, so the delete and insert inside insertMp4 cannot interleave with another call on
 * that instance.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.ChapterInfo;

public class Mp4Dao
{
	private static DBHelper mDBHelper = null;
	private static Mp4Dao mIntance = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public Mp4Dao(Context context)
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
	public static Mp4Dao getInstan(Context context)
	{
		if (mIntance == null)
		{
			mIntance = new Mp4Dao(context);
		}
		return mIntance;
	}

	public synchronized void insertMp4(ChapterInfo mChapterInfo)
	{
		// Deleting first keeps one row per chapter when inserts go through here; for chapter 12
		// any earlier progress row is dropped and replaced by the values below.
		delteMp4ByChapterId(mChapterInfo.mChapterId);
		ContentValues values = new ContentValues();
		values.put("chapterid", mChapterInfo.mChapterId);
		values.put("userid", mChapterInfo.mUserId);
		values.put("downloadurl", mChapterInfo.mMp4Info.mDownloadUrl);
		values.put("shareurl", mChapterInfo.mShareUrl);
		values.put("coverimage", mChapterInfo.mCoverImage);
		values.put("title", mChapterInfo.mTitle);
		values.put("content", mChapterInfo.mContent);
		values.put("filepath", mChapterInfo.mMp4Info.mFilePath);
		// filesize and completesize are text columns; SQLite converts the stored numbers back when
		// getMp4ByChapterId reads them with getLong.
		values.put("filesize", mChapterInfo.mMp4Info.mFileSize);
		values.put("completesize", mChapterInfo.mMp4Info.mCompleteSize);
		values.put("provalue", mChapterInfo.mMp4Info.mProValue);
		values.put("isregular", mChapterInfo.mMp4Info.mIsRegular);
		mDBHelper.getWritableDatabase().insert("t_mp4s", "_id", values);
	}

	public synchronized void delteMp4ByChapterId(int mChapterId)
	{
		mDBHelper.getWritableDatabase().delete("t_mp4s", "chapterid=?", new String[] { String.valueOf(mChapterId) });
	}

	public synchronized void updateMp4ByChapterId(ChapterInfo mChapterInfo)
	{
		ContentValues values = new ContentValues();
		// Only bytes done and progress value change; URL, path and sizes keep what insertMp4
		// wrote, and a chapter with no row stays without one.
		values.put("completesize", mChapterInfo.mMp4Info.mCompleteSize);
		values.put("provalue", mChapterInfo.mMp4Info.mProValue);
		mDBHelper.getWritableDatabase().update("t_mp4s", values, "chapterid=?", new String[] { String.valueOf(mChapterInfo.mChapterId) });
	}

	public synchronized ChapterInfo getMp4ByChapterId(int mChapterId)
	{
		// Returned even when no row matches, so callers get a default ChapterInfo rather than
		// null; the fields below write through mMp4Info, so a new ChapterInfo must already hold
		// that object.
		ChapterInfo mChapterInfo = new ChapterInfo();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_mp4s where chapterid=?", new String[] { String.valueOf(mChapterId) });
		if (null != cursor)
		{
			if (cursor.getCount() > 0)
			{
				// If several rows share the chapter id, the last one in cursor order is used.
				cursor.moveToLast();
				mChapterInfo.mChapterId = cursor.getInt(cursor.getColumnIndex("chapterid"));
				mChapterInfo.mUserId = cursor.getInt(cursor.getColumnIndex("userid"));
				mChapterInfo.mMp4Info.mDownloadUrl = cursor.getString(cursor.getColumnIndex("downloadurl"));
				mChapterInfo.mShareUrl = cursor.getString(cursor.getColumnIndex("shareurl"));
				mChapterInfo.mCoverImage = cursor.getString(cursor.getColumnIndex("coverimage"));
				mChapterInfo.mTitle = cursor.getString(cursor.getColumnIndex("title"));
				mChapterInfo.mContent = cursor.getString(cursor.getColumnIndex("content"));
				mChapterInfo.mMp4Info.mFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
				mChapterInfo.mMp4Info.mFileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
				mChapterInfo.mMp4Info.mCompleteSize = cursor.getLong(cursor.getColumnIndex("completesize"));
				mChapterInfo.mMp4Info.mProValue = cursor.getInt(cursor.getColumnIndex("provalue"));
				mChapterInfo.mMp4Info.mIsRegular = cursor.getInt(cursor.getColumnIndex("isregular"));
			}
			cursor.close();
		}
		return mChapterInfo;
	}
}
