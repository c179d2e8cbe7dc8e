/*
 * Saves notification records in t_notifys and lists the ones that involve a user. insertNotify
 * appends one row per call without checking for duplicates, and getNotifys returns rows where the
 * user is sender or receiver, newest first, as NotifyInfo objects. Both go through the one lazily
 * created instance and are synchronized.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.NotifyInfo;

import java.util.ArrayList;

public class NotifyDao
{
	private static DBHelper mDBHelper = null;
	private static NotifyDao mIntance = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public NotifyDao(Context context)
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
	public static NotifyDao getInstan(Context context)
	{
		if (mIntance == null)
		{
			mIntance = new NotifyDao(context);
		}
		return mIntance;
	}

	/**
	 * 插入数据
	 * 
	 * @param mMessageInfo
	 */
	public synchronized void insertNotify(NotifyInfo mMessageInfo)
	{
		ContentValues values = new ContentValues();
		values.put("fromuserid", mMessageInfo.mFromUserId);
		values.put("touserid", mMessageInfo.mToUserId);
		values.put("notifytype", mMessageInfo.mNotifyType);
		values.put("notifytime", mMessageInfo.mNotifyTime);
		mDBHelper.getWritableDatabase().insert("t_notifys", "_id", values);
	}

	/**
	 * 获得消息
	 * 
	 * @return
	 */
	public synchronized ArrayList<NotifyInfo> getNotifys(int mUserId)
	{
		ArrayList<NotifyInfo> mNotifyInfos = new ArrayList<NotifyInfo>();
		// The same id fills both placeholders, so a notice user 7 sent to user 7 is listed once,
		// not twice; notifytime is text, so the descending order compares strings and follows time
		// order only when every time has the same fixed format.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_notifys where fromuserid=? or touserid=? order by notifytime desc", new String[] { String.valueOf(mUserId), String.valueOf(mUserId) });
		if (null != cursor)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					NotifyInfo mNotifyInfo = new NotifyInfo();
					mNotifyInfo.mFromUserId = cursor.getInt(cursor.getColumnIndex("fromuserid"));
					mNotifyInfo.mToUserId = cursor.getInt(cursor.getColumnIndex("touserid"));
					mNotifyInfo.mNotifyType = cursor.getInt(cursor.getColumnIndex("notifytype"));
					mNotifyInfo.mNotifyTime = cursor.getString(cursor.getColumnIndex("notifytime"));
					mNotifyInfos.add(mNotifyInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return mNotifyInfos;
	}
}
