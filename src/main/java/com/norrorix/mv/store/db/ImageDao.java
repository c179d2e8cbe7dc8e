/*
 * Keeps records of image files in the t_images table, matched by file path. insertImage adds a row
 * stamped with the current time, isExistByFilePath and deleteImageByFilePath match on the path,
 * and getAllImages reads every row back into ImageInfo objects. The data methods are synchronized
 * on the one instance that getInstan creates lazily, and each asks the shared DBHelper for a
 * readable or writable database on every call.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.ImageInfo;

import java.util.ArrayList;
import java.util.Date;

public class ImageDao
{
	/**
	 * Static, so it is shared by every instance; each constructor call replaces it with what
	 * DBHelper.getInstance returns for the given context.
	 */
	private static DBHelper mDBHelper = null;
	private static ImageDao mIntance = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ImageDao(Context context)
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
	public static ImageDao getInstan(Context context)
	{
		// Created on the first call; later calls return the same object and ignore their context
		// argument.
		if (mIntance == null)
		{
			mIntance = new ImageDao(context);
		}
		return mIntance;
	}

	/**
	 * 插入图片
	 * 
	 * @param mImage
	 */
	public synchronized void insertImage(ImageInfo mImage)
	{
		ContentValues values = new ContentValues();
		values.put("filepath", mImage.mFilePath);
		values.put("md5path", mImage.mMd5Path);
		// Stored as the decimal string of epoch milliseconds to fit the text addtime column, so
		// 1500000000000 is saved as "1500000000000".
		values.put("addtime", String.valueOf(new Date().getTime()));
		// The "_id" null column hack lets SQLite insert even if values were empty; no duplicate
		// check is made here, so call isExistByFilePath first if one row per path is wanted.
		mDBHelper.getWritableDatabase().insert("t_images", "_id", values);
	}

	/**
	 * 删除图片文件
	 * 
	 * @param mImageInfo
	 */
	public synchronized void deleteImageByFilePath(ImageInfo mImageInfo)
	{
		// Removes every row whose filepath equals the given path, so duplicates inserted earlier
		// are removed together.
		mDBHelper.getWritableDatabase().delete("t_images", "filepath=? ", new String[] { mImageInfo.mFilePath });
	}

	/**
	 * 修改图片文件
	 * 
	 * @param mImageInfo
	 * @param mOldFileName
	 */
	public synchronized void updateImageByFilePathAndDraftNameAndGroupName(ImageInfo mImageInfo, String mOldFileName)
	{
		ContentValues values = new ContentValues();
		values.put("filepath", mImageInfo.mFilePath);
		values.put("md5path", mImageInfo.mMd5Path);
		values.put("filename", mImageInfo.mFileName);
		values.put("addtime", String.valueOf(new Date().getTime()));
		// Rows are matched by the old path plus the draft and group names held in mImageInfo,
		// while the new path, md5 path, name and a fresh time are written; if no row matches,
		// nothing changes.
		mDBHelper.getWritableDatabase().update("t_images", values, "filepath=? and draftname=? and groupname=?", new String[] { mOldFileName, mImageInfo.mDraftName, mImageInfo.mGroupName });
	}

	/**
	 * 获取所有的图片
	 * 
	 * @return
	 */
	public synchronized ArrayList<ImageInfo> getAllImages()
	{
		ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_images ", null);
		if (null != cursor)
		{
			// An empty table skips the loop, but the cursor is still closed below.
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					ImageInfo diyCartoonImageInfo = new ImageInfo();
					diyCartoonImageInfo.mFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
					diyCartoonImageInfo.mMd5Path = cursor.getString(cursor.getColumnIndex("md5path"));
					diyCartoonImageInfo.mAddTime = cursor.getString(cursor.getColumnIndex("addtime"));

					mImageInfos.add(diyCartoonImageInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return mImageInfos;
	}

	/**
	 * 判断图片是否已存在
	 * 
	 * @param mImageInfo
	 */
	public synchronized boolean isExistByFilePath(ImageInfo mImageInfo)
	{
		boolean isExist = false;
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_images where filepath=? ", new String[] { mImageInfo.mFilePath });
		if (null != cursor)
		{
			// Any count above zero means present, so two rows with the same path still give true.
			if (cursor.getCount() > 0)
			{
				isExist = true;
			}
			else
			{
				isExist = false;
			}
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 删除所有本地图片
	 */
	public synchronized void deleteAllImages()
	{
		mDBHelper.getWritableDatabase().delete("t_images", null, null);
	}
}
