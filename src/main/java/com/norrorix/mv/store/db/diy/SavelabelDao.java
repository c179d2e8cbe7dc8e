/*
 * Stores a flat list of label names in table t_savelabel through the shared DBHelper, reached
 * through the lazily created instance that getInstan returns. Callers add names, check whether a
 * name exists, count the names or read them all back as one string, and delete one name or all of
 * them. Each public method is synchronized on the instance, so calls made through getInstan run
 * one at a time.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.db.DBHelper;

public class SavelabelDao
{
	private static SavelabelDao mIntance;
	/**
	 * Static and reassigned by every constructor call, so all instances use the helper from the
	 * latest construction.
	 */
	private static DBHelper mDBHelper;

	public SavelabelDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static SavelabelDao getInstan(Context mContext)
	{
		if (mIntance == null)
		{
			mIntance = new SavelabelDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Inserts even when the name is already stored, which gives a second row; IsExistLabelName can
	 * be called first to check.
	 */
	public synchronized void insertSaveLabelInfo(String savelabelname)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("savelabelname", savelabelname);
		mDBHelper.getWritableDatabase().insert("t_savelabel", "_id",
				mContentValues);
	}

	/**
	 * Counts by loading every row and reading the cursor size; a null cursor leaves the count at
	 * 0.
	 */
	public synchronized int getSaveLabelCount()
	{
		int mCount = 0;
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_savelabel", null);
		if (mCursor != null)
		{
			mCount = mCursor.getCount();
			mCursor.close();
		}
		return mCount;
	}

	/**
	 * Each name is followed by ';', so stored names a and b give "a;b;", and an empty table gives
	 * an empty string.
	 */
	public synchronized String getSaveLabelNameInfos()
	{
		StringBuffer mStringBuffer = new StringBuffer();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_savelabel", null);
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					String labelname = mCursor.getString(mCursor
							.getColumnIndex("savelabelname"));
					mStringBuffer.append(labelname + ";");
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
		return mStringBuffer.toString();
	}

	/**
	 * Removes every row with that exact name, duplicates included.
	 */
	public synchronized void deleteSaveLabelByLabelname(String labelname)
	{
		mDBHelper.getWritableDatabase().delete("t_savelabel",
				"savelabelname=?", new String[] { labelname });
	}

	public synchronized void deleteSaveLabel()
	{
		mDBHelper.getWritableDatabase().delete("t_savelabel", null, null);
	}

	public synchronized boolean IsExistLabelName(String labelname)
	{
		boolean IsExist = false;
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_savelabel where savelabelname=?",
				new String[] { labelname });
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				IsExist = true;
			}
			else
			{
				IsExist = false;
			}
			mCursor.close();
		}
		return IsExist;
	}
}
