/*
 * Keeps one APK record (path, size and progress) in t_apks through a lazily created singleton over
 * DBHelper's shared database. insertApkInfo clears the table before adding a row, so writes made
 * here leave at most one row. getApkInfo reads that row back, updateProValue overwrites its
 * progress, and isExistApkInfo reports whether a non-zero size is stored. Every data method is
 * synchronized on the one instance.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.ApkInfo;

public class ApkDao
{
	
	private static ApkDao mIntance;
	private static DBHelper mDBHelper;

	private ApkDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * Creates the instance on the first call; later calls return the same object whatever context
	 * they pass.
	 */
	public static ApkDao getInstan(Context mContext)
	{
		if (mIntance == null)
			mIntance = new ApkDao(mContext);
		return mIntance;
	}
/**
 * 插入一条记录
 */
	public synchronized void insertApkInfo(ApkInfo mApkInfo)
	{

		// Clearing first keeps a single row, which updateProValue and getApkInfo rely on since
		// they use no row filter.
		deleteApkInfo();

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("apkpath", mApkInfo.apkPath);
		// A new record always starts with no bytes completed and progress 0.
		mContentValues.put("completesize", 0);
		mContentValues.put("provalue",0);
		mContentValues.put("apksize",mApkInfo.apkSize);
		mDBHelper.getWritableDatabase().insert("t_apks", "_id", mContentValues);

		
	}

	/**
	 * 删除所有记录
	 */
	public synchronized void deleteApkInfo()
	{
		mDBHelper.getWritableDatabase().delete("t_apks", null, null);
	}

	/**
	 * 获取数据库中apk路径
	 *
	 */
	public synchronized ApkInfo getApkInfo(){

		ApkInfo mApkInfo = new ApkInfo();

		Cursor cursor =	mDBHelper.getReadableDatabase().
				rawQuery("select * from " + "t_apks", null);

		if (cursor != null) {

			if (cursor.getCount() >0) {
				// Takes the last row if several exist; an empty table returns a new ApkInfo with
				// its default fields.
				cursor.moveToLast();

				mApkInfo.apkPath =  cursor.getString(cursor.getColumnIndex("apkpath"));
				mApkInfo.apkSize = cursor.getLong(cursor.getColumnIndex("apksize"));
				mApkInfo.proValue = cursor.getInt(cursor.getColumnIndex("provalue"));
				mApkInfo.completeSize = cursor.getLong(cursor.getColumnIndex("completesize"));
			}
			cursor.close();
		}


		return mApkInfo;
			
	}
	
	/**
	 *  更新进度
	 */
	public synchronized void updateProValue(long completeSize,int proValue){
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("completesize", completeSize);
		mContentValues.put("provalue",  proValue);
		// No where clause: every row in t_apks gets the new progress, which is the single row
		// insertApkInfo leaves.
		mDBHelper.getWritableDatabase().update("t_apks", mContentValues, null, null);
		
	}
	/**
	 * 判断数据库是否存在apk的存储记录
	 */
	public synchronized boolean isExistApkInfo(){
		
		boolean isDown = false;
		
		Cursor cursor =	mDBHelper.getReadableDatabase().
				rawQuery("select * from " + "t_apks", null);
		
		if(cursor != null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				// Only the first row is checked; apksize is a text column that getLong converts.
				// Example: a stored size of 0 gives false, 1048576 gives true, and an empty table
				// gives false.
				if(cursor.getLong(cursor.getColumnIndex("apksize")) == (long)0)
					isDown = false;
				else
					isDown = true;
			}else{
				isDown = false;
			}		
				cursor.close();	
		}
		return isDown;
		
		
		
	}


	
}
