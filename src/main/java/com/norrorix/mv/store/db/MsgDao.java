/*
 * Reads and edits chat messages stored in the shared t_info table. Every query filters on type=4,
 * so rows of other types in that table are left alone. One lazily created instance wraps the
 * shared DBHelper, and each method is synchronized on it. Single messages are keyed by md5, and
 * all messages with one contact are keyed by fuid. Reads return -1, 0 or an empty MessageInfo when
 * nothing matches rather than failing.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.MessageInfo;

/**
 * 聊天消息：t_info中type为4的记录（InfoDao写入），按md5或对方fuid修改
 */
public class MsgDao {

	private static MsgDao mIntance;
	/**
	 * Static, but set in the private constructor, which getInstan runs only once, so it keeps the
	 * DBHelper built from the first Context passed.
	 */
	private static DBHelper mDBHelper;

	private MsgDao(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	public static MsgDao getInstan(Context context) {
		if (mIntance == null) {
			mIntance = new MsgDao(context);
		}
		return mIntance;
	}

	public synchronized void deleteMsgByMd5(String md5) {
		// Removes every type 4 row with this md5; rows sharing the md5 are all deleted together.
		mDBHelper.getWritableDatabase().delete("t_info", "type=4 and md5=?", new String[] { md5 });
	}

	public synchronized void deleteMsgByFuid(int fuid) {
		mDBHelper.getWritableDatabase().delete("t_info", "type=4 and fuid=?",
				new String[] { String.valueOf(fuid) });
	}

	/**
	 * 设置所有聊天消息的islastnew
	 */
	public synchronized void updateLastNew(int islastnew) {
		ContentValues values = new ContentValues();
		values.put("islastnew", islastnew);
		// Has no md5 or fuid filter, so the flag is set on every chat message at once.
		mDBHelper.getWritableDatabase().update("t_info", values, "type=4", null);
	}

	public synchronized void updateMsgNew(String md5, int isnew) {
		ContentValues values = new ContentValues();
		values.put("isnew", isnew);
		mDBHelper.getWritableDatabase().update("t_info", values, "type=4 and md5=?", new String[] { md5 });
	}

	public synchronized void updateMsgNewByFuid(int isnew, int fuid) {
		ContentValues values = new ContentValues();
		values.put("isnew", isnew);
		mDBHelper.getWritableDatabase().update("t_info", values, "type=4 and fuid=?",
				new String[] { String.valueOf(fuid) });
	}

	/**
	 * 发送状态：0发送中 1成功 2失败
	 */
	public synchronized void updateIssuccess(int issuccess, String md5) {
		ContentValues values = new ContentValues();
		values.put("issuccess", issuccess);
		mDBHelper.getWritableDatabase().update("t_info", values, "type=4 and md5=?", new String[] { md5 });
	}

	/**
	 * 消息的发送状态；没有这条消息时返回-1
	 */
	public synchronized int getIsSuccess(String md5) {
		// Stays -1 when the cursor is null or empty, which tells "no such message" apart from the
		// stored status values.
		int issuccess = -1;
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select issuccess from t_info where type=4 and md5=?", new String[] { md5 });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				issuccess = cursor.getInt(0);
			}
			cursor.close();
		}
		return issuccess;
	}

	/**
	 * 还在发送中（issuccess为0）的这条消息的条数
	 */
	public synchronized int getMd5ContainsByIsSuccessAndMd5(String md5) {
		// count(*) always yields one row, so the result is 0 both when the message is absent and
		// when its issuccess is not 0.
		int count = 0;
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select count(*) from t_info where type=4 and issuccess=0 and md5=?",
				new String[] { md5 });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 按md5取消息；没有时返回空的MessageInfo
	 */
	public synchronized MessageInfo getMsgByIsSuccess(String md5) {
		MessageInfo info = new MessageInfo();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_info where type=4 and md5=?", new String[] { md5 });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// md5 and type are taken from the argument and the query rather than the cursor.
				// They and the other fields are filled only when a row exists, so on a miss the
				// returned MessageInfo has none of them set.
				info.md5 = md5;
				info.type = 4;
				info.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				info.fuid = cursor.getInt(cursor.getColumnIndex("fuid"));
				info.smscontent = cursor.getString(cursor.getColumnIndex("smscontent"));
				info.addtime = cursor.getString(cursor.getColumnIndex("addtime"));
				info.issuccess = cursor.getInt(cursor.getColumnIndex("issuccess"));
			}
			cursor.close();
		}
		return info;
	}
}
