/*
 * Saves and reads named cartoon messages in t_diycartoons through a lazily created singleton over
 * DBHelper's database. insertDiyCartoon appends rows without checking names, so one name can own
 * several rows. getDiyCartoonByName returns the first match's message and getDiyCartoonAll returns
 * every message without its name. The two delete methods each remove rows inside a transaction.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DiyCartoonDao {

	private static DiyCartoonDao mIntance;
	private static DBHelper mDBHelper;

	/**
	 * Public, and it repoints the static helper; getInstan is the shared entry point.
	 */
	public DiyCartoonDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static DiyCartoonDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new DiyCartoonDao(mContext);
		return mIntance;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public synchronized long insertDiyCartoon(String cartoonName,
			String cartoonMessage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cartoonname", cartoonName);
		initialValues.put("cartoonmessage", cartoonMessage);
		long i = mDBHelper.getWritableDatabase().insert("t_diycartoons", "",
				initialValues);
		return i;
	}

	/**
	 * Collects only the message column; an empty table yields an empty list.
	 */
	public synchronized ArrayList<String> getDiyCartoonAll() {
		String sql = "select * from t_diycartoons";
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String cartoonMessage = cursor.getString(cursor
							.getColumnIndex("cartoonmessage"));
					list.add(cartoonMessage);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * String.valueOf passes a non-null name through unchanged; a null name becomes the text null
	 * and matches only rows stored with that text.
	 */
	public synchronized String getDiyCartoonByName(String cartoonName) {
		String sql = "select cartoonmessage from t_diycartoons where cartoonname =?";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql,
				new String[]{String.valueOf(cartoonName)});
		String cartoonMessage = "";
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Takes only the first matching row; with no match the method returns the empty
				// string it started with.
				cartoonMessage = cursor.getString(cursor
						.getColumnIndex("cartoonmessage"));
			}
			cursor.close();
		}
		return cartoonMessage;
	}

	public synchronized void deleteDiyCartoonAll() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// The delete is wrapped in a transaction that is marked successful before it ends, so it
		// commits.
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.delete("t_diycartoons", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 删除选中条目
	 */
	public synchronized void deleteDiyCartoonSingle(String cartoonName) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// Deletes every row with this name, not just one, since names are not unique.
		mSQLiteDatabase.delete("t_diycartoons", "cartoonname = ?", new String[]{String.valueOf(cartoonName)});
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
}
