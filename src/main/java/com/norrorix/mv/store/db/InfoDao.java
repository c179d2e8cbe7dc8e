/*
 * Reads and writes the t_info table through a shared DBHelper, keeping chat rows (type 4) and
 * other notice rows in the same table. Two copy methods bulk-load rows from a cursor into a target
 * database, remapping columns and inverting isnew. insertInfo adds one row and manages the
 * islastnew flag for type-4 rows. The list readers build MessageInfo objects and, as a side
 * effect, push updates through MsgDao and NotificationDao for each row they return, so reading is
 * not a pure read.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.MessageInfo;

import java.util.ArrayList;

public class InfoDao {

	/**
	 * Built on the first getInstan call; any Context passed on later calls is ignored.
	 */
	private static InfoDao mIntance = null;
	/**
	 * Static, so every InfoDao shares it, and each constructor call replaces it with
	 * DBHelper.getInstance for that Context.
	 */
	private static DBHelper mDBHelper;

	public InfoDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static InfoDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new InfoDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Inserts every row of mCursor into t_info of newdb as a type-4 row, then closes the cursor
	 * even when it was empty, so the caller must not reuse it. Each named column must exist in the
	 * cursor, because getColumnIndex returns -1 for an absent name and the getter then fails.
	 */
	public synchronized void copyInsertMessage(Cursor mCursor,
			SQLiteDatabase newdb) {
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				// All inserts share one transaction, so the whole copy is committed once at
				// setTransactionSuccessful instead of row by row.
				newdb.beginTransaction();
				while (!mCursor.isAfterLast()) {
					ContentValues values = new ContentValues();
					values.put("uid", mCursor.getInt(mCursor
							.getColumnIndex("uid")));
					values.put("fuid", mCursor.getInt(mCursor
							.getColumnIndex("fuid")));
					values.put("username", mCursor.getString(mCursor
							.getColumnIndex("username")));
					values.put("fusername", mCursor.getString(mCursor
							.getColumnIndex("fusername")));
					values.put("addtime", mCursor.getString(mCursor
							.getColumnIndex("addtime")));
					values.put("smscontent", mCursor.getString(mCursor
							.getColumnIndex("smscontent")));
					values.put("avatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("avatarimgurl")));
					values.put("fullavatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("fullavatarimgurl")));
					values.put("favatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("favatarimgurl")));
					values.put("fullfavatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("fullfavatarimgurl")));
					values.put("msgtype", mCursor.getInt(mCursor
							.getColumnIndex("msgtype")));
					values.put("issuccess", mCursor.getInt(mCursor
							.getColumnIndex("issuccess")));
					// Inverts the flag: a source isnew of 0 is stored as 1, and any other value,
					// such as 1 or 2, is stored as 0.
					values.put("isnew", mCursor.getInt(mCursor
							.getColumnIndex("isnew")) == 0 ? 1 : 0);
					values.put("md5", mCursor
							.getString(mCursor.getColumnIndex("md5")));
					values.put("type", 4);
					// Only the cursor's first row gets islastnew=1; later rows leave it null.
					// getMainMsgList keeps type-4 rows only when islastnew=1, so just that first
					// row is listed, and which row it is depends on the cursor's order.
					if (mCursor.isFirst()) {
						values.put("islastnew", 1);
					}
					newdb.insert("t_info", "_id", values);
					mCursor.moveToNext();
				}
				newdb.setTransactionSuccessful();
				newdb.endTransaction();
			}
			mCursor.close();
		}
	}

	/**
	 * Copies notice rows into t_info while swapping the point of view. The source touid,
	 * tousername and toavatarimgurl become uid, username and avatarimgurl, and the source uid,
	 * username and avatarimgurl become fuid, fusername and favatarimgurl. The source type is kept,
	 * no islastnew is set, and the cursor is closed as in copyInsertMessage.
	 */
	public synchronized void copyInsertNotification(Cursor mCursor,
			SQLiteDatabase newdb) {
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				newdb.beginTransaction();
				while (!mCursor.isAfterLast()) {
					ContentValues values = new ContentValues();
					values.put("id", mCursor.getInt(mCursor
							.getColumnIndex("id")));
					values.put("type", mCursor.getInt(mCursor
							.getColumnIndex("type")));
					values.put("uid", mCursor.getInt(mCursor
							.getColumnIndex("touid")));
					values.put("fuid", mCursor.getInt(mCursor
							.getColumnIndex("uid")));
					values.put("cpid", mCursor.getInt(mCursor
							.getColumnIndex("cpid")));
					values.put("cptitle", mCursor.getString(mCursor
							.getColumnIndex("cptitle")));
					values.put("action", mCursor.getInt(mCursor
							.getColumnIndex("action")));
					// The source column content lands in smscontent, the column that
					// NotificationDao.ExistByTypeWeb matches on.
					values.put("smscontent", mCursor.getString(mCursor
							.getColumnIndex("content")));
					values.put("addtime", mCursor.getString(mCursor
							.getColumnIndex("addtime")));
					values.put("url", mCursor.getString(mCursor
							.getColumnIndex("url")));
					values.put("groupid", mCursor.getInt(mCursor
							.getColumnIndex("groupid")));
					values.put("groupname", mCursor.getString(mCursor
							.getColumnIndex("groupname")));
					values.put("username", mCursor.getString(mCursor
							.getColumnIndex("tousername")));
					values.put("fusername", mCursor.getString(mCursor
							.getColumnIndex("username")));
					values.put("avatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("toavatarimgurl")));
					values.put("favatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("avatarimgurl")));
					values.put("fullavatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("fullfavatarimgurl")));
					values.put("fullfavatarimgurl", mCursor.getString(mCursor
							.getColumnIndex("fullavatarimgurl")));
					values.put("isnew", mCursor.getInt(mCursor
							.getColumnIndex("isnew")) == 0 ? 1 : 0);
					newdb.insert("t_info", "_id", values);
					mCursor.moveToNext();
				}
				newdb.setTransactionSuccessful();
				newdb.endTransaction();
			}
			mCursor.close();
		}
	}

	/**
	 * Writes one MessageInfo as a t_info row on the writable database, outside any transaction.
	 * Every field is put, so rows of any type carry the full column set.
	 */
	public synchronized void insertInfo(Context mContext, MessageInfo mMessage) {
		ContentValues values = new ContentValues();
		values.put("uid", mMessage.uid);
		values.put("fuid", mMessage.fuid);
		values.put("md5", mMessage.md5);
		values.put("username", mMessage.username);
		values.put("fusername", mMessage.fusername);
		values.put("avatarimgurl", mMessage.avatarimgurl);
		values.put("favatarimgurl", mMessage.favatarimgurl);
		values.put("fullavatarimgurl", mMessage.fullavatarimgurl);
		values.put("fullfavatarimgurl", mMessage.fullfavatarimgurl);
		values.put("addtime", mMessage.addtime);
		values.put("smscontent", mMessage.smscontent);
		values.put("type", mMessage.type);
		values.put("msgtype", mMessage.msgtype);
		values.put("isnew", mMessage.isnew);
		values.put("issuccess", mMessage.issuccess);
		// For type 4, MsgDao's updateLastNew(0) runs before this row is inserted, and the new row
		// gets islastnew=1. Other types get 0, which has no effect on getMainMsgList because it
		// lists every non-type-4 row anyway.
		if (mMessage.type == 4) {
			MsgDao.getInstan(mContext).updateLastNew(0);
			values.put("islastnew", 1);
		} else {
			values.put("islastnew", 0);
		}
		values.put("id", mMessage.id);
		values.put("groupid", mMessage.groupid);
		values.put("groupname", mMessage.groupname);
		values.put("cpid", mMessage.cpid);
		values.put("cptitle", mMessage.cptitle);
		values.put("action", mMessage.action);
		values.put("url", mMessage.url);
		mDBHelper.getWritableDatabase().insert("t_info", "_id", values);
	}

	/**
	 * Counts t_info rows of every type with isnew=1 from the size of a full select. Returns 0 when
	 * the cursor is null.
	 */
	public synchronized int getMSgNew() {
		int msgCount = 0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mCursor = db.rawQuery("select * from t_info where isnew=1", null);
		if (mCursor != null) {
			msgCount=mCursor.getCount();
			mCursor.close();
		}
		return msgCount;
	}

	/**
	 * Returns every non-type-4 row plus the type-4 rows flagged islastnew=1, newest addtime first.
	 * addtime is a text column, so the ordering is a string comparison.
	 */
	public ArrayList<MessageInfo> getMainMsgList(Context mContext, int logUesrId) {
		ArrayList<MessageInfo> mMsgList = new ArrayList<MessageInfo>();
		Cursor mCursor = mDBHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from t_info where (type=4 and islastnew=1) or type!=4 order by addtime desc",
						null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					MessageInfo mMessageInfo = new MessageInfo();
					mMessageInfo.id = mCursor.getInt(mCursor
							.getColumnIndex("id"));
					mMessageInfo.uid = mCursor.getInt(mCursor
							.getColumnIndex("uid"));
					mMessageInfo.fuid = mCursor.getInt(mCursor
							.getColumnIndex("fuid"));
					mMessageInfo.type = mCursor.getInt(mCursor
							.getColumnIndex("type"));
					mMessageInfo.groupid = mCursor.getInt(mCursor
							.getColumnIndex("groupid"));
					mMessageInfo.groupname = mCursor.getString(mCursor
							.getColumnIndex("groupname"));
					mMessageInfo.username = mCursor.getString(mCursor
							.getColumnIndex("username"));
					mMessageInfo.fusername = mCursor.getString(mCursor
							.getColumnIndex("fusername"));
					mMessageInfo.addtime = mCursor.getString(mCursor
							.getColumnIndex("addtime"));
					mMessageInfo.smscontent = mCursor.getString(mCursor
							.getColumnIndex("smscontent"));
					mMessageInfo.favatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("favatarimgurl"));
					mMessageInfo.avatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("avatarimgurl"));
					mMessageInfo.fullavatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("fullavatarimgurl"));
					mMessageInfo.fullfavatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("fullfavatarimgurl"));
					mMessageInfo.msgtype = mCursor.getInt(mCursor
							.getColumnIndex("msgtype"));
					mMessageInfo.issuccess = mCursor.getInt(mCursor
							.getColumnIndex("issuccess"));
					mMessageInfo.isnew = mCursor.getInt(mCursor
							.getColumnIndex("isnew"));
					mMessageInfo.md5 = mCursor.getString(mCursor
							.getColumnIndex("md5"));
					mMessageInfo.action = mCursor.getInt(mCursor
							.getColumnIndex("action"));
					mMessageInfo.cpid = mCursor.getInt(mCursor
							.getColumnIndex("cpid"));
					mMessageInfo.cptitle = mCursor.getString(mCursor
							.getColumnIndex("cptitle"));
					mMessageInfo.url = mCursor.getString(mCursor
							.getColumnIndex("url"));
					mMessageInfo.status = mCursor.getInt(mCursor
							.getColumnIndex("status"));
					mMessageInfo.islastnew = mCursor.getInt(mCursor
							.getColumnIndex("islastnew"));
					// Type-4 rows are updated by md5 through MsgDao.updateMsgNew with 0. Every
					// other row goes through NotificationDao.updateNewNotification, which sets
					// isnew=0 on all t_info rows sharing that id. The returned object still holds
					// the isnew value read before the update.
					if (mMessageInfo.type == 4) {
						MsgDao.getInstan(mContext).updateMsgNew(
								mMessageInfo.md5, 0);
					} else {
						NotificationDao.getInstan(mContext)
								.updateNewNotification(mMessageInfo.id, 0);
					}
					mMsgList.add(mMessageInfo);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
		return mMsgList;
	}

	/**
	 * Loads the next page of up to 15 type-4 rows for uid=fromuid and fuid=loginuid, using
	 * mMsgList.size() as the offset. mMsgList must therefore hold only rows from earlier calls for
	 * the same pair. Rows arrive newest first and each is inserted at index 0, so the list stays
	 * oldest first: rows c, b, a prepended to [d, e] give [a, b, c, d, e].
	 */
	public ArrayList<MessageInfo> getMsgList(Context mContext, int fromuid,
			int loginuid, ArrayList<MessageInfo> mMsgList) {
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_info where uid=? and fuid=? and type=? order by addtime desc limit ?,15",
				new String[] { String.valueOf(fromuid),
						String.valueOf(loginuid), String.valueOf(4),
						String.valueOf(mMsgList.size()) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					MessageInfo mMyMessage = new MessageInfo();
					mMyMessage.fusername = mCursor.getString(mCursor
							.getColumnIndex("fusername"));
					mMyMessage.uid = mCursor.getInt(mCursor
							.getColumnIndex("uid"));
					mMyMessage.username = mCursor.getString(mCursor
							.getColumnIndex("username"));
					mMyMessage.addtime = mCursor.getString(mCursor
							.getColumnIndex("addtime"));
					mMyMessage.smscontent = mCursor.getString(mCursor
							.getColumnIndex("smscontent"));
					mMyMessage.favatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("favatarimgurl"));
					mMyMessage.avatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("avatarimgurl"));
					mMyMessage.fullavatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("fullavatarimgurl"));
					mMyMessage.fullfavatarimgurl = mCursor.getString(mCursor
							.getColumnIndex("fullfavatarimgurl"));
					mMyMessage.fuid = mCursor.getInt(mCursor
							.getColumnIndex("fuid"));
					mMyMessage.msgtype = mCursor.getInt(mCursor
							.getColumnIndex("msgtype"));
					mMyMessage.issuccess = mCursor.getInt(mCursor
							.getColumnIndex("issuccess"));
					mMyMessage.isnew = mCursor.getInt(mCursor
							.getColumnIndex("isnew"));
					mMyMessage.md5 = mCursor.getString(mCursor
							.getColumnIndex("md5"));
					mMyMessage.islastnew = mCursor.getInt(mCursor
							.getColumnIndex("islastnew"));
					// Not read from the row, since the query already restricts type to 4.
					mMyMessage.type = 4;
					mCursor.moveToNext();
					mMsgList.add(0, mMyMessage);
				}
				// Runs only when this page returned rows, passing 0 and loginuid.
				MsgDao.getInstan(mContext).updateMsgNewByFuid(0, loginuid);
			}
			mCursor.close();
		}
		return mMsgList;
	}
}
