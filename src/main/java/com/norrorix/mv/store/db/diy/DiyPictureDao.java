/*
 * Records DIY pictures in t_diypicture, each row holding a photopath, a message and a filename.
 * insertDiyPicture adds a row and also sets the "isadjust" flag through DiyData, so the preference
 * changes on every insert. Later calls can set a row's filename by photopath, look up its message
 * by filename, or delete rows by filename, by photopath or all at once. Every data method is
 * synchronized on the instance from getInstan.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.DBHelper;
import com.norrorix.mv.store.utils.DiyData;

import java.util.ArrayList;

public class DiyPictureDao {

	/**
	 * Created lazily by getInstan; the public constructor also lets callers build instances that
	 * reset the static helper.
	 */
	private static DiyPictureDao mIntance;

	private static DBHelper mDBHelper;

	public DiyPictureDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static DiyPictureDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new DiyPictureDao(mContext);
		}
		return mIntance;
	}

	/**
	 * 插入diy图像信息
	 *
	 * @param mContext
	 * @param mPhotoInfo
	 */
	public synchronized void insertDiyPicture(Context mContext,
			PhotoInfo mPhotoInfo) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("photopath", mPhotoInfo.mPhotoPath);
		initialValues.put("message", mPhotoInfo.mMessage);
		initialValues.put("filename", mPhotoInfo.mFileName);
		// "_id" is passed as the null-column hack, so SQLite still gets a valid INSERT if the
		// values were ever empty.
		mSQLiteDatabase.insert("t_diypicture", "_id", initialValues);
		// The context is used only here, to set the "isadjust" boolean to true after the insert
		// call, whatever that call returned.
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);

	}

	public synchronized ArrayList<String> getDiypictures() {
		// Holds only the message column of each row, in query order; an empty table gives an empty
		// list.
		ArrayList<String> mMessages = new ArrayList<String>();
		String mMessage;
		String sql = "select * from t_diypicture";
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					mMessage = cursor.getString(cursor
							.getColumnIndex("message"));
					mMessages.add(mMessage);

				}
			}
			cursor.close();
		}
		return mMessages;
	}

	/**
	 * 根据filename获取指定的message
	 *
	 * @param filename
	 */
	public synchronized String getDiypictureByFileName(String filename) {
		// Stays "" when no row has this filename; with duplicate filenames the first row's message
		// is returned.
		String message = "";
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.rawQuery(
				"select message from t_diypicture where filename=?",
				new String[] { filename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = cursor.getString(cursor.getColumnIndex("message"));
			}
			cursor.close();
		}
		return message;
	}


	public synchronized void updateDiyPictureByPhotoPath(String photopath,
			String filename) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		// Every row with this photopath gets the new filename; a path with no row changes nothing.
		mSQLiteDatabase.update("t_diypicture", values, "photopath=?",
				new String[] { photopath });
	}

	public synchronized void deleteDiyPictures() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		// A null where clause removes every row in the table.
		mSQLiteDatabase.delete("t_diypicture", null, null);
	}


	public synchronized void deleteDiyPictureByFileName(String filename) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_diypicture", "filename=?",
				new String[] { filename });
	}

	public synchronized void deleteDiyPictureByPhotoPath(String photopath) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.delete("t_diypicture", "photopath=?",
				new String[] { photopath });
	}

}
