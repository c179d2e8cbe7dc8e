/*
 * Keeps a table of friends picked for @-mentions, keyed by fuid, through one shared DBHelper. A
 * caller adds picks with insertChooseFriend. It then calls choose with the current input text,
 * which drops any pick whose "@name " token is no longer in that text. The remaining picks are
 * read with getFriendList, or with getUidsAndNames as comma lists for upload. Every data method is
 * synchronized on the single instance that getInstan returns, so calls from different threads
 * through that instance do not interleave.
 */
package com.norrorix.mv.store.db.community;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseFriendDao {

	/**
	 * Created lazily on the first getInstan call; the context passed on any later call is ignored.
	 */
	private static ChooseFriendDao instan;
	/**
	 * Static helper set by the private constructor and used by every method to open the database.
	 */
	private static DBHelper dbHelper;

	private ChooseFriendDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static ChooseFriendDao getInstan(Context context) {
		if (instan == null) {
			instan = new ChooseFriendDao(context);
		}
		return instan;
	}

	/**
	 * 插入一条@好友信息
	 * 
	 * @param fuid
	 *            好友的id
	 * @param fusername
	 *            好友的name
	 */
	public synchronized void insertChooseFriend(int fuid, String fusername) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// REPLACE removes any row that conflicts on a unique or primary key before inserting, so
		// if fuid is such a key, picking the same friend twice leaves one row.
		String sql = "replace into t_choosefriend(fuid,fusername)values(?,?)";
		mSQLiteDatabase.execSQL(sql,
				new Object[] { String.valueOf(fuid), fusername });
	}

	/**
	 * 判断表中是否存在指定的好友
	 * 
	 * @param fuid
	 * @return
	 */
	public synchronized boolean IsExistChooseFriend(int fuid) {
		SQLiteDatabase rSQLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = rSQLiteDatabase.rawQuery(
				"select fuid from t_choosefriend where fuid=?",
				new String[] { String.valueOf(fuid) });
		if (cursor != null) {
			// Only the row count matters; the cursor is closed on both branches before returning.
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * 根据好友id删除指定好友
	 * 
	 * @param fuid
	 */
	public synchronized void deleteChooseFriendByFuid(int fuid) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_choosefriend", "fuid=?",
				new String[] { String.valueOf(fuid) });
	}

	/**
	 * 删除所有
	 */
	public synchronized void deleteChooseFriend() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_choosefriend", null, null);
	}

	/**
	 * 获取数据库中的@的好友
	 * 
	 * @return
	 */
	public synchronized ArrayList<FriendInfo> getFriendList() {
		// An empty table, or a null cursor, yields an empty list rather than null.
		ArrayList<FriendInfo> mFriendInfos = new ArrayList<FriendInfo>();
		SQLiteDatabase rSQLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = rSQLiteDatabase.rawQuery("select * from t_choosefriend",
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					// Each row becomes one FriendInfo with only fusername and fuid filled, in the
					// order the query returns rows.
					FriendInfo mFriendInfo = new FriendInfo();
					mFriendInfo.fusername = cursor.getString(cursor
							.getColumnIndex("fusername"));
					mFriendInfo.fuid = cursor.getInt(cursor
							.getColumnIndex("fuid"));
					mFriendInfos.add(mFriendInfo);
				}
			}
			cursor.close();
		}
		return mFriendInfos;
	}

	/**
	 * 过滤@的好友
	 * 
	 * @param chooseInfo
	 *            输入框中的内容
	 */
	public synchronized void choose(String chooseInfo) {
		SQLiteDatabase rSQLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = rSQLiteDatabase.rawQuery("select * from t_choosefriend",
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					String fusername;
					int fuid;
					fusername = cursor.getString(cursor.getColumnIndex("fusername"));
					fuid = cursor.getInt(cursor.getColumnIndex("fuid"));
					// The trailing space is part of the match. Input "hi @Tom ok" keeps Tom, but
					// input "hi @Tommy " drops Tom, and so does text ending in "@Tom" with nothing
					// after it.
					if (!chooseInfo.contains("@" + fusername + " ")) {
						// This nested synchronized call re-enters the lock that choose already
						// holds, so it does not block.
						deleteChooseFriendByFuid(fuid);
					}

				}
			}
			cursor.close();
		}
	}

	/**
	 * 获取符合要求的@的好友的Id与NmaeS,组成功attentions,atNames 用于上传
	 * 
	 * @return
	 */
	public synchronized HashMap<String, String> getUidsAndNames() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		StringBuffer uids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		SQLiteDatabase rSQLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = rSQLiteDatabase.rawQuery("select * from t_choosefriend",
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int fuid = cursor.getInt(cursor.getColumnIndex("fuid"));
					String name = cursor.getString(cursor
							.getColumnIndex("fusername"));
					// Each entry is followed by a comma: fuids 7 and 12 named A and B give uids
					// "7,12," and names "A,B,". An empty table gives an empty string under both
					// keys.
					uids.append(fuid + ",");
					names.append(name + ",");
				}
			}
			cursor.close();
		}
		mMap.put("uids", uids.toString());
		mMap.put("names", names.toString());
		return mMap;
	}
}
