/*
 * Stores sound effects in table t_effect, mapped to and from EffectInfo, with insert, clear-all
 * and a read that returns them sorted by dytime. Access goes through the shared DBHelper behind
 * the lazily created instance from getInstan.
 */
package com.norrorix.mv.store.db.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.video.EffectInfo;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

public class EffectDao
{
	private static EffectDao mIntance;
	private static DBHelper mDBHelper;

	public EffectDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static EffectDao getInstan(Context mContext)
	{
		if (mIntance == null)
		{
			mIntance = new EffectDao(mContext);
		}
		return mIntance;
	}

	public synchronized void insertEffect(EffectInfo info)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("name", info.name);
		mContentValues.put("filename", info.filename);
		// effectpath is a fixed server address with the filename appended as a query parameter, so
		// two effects with the same filename get the same path.
		mContentValues
				.put("effectpath",
						"http://www.mvstore.example:8080/mv_Server/servlet/SoundEffectRead?filename="
								+ info.filename);
		mContentValues.put("dytime", info.dytime);
		mContentValues.put("vol", info.vol);
		mDBHelper.getWritableDatabase().insert("t_effect", "_id",
				mContentValues);

	}

	public synchronized void deleteEffects()
	{
		mDBHelper.getWritableDatabase().delete("t_effect", null, null);
	}

	public synchronized ArrayList<EffectInfo> getEffectsList()
	{
		ArrayList<EffectInfo> list = new ArrayList<EffectInfo>();
		// Sorted ascending on dytime, so effects come back in increasing dytime order; effectpath
		// is stored but not read back into EffectInfo.
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_effect order by dytime asc", null);
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					EffectInfo info = new EffectInfo();
					info.name = mCursor.getString(mCursor
							.getColumnIndex("name"));
					info.dytime = mCursor.getDouble(mCursor
							.getColumnIndex("dytime"));
					info.filename = mCursor.getString(mCursor
							.getColumnIndex("filename"));
					info.vol = mCursor.getInt(mCursor.getColumnIndex("vol"));
					list.add(info);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
		return list;
	}

}
