/*
 * Stores likes on works in t_pra, one row per insert, holding the work's chapterid and the liker's
 * uid and avatar URL. Like the other DAOs, it is a lazily created singleton over the shared
 * DBHelper with synchronized methods. getPraInfos rebuilds PraInfo objects from the matching rows.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.PraInfo;

import java.util.ArrayList;

/**
 * 作品的赞（t_pra）
 */
public class PraDao {

	private static PraDao mIntance;
	private static DBHelper mDBHelper;

	private PraDao(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	public static PraDao getInstan(Context context) {
		if (mIntance == null) {
			mIntance = new PraDao(context);
		}
		return mIntance;
	}

	public synchronized void insertPraInfo(PraInfo praInfo) {
		ContentValues values = new ContentValues();
		values.put("chapterid", praInfo.chapterid);
		values.put("uid", praInfo.uid);
		values.put("avatarimgurl", praInfo.avatarimgurl);
		// Nothing checks for an existing chapterid/uid pair, so liking twice stores two rows;
		// deletePraByChapterId removes all of them.
		mDBHelper.getWritableDatabase().insert("t_pra", "_id", values);
	}

	/**
	 * 删除某用户对某作品的赞
	 */
	public synchronized void deletePraByChapterId(int chapterid, int uid) {
		mDBHelper.getWritableDatabase().delete("t_pra", "chapterid=? and uid=?",
				new String[] { String.valueOf(chapterid), String.valueOf(uid) });
	}

	/**
	 * 作品的赞，按存入的先后
	 */
	public synchronized ArrayList<PraInfo> getPraInfos(int chapterid) {
		ArrayList<PraInfo> list = new ArrayList<PraInfo>();
		// Sorting by _id ascending returns the likes in the order their rows were inserted.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_pra where chapterid=? order by _id",
				new String[] { String.valueOf(chapterid) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PraInfo praInfo = new PraInfo();
				// Taken from the argument, because every row returned matched it.
				praInfo.chapterid = chapterid;
				praInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				praInfo.avatarimgurl = cursor.getString(cursor.getColumnIndex("avatarimgurl"));
				list.add(praInfo);
			}
			cursor.close();
		}
		return list;
	}
}
