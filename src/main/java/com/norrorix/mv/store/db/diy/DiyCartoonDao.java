/*
 * Stores personalization messages keyed by cartoonname in t_diycartoon through the shared
 * DBHelper. Rows are added with insertDiyCartoon and read either all at once or by name. They are
 * removed one name at a time or all together, with each delete run inside its own transaction.
 * Every data method is synchronized on the instance handed out by getInstan.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.db.DBHelper;

import java.util.ArrayList;

public class DiyCartoonDao {

	/**
	 * Created lazily by getInstan. The constructor is public, so any other instance built directly
	 * also replaces the static helper below.
	 */
	private static DiyCartoonDao mIntance;

	private static DBHelper mDBHelper;

	public DiyCartoonDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static DiyCartoonDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new DiyCartoonDao(mContext);
		}
		return mIntance;
	}

	/**
	 * 插入个性化数据
	 * 
	 * @param cartoonname
	 * @param cartoonmessage
	 */
	public synchronized long insertDiyCartoon(String cartoonname,
			String cartoonmessage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cartoonname", cartoonname);
		initialValues.put("cartoonmessage", cartoonmessage);
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// insert returns the new row id, or -1 when the row could not be inserted, and that value
		// is passed back unchanged.
		long i = mSQLiteDatabase.insert("t_diycartoon", "", initialValues);
		return i;
	}

	/**
	 * 获取漫画表中所有的个性设置信息
	 *
	 */
	public synchronized ArrayList<String> getDiyCartoonAll() {

		String sql = "select * from t_diycartoon";
		String cartoonmessage;
		// Only the cartoonmessage column is collected, in the order the query returns rows; an
		// empty table yields an empty list.
		ArrayList<String> cartoonmessages = new ArrayList<String>();
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					cartoonmessage = cursor.getString(cursor
							.getColumnIndex("cartoonmessage"));
					cartoonmessages.add(cartoonmessage);
				}
			}
			cursor.close();
		}
		return cartoonmessages;
	}
	/**
	 * 根据cartoonName查找指定cartoonmessage
	 * 
	 * @param cartoonname
	 */
	public synchronized String getDiyCartoonByName(String cartoonname) {

		String sql = "select cartoonmessage from t_diycartoon where cartoonname =?";
		// Returned as "" when no row has this name; when several rows share it, only the first
		// row's message is used.
		String cartoonmessage = "";
		SQLiteDatabase  mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor =mSQLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(cartoonname) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				cartoonmessage = cursor.getString(cursor
						.getColumnIndex("cartoonmessage"));

			}
			cursor.close();
		}
		return cartoonmessage;
	}
	/**
	 * 删除个性设置表中的所有数据
	 * 
	 */
	public synchronized void deleteDiyCartoonAll() {
		SQLiteDatabase	 mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// The delete is marked successful before endTransaction, so ending the transaction commits
		// it.
		mSQLiteDatabase.beginTransaction();
		// An empty where clause is treated like null, so every row in the table is removed.
		mSQLiteDatabase.delete("t_diycartoon", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 删除表中指定的数据
	 * 
	 * @param cartoonname
	 */
	public synchronized void deleteDiyCartoonSingle(String cartoonname) {

		SQLiteDatabase	 mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// Every row carrying this name is removed; a name that matches nothing leaves the table as
		// it was.
		mSQLiteDatabase.delete("t_diycartoon",
				"cartoonname = ?", new String[] { String.valueOf(cartoonname) });
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();

	}
}
