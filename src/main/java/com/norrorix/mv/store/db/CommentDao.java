/*
 * Stores and reads chapter comments in two tables of the shared DBHelper database. t_comment holds
 * comments with a reply target, keyed by chapterid, and t_tempcomment holds staged comments with
 * avatar and comment id. Temp rows are read once: getTempCommentInfos prepends them to a caller's
 * list and then empties the whole temp table. All methods are synchronized on the cached instance,
 * and each one gets the database from the helper on every call.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.CommentInfo;

import java.util.ArrayList;

public class CommentDao {
    
    private static CommentDao mIntance;
    /**
     * Static, yet set by the private constructor, so it is filled only when the first instance is
     * built through getInstan.
     */
    private static DBHelper mDBHelper;  
    
    private CommentDao(Context context) { 
    	mDBHelper = DBHelper.getInstance(context);
    }
    
    public static CommentDao getInstan(Context context){
        if(mIntance == null){
            mIntance = new CommentDao(context);
        }
        return mIntance;
    }
    
    public synchronized void insertCommentInfo(CommentInfo commentinfo) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The chapterid column holds mWorkId; getCommentInfos reads the same field back from it.
		values.put("chapterid", commentinfo.mWorkId);
		values.put("content", commentinfo.mContent);
		values.put("uid", commentinfo.mUserId);
		values.put("touid", commentinfo.mToUserId);
		values.put("addtime", commentinfo.mCommentTime);
		values.put("username", commentinfo.mUserNickname);
		values.put("tousername", commentinfo.mToUserNickname);
		// The "_id" null-column hack lets the insert go through even if every value is null.
		db.insert("t_comment", "_id", values);
	}
    
    public synchronized void insertTempCommentInfo(CommentInfo commentinfo) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chapterid", commentinfo.mWorkId);
		values.put("content", commentinfo.mContent);
		values.put("uid", commentinfo.mUserId);
		values.put("addtime", commentinfo.mCommentTime);
		values.put("username", commentinfo.mUserNickname);
		values.put("avatarimgurl", commentinfo.mUserAvatarImgPath);
		// Unlike t_comment, this row keeps avatar and comment id but no reply target.
		values.put("commentid", commentinfo.mWorkCommentId);
		db.insert("t_tempcomment", "_id", values);
	}
    
    public synchronized ArrayList<CommentInfo> getCommentInfos(int chapterid) {
		ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Newest first by addtime; an empty result gives an empty list, never null.
		Cursor cursor = db.rawQuery("select * from t_comment where chapterid=? order by addtime desc", new String[] { String.valueOf(chapterid) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CommentInfo commentinfo = new CommentInfo();
					commentinfo.mWorkId = cursor.getInt(cursor.getColumnIndex("chapterid"));
					commentinfo.mContent = cursor.getString(cursor.getColumnIndex("content"));
					commentinfo.mUserId = cursor.getInt(cursor.getColumnIndex("uid"));
					commentinfo.mToUserId = cursor.getInt(cursor.getColumnIndex("touid"));
					commentinfo.mCommentTime = cursor.getString(cursor.getColumnIndex("addtime"));
					commentinfo.mUserNickname = cursor.getString(cursor.getColumnIndex("username"));
					commentinfo.mToUserNickname = cursor.getString(cursor.getColumnIndex("tousername"));
					list.add(commentinfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}
    
    public synchronized ArrayList<CommentInfo> getTempCommentInfos(int chapterid,ArrayList<CommentInfo> commentList) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_tempcomment where chapterid=? order by addtime asc", new String[] { String.valueOf(chapterid) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CommentInfo commentinfo = new CommentInfo();
				commentinfo.mWorkId = cursor.getInt(cursor.getColumnIndex("chapterid"));
				commentinfo.mContent = cursor.getString(cursor.getColumnIndex("content"));
				commentinfo.mUserId = cursor.getInt(cursor.getColumnIndex("uid"));
				commentinfo.mCommentTime = cursor.getString(cursor.getColumnIndex("addtime"));
				commentinfo.mUserNickname = cursor.getString(cursor.getColumnIndex("username"));
				commentinfo.mUserAvatarImgPath = cursor.getString(cursor.getColumnIndex("avatarimgurl"));
				commentinfo.mWorkCommentId = cursor.getInt(cursor.getColumnIndex("commentid"));
				// Rows come oldest first and each goes to index 0, so the newest ends up at the
				// head: temp rows t1, t2 on list [c] give [t2, t1, c].
				commentList.add(0, commentinfo);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Clears every temp row for all chapters, not just the one read, so a second call for any
		// chapter finds nothing.
		deleteTempComments();
		return commentList;
	}
    
    public synchronized void deleteCommentByChapterId(int chapterid) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_comment", "chapterid=?", new String[] { String.valueOf(chapterid) });
	}
    
    public synchronized void deleteTempComments() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// A null where clause deletes all rows of t_tempcomment.
		db.delete("t_tempcomment", null, null);
	}
}
