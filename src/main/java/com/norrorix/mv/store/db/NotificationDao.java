/*
 * Deletes and updates t_info rows by their id column through a shared DBHelper. The three ExistBy
 * methods look for rows matching a set of fields. When any match, they delete every row sharing
 * the id of the last matching row. None of them report whether anything was found.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NotificationDao {
	/**
	 * Built on the first getInstan call; later Context arguments are ignored.
	 */
	private static NotificationDao mIntance = null;
	/**
	 * Static and replaced by every constructor call.
	 */
	private static DBHelper mDBHelper;

	public NotificationDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static NotificationDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new NotificationDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Matches on the id column, not the _id key, so all rows sharing that id are removed.
	 */
	public synchronized void deleteNotificationById(int id) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_info", "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Sets isnew on every row with this id. getMainMsgList calls it with 0 for each non-type-4 row
	 * it lists.
	 */
	public synchronized void updateNewNotification(int id, int isnew) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("isnew", isnew);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.update("t_info", mContentValues, "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Writes the status column that getMainMsgList reads into MessageInfo.status.
	 */
	public synchronized void updateStatus(int id, int status) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("status", status);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.update("t_info", mContentValues, "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * The query has no ORDER BY, so the last cursor row is whichever SQLite returns last. Only its
	 * id is used, and deleteNotificationById then removes every row with that id. If no row
	 * matches, nothing changes.
	 */
	public synchronized void ExistByTypeWeb(int type, String smscontent, String url) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"select * from t_info where type=? and smscontent=? and url=?",
				new String[] { String.valueOf(type), smscontent, url });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToLast();
				int id = mCursor.getInt(mCursor.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			mCursor.close();
		}
	}

	/**
	 * Same pattern as ExistByTypeWeb, matching on type, uid, fuid, cpid and cptitle.
	 */
	public synchronized void ExistByTypeCommentAndPra(int type, int uid,
			int fuid, int cpid, String cptitle) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select * from t_info where type=? and uid=? and fuid=? and cpid=? and cptitle=?",
						new String[] { String.valueOf(type),
								String.valueOf(uid), String.valueOf(fuid),
								String.valueOf(cpid), cptitle });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToLast();
				int id = mCursor.getInt(mCursor.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			mCursor.close();
		}
	}

	/**
	 * Same pattern, matching on type, uid, fuid and action.
	 */
	public synchronized void ExistByTypeConcernAndFriend(int type, int uid,
			int fuid, int action) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"select * from t_info where type=? and uid=? and fuid=? and action=?",
				new String[] { String.valueOf(type), String.valueOf(uid),
						String.valueOf(fuid), String.valueOf(action) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToLast();
				int id = mCursor.getInt(mCursor.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			mCursor.close();
		}
	}

}
