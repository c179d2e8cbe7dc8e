/*
 * Keeps per-child text entries in table t_text, mapped to and from ChildSoInfo, with each row
 * holding a child name, its text and two background values. Rows are inserted one at a time and
 * read back either whole or as a list of backgrounds with consecutive repeats dropped. Child text
 * can be rewritten for one name or blanked on every row without removing rows, while
 * deleteSinghtInfos drops the rows entirely. All access goes through the shared DBHelper and
 * synchronized instance methods.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

public class SightDao
{
	private static SightDao mIntance;
	private static DBHelper mDBHelper;

	public SightDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static SightDao getInstan(Context mContext)
	{
		if (mIntance == null)
		{
			mIntance = new SightDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Inserts without checking childname, so several rows can share a name, and
	 * updateChildTextByChildName then changes all of them.
	 */
	public synchronized void insertSightInfo(ChildSoInfo info)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("childtext", info.childtext);
		mContentValues.put("childname", info.childname);
		mContentValues.put("bgface", info.bgface);
		mContentValues.put("fullbgface", info.fullbgface);
		mDBHelper.getWritableDatabase().insert("t_text", "_id", mContentValues);
	}

	public synchronized void deleteSinghtInfos()
	{
		mDBHelper.getWritableDatabase().delete("t_text", null, null);
	}

	public synchronized ArrayList<ChildSoInfo> getChildLists()
	{
		// Rows come back in the order the query returns them, since the query has no ORDER BY.
		ArrayList<ChildSoInfo> list = new ArrayList<ChildSoInfo>();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_text", null);
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					ChildSoInfo info = new ChildSoInfo();
					info.bgface = mCursor.getString(mCursor
							.getColumnIndex("bgface"));
					info.childtext = mCursor.getString(mCursor
							.getColumnIndex("childtext"));
					info.childname = mCursor.getString(mCursor
							.getColumnIndex("childname"));
					info.fullbgface = mCursor.getString(mCursor
							.getColumnIndex("fullbgface"));

					list.add(info);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}

		return list;
	}

	/**
	 * Only childtext changes; name and background columns keep their values, and a name with no
	 * row changes nothing.
	 */
	public synchronized void updateChildTextByChildName(String childname,
			String childtext)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("childtext", childtext);
		mDBHelper.getWritableDatabase().update("t_text", mContentValues,
				"childname=?", new String[] { childname });
	}

	/**
	 * Sets childtext to an empty string on every row and keeps names and backgrounds, unlike
	 * deleteSinghtInfos, which removes the rows.
	 */
	public synchronized void clearChildText()
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("childtext", "");
		mDBHelper.getWritableDatabase().update("t_text", mContentValues, null,
				null);
	}

	/** 用来过滤相同的背景 **/
	public synchronized ArrayList<ChildSoInfo> getBgFaces()
	{
		// Only consecutive repeats are skipped, by comparing each row with the last kept
		// background: backgrounds A, A, B, A give A, B, A. Returned items carry only fullbgface,
		// and their other fields stay at their defaults.
		ArrayList<ChildSoInfo> list = new ArrayList<ChildSoInfo>();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_text", null);
		String fullbgface = "";
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					ChildSoInfo info = new ChildSoInfo();
					info.fullbgface = mCursor.getString(mCursor
							.getColumnIndex("fullbgface"));
					Log.i("xinxi", String.valueOf(info.fullbgface));
					if (TextUtils.equals(fullbgface, info.fullbgface))
					{
						mCursor.moveToNext();
						continue;
					}
					fullbgface = info.fullbgface;

					list.add(info);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}

		return list;
	}

}
