/*
 * Records videos in table t_video, mapped to and from VideoInfo, and lets callers find, update and
 * delete them either by video type or by scene position and seat type. Lookups that return a
 * single VideoInfo take the last matching row and return a VideoInfo with default fields when
 * nothing matches, so an unmatched lookup shows up only through those default values. Transcode
 * state is stored per row and changed in bulk by type, with one update limited to rows whose
 * transcode is 3. All methods are synchronized and share the DBHelper.
 */
package com.norrorix.mv.store.db.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

public class VideoDao
{
	private static VideoDao mIntance;
	private static DBHelper mDBHelper;

	public VideoDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static VideoDao getInstan(Context mContext)
	{
		if (mIntance == null)
		{
			mIntance = new VideoDao(mContext);
		}
		return mIntance;
	}

	/**
	 * 添加视频到数据库
	 * 
	 * @param mVideoInfo
	 */
	public synchronized void insertVideo(VideoInfo mVideoInfo)
	{
		// Every call adds a new row, so two rows can share a type or a scene position and seat
		// type, and the single-row lookups then return the last match.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("temppath", mVideoInfo.mTempPath);
		mContentValues.put("videopath", mVideoInfo.mVideoPath);
		mContentValues.put("videotype", mVideoInfo.mVideoType);
		mContentValues.put("videofilename", mVideoInfo.mVideoFileName);
		mContentValues.put("transcode", mVideoInfo.mTransCode);
		mContentValues.put("videoface", mVideoInfo.mVideoFace);
		mContentValues.put("sceneposition", mVideoInfo.mScenePosition);
		mContentValues.put("seattype", mVideoInfo.mSeatType);
		mContentValues.put("videowidth", mVideoInfo.mVideoWidth);
		mContentValues.put("videoheight", mVideoInfo.mVideoHeight);
		mDBHelper.getWritableDatabase().insert("t_video", "_id",
				mContentValues);
	}

	/**
	 * 删除所有的视频
	 */
	public synchronized void deletVideos()
	{
		// Removes every row of every type.
		mDBHelper.getWritableDatabase().delete("t_video", null, null);
	}

	/**
	 * 查询某一类型视频的列表
	 * 
	 * @param mVideoType
	 * @return
	 */
	public synchronized ArrayList<VideoInfo> getViodesByType(int mVideoType)
	{
		// Builds one VideoInfo per matching row, filling all ten stored columns, in the order the
		// query returns the rows.
		ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_video where videotype=?",
				new String[] { String.valueOf(mVideoType) });
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					VideoInfo mVideoInfo = new VideoInfo();
					mVideoInfo.mTempPath = mCursor.getString(mCursor
							.getColumnIndex("temppath"));
					mVideoInfo.mVideoPath = mCursor.getString(mCursor
							.getColumnIndex("videopath"));
					mVideoInfo.mVideoType = mCursor.getInt(mCursor
							.getColumnIndex("videotype"));
					mVideoInfo.mVideoFileName = mCursor.getString(mCursor
							.getColumnIndex("videofilename"));
					mVideoInfo.mTransCode = mCursor.getInt(mCursor
							.getColumnIndex("transcode"));
					mVideoInfo.mVideoFace = mCursor.getString(mCursor
							.getColumnIndex("videoface"));
					mVideoInfo.mScenePosition = mCursor.getInt(mCursor
							.getColumnIndex("sceneposition"));
					mVideoInfo.mSeatType = mCursor.getInt(mCursor
							.getColumnIndex("seattype"));
					mVideoInfo.mVideoWidth = mCursor.getInt(mCursor
							.getColumnIndex("videowidth"));
					mVideoInfo.mVideoHeight = mCursor.getInt(mCursor
							.getColumnIndex("videoheight"));
					mVideoList.add(mVideoInfo);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
		return mVideoList;
	}

	/**
	 * 根据视频类型查询该类型的最后一个视频
	 * 
	 * @param mVideoType
	 * @return
	 */
	public synchronized VideoInfo getVideoByType(int mVideoType)
	{
		// If rows X and then Y have type 1, getVideoByType(1) returns Y, the later row in cursor
		// order; with no rows it returns a VideoInfo with default fields.
		VideoInfo mVideoInfo = new VideoInfo();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_video where videotype=?",
				new String[] { String.valueOf(mVideoType) });
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToLast();
				mVideoInfo.mTempPath = mCursor.getString(mCursor
						.getColumnIndex("temppath"));
				mVideoInfo.mVideoPath = mCursor.getString(mCursor
						.getColumnIndex("videopath"));
				mVideoInfo.mVideoType = mCursor.getInt(mCursor
						.getColumnIndex("videotype"));
				mVideoInfo.mVideoFileName = mCursor.getString(mCursor
						.getColumnIndex("videofilename"));
				mVideoInfo.mTransCode = mCursor.getInt(mCursor
						.getColumnIndex("transcode"));
				mVideoInfo.mVideoFace = mCursor.getString(mCursor
						.getColumnIndex("videoface"));
				mVideoInfo.mScenePosition = mCursor.getInt(mCursor
						.getColumnIndex("sceneposition"));
				mVideoInfo.mSeatType = mCursor.getInt(mCursor
						.getColumnIndex("seattype"));
				mVideoInfo.mVideoWidth = mCursor.getInt(mCursor
						.getColumnIndex("videowidth"));
				mVideoInfo.mVideoHeight = mCursor.getInt(mCursor
						.getColumnIndex("videoheight"));
			}
			mCursor.close();
		}
		return mVideoInfo;
	}

	/**
	 * 获取某一类型的视频数量
	 * 
	 * @param mVideoType
	 * @return
	 */
	public synchronized int getCountByViodeType(int mVideoType)
	{
		// Counts by loading every matching row and reading the cursor size; a null cursor leaves
		// the count at 0.
		int mCount = 0;
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_video where videotype=?",
				new String[] { String.valueOf(mVideoType) });
		if (mCursor != null)
		{
			mCount = mCursor.getCount();
			mCursor.close();
		}
		return mCount;
	}

	public synchronized void updateVideoByType(VideoInfo mVideoInfo)
	{
		// Matches on mVideoInfo.mVideoType, so every row of that type gets the same path, file
		// name and transcode; the other fields of mVideoInfo are ignored.
		ContentValues contentValues = new ContentValues();
		contentValues.put("videopath", mVideoInfo.mVideoPath);
		contentValues.put("videofilename", mVideoInfo.mVideoFileName);
		contentValues.put("transcode", mVideoInfo.mTransCode);
		mDBHelper.getWritableDatabase().update("t_video", contentValues,
				"videotype=?",
				new String[] { String.valueOf(mVideoInfo.mVideoType) });
	}

	public synchronized void updateTransCodeByType(int mTransCode, int mVideoType)
	{
		// Sets transcode on every row of the type whatever its current value, unlike
		// updateTransCodeAndVideoPathByType.
		ContentValues contentValues = new ContentValues();
		contentValues.put("transcode", mTransCode);
		mDBHelper.getWritableDatabase().update("t_video", contentValues,
				"videotype=?", new String[] { String.valueOf(mVideoType) });
	}

	/**
	 * 修改该类型中转码状态为3的视频的路径和转码状态
	 * 
	 * @param mVideopath
	 * @param mTransCode
	 * @param mVideoType
	 */
	public synchronized void updateTransCodeAndVideoPathByType(
			String mVideopath, int mTransCode, int mVideoType)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("videopath", mVideopath);
		contentValues.put("transcode", mTransCode);
		// The fixed second argument limits the change to rows whose transcode is 3, so rows of the
		// same type in other states keep their path.
		mDBHelper.getWritableDatabase().update(
				"t_video",
				contentValues,
				"videotype=? and transcode=?",
				new String[] { String.valueOf(mVideoType),
						String.valueOf(3) });
	}

	/**
	 * 根据场景位置和座位类型查询视频
	 * 
	 * @param sceneposition
	 * @param seattype
	 * @return
	 */
	public synchronized VideoInfo getVideoByScenePosition(int sceneposition,
			int seattype)
	{
		// Unlike getVideoByType, this fills only seven fields, so transcode, width and height stay
		// at their defaults even when the row holds values.
		VideoInfo mVideoInfo = new VideoInfo();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_video where sceneposition=? and seattype=?",
				new String[] { String.valueOf(sceneposition),
						String.valueOf(seattype) });
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToLast();
				mVideoInfo.mTempPath = mCursor.getString(mCursor
						.getColumnIndex("temppath"));
				mVideoInfo.mVideoPath = mCursor.getString(mCursor
						.getColumnIndex("videopath"));
				mVideoInfo.mVideoType = mCursor.getInt(mCursor
						.getColumnIndex("videotype"));
				mVideoInfo.mVideoFileName = mCursor.getString(mCursor
						.getColumnIndex("videofilename"));
				mVideoInfo.mVideoFace = mCursor.getString(mCursor
						.getColumnIndex("videoface"));
				mVideoInfo.mScenePosition = mCursor.getInt(mCursor
						.getColumnIndex("sceneposition"));
				mVideoInfo.mSeatType = mCursor.getInt(mCursor
						.getColumnIndex("seattype"));
			}
			mCursor.close();
		}
		return mVideoInfo;
	}

	public synchronized void deleteVideoByScenePosition(int sceneposition)
	{
		// Ignores seat type, so all seats at that scene position are removed;
		// deleteVideoByScenePostionAndSeatType limits the delete to one seat.
		mDBHelper.getWritableDatabase().delete("t_video", "sceneposition=?",
				new String[] { String.valueOf(sceneposition) });
	}

	public synchronized void deleteVideoByScenePostionAndSeatType(
			int sceneposition, int seattype)
	{
		mDBHelper.getWritableDatabase().delete(
				"t_video",
				"sceneposition=? and seattype=?",
				new String[] { String.valueOf(sceneposition),
						String.valueOf(seattype) });
	}

	/**
	 * 修改场景
	 * 
	 * @param sceneposition
	 *            原来的场景
	 * @param newsceneposition
	 *            新的场景
	 */
	public synchronized void updateVideoByScenePosition(int sceneposition,
			int newsceneposition)
	{
		// Moves every row at the old position to the new one; any rows already at newsceneposition
		// then share it with the moved rows, and later lookups and deletes by position treat both
		// groups alike.
		ContentValues contentValues = new ContentValues();
		contentValues.put("sceneposition", newsceneposition);
		mDBHelper.getWritableDatabase().update("t_video", contentValues,
				"sceneposition=?",
				new String[] { String.valueOf(sceneposition) });
	}
}
