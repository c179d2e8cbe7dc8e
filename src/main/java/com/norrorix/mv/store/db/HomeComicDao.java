/*
 * Caches home-feed works as Comic rows in t_home of the shared DBHelper database, with likes in
 * t_pra and comments in t_comment keyed by the same chapterid. Inserting a work first removes any
 * stored row and its likes and comments for that chapterid, so each insert replaces that chapter's
 * data. List reads are filtered by comictype and markid, newest first, and rebuilt through
 * getComic, which for lists also pulls likes from PraDao and comments from CommentDao. Update
 * methods change single columns in place by chapterid or uid. All methods synchronize on the
 * cached instance.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.Comic;

import java.util.ArrayList;

public class HomeComicDao {

    private static HomeComicDao mIntance;
    /**
     * Static but assigned in the private constructor, which runs once through getInstan.
     */
    private static DBHelper mDBHelper;

    private HomeComicDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    public static HomeComicDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new HomeComicDao(context);
        }
        return mIntance;
    }

    public synchronized void insertComicInfo(Comic comic) {
        // Replace step: this also drops the chapter's t_pra and t_comment rows, so callers that
        // store likes or comments must do so after this call.
        deleteSimpleComicInfo(comic.chapterid);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("comictype", comic.comictype);
        values.put("markid", comic.markid);
        values.put("uid", comic.uid);
        values.put("title", comic.title);
        values.put("sharecontent", comic.sharecontent);
        values.put("fullcoverimg", comic.fullcoverimg);
        values.put("smallfullcoverimg", comic.smallfullcoverimg);
        values.put("templateid", comic.templateid);
        values.put("indexno", comic.indexno);
        // chapterid is the key that every lookup, update and delete below uses.
        values.put("chapterid", comic.chapterid);
        values.put("shareurl", comic.shareurl);
        values.put("coverimgwidth", comic.coverimgwidth);
        values.put("coverimgheight", comic.coverimgheight);
        values.put("addtime", comic.addtime);
        values.put("taglabel", comic.taglabel);
        values.put("songname", comic.songname);
        values.put("ycname", comic.ycname);
        values.put("fcname", comic.fcname);
        values.put("songfilename", comic.songfilename);
        values.put("supportcount", comic.supportcount);
        values.put("commentcount", comic.commentcount);
        values.put("cpublic", comic.cpublic);
        values.put("fansstatus", comic.fansstatus);
        values.put("concernstatus", comic.concernstatus);
        values.put("supportstatus", comic.supportstatus);
        values.put("hvflag", comic.hvflag);
        values.put("version", comic.version);
        values.put("recorderpath", comic.recorderpath);
        values.put("downloadurl", comic.downloadurl);
        values.put("imagesroot", comic.imagesroot);
        values.put("username", comic.username);
        values.put("laddress", comic.laddress);
        values.put("avatarimgurl", comic.avatarimgurl);
        values.put("male", comic.male);
        // getComic reads each of these names back by getColumnIndex, so a column renamed on one
        // side breaks the round trip.
        db.insert("t_home", "_id", values);
    }

    /**
     * Returns the works of one comictype and markid, newest addtime first, each with likes and
     * comments filled in because getComic runs with type 0; no match gives an empty list.
     */
    public synchronized ArrayList<Comic> getComicInfos(Context context, int comictype,
                                                       int markid) {
        ArrayList<Comic> comicList = new ArrayList<Comic>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from t_home where comictype=? and markid=? order by addtime desc",
                new String[]{String.valueOf(comictype), String.valueOf(markid)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Type 0 makes each row cost two extra queries, one in PraDao and one in
                    // CommentDao, made while this object's lock is held.
                    Comic comic = getComic(context, cursor, 0);
                    comicList.add(comic);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return comicList;
    }

    // 根据chapterid获取comicinfo
    public synchronized Comic getSimpleComicInfoByChapterId(Context context, int chapterid) {
        // Returned as is when no row matches, so the caller gets a blank Comic, not null.
        Comic comic = new Comic();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from t_home where chapterid=?",
                new String[]{String.valueOf(chapterid)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row is read, and type 1 skips loading likes and comments, so
                // praList and commentList keep whatever Comic sets by default.
                comic = getComic(context, cursor, 1);
            }
            cursor.close();
        }
        return comic;
    }

    // 获取comic
    public synchronized Comic getComic(Context context, Cursor cursor, int type) {
        Comic comic = new Comic();
        // Read first because the like and comment lookups below need it.
        comic.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
        if (type == 0) {
            comic.praList = PraDao.getInstan(context).getPraInfos(comic.chapterid);// 获取赞数据
            comic.commentList = CommentDao.getInstan(context).getCommentInfos(comic.chapterid);// 获取评论数据
        }
        comic.comictype = cursor.getInt(cursor.getColumnIndex("comictype"));
        comic.markid = cursor.getInt(cursor.getColumnIndex("markid"));
        comic.uid = cursor.getInt(cursor.getColumnIndex("uid"));
        comic.title = cursor.getString(cursor.getColumnIndex("title"));
        comic.sharecontent = cursor.getString(cursor.getColumnIndex("sharecontent"));
        comic.fullcoverimg = cursor.getString(cursor.getColumnIndex("fullcoverimg"));
        comic.smallfullcoverimg = cursor.getString(cursor.getColumnIndex("smallfullcoverimg"));
        comic.templateid = cursor.getInt(cursor.getColumnIndex("templateid"));
        comic.indexno = cursor.getInt(cursor.getColumnIndex("indexno"));// 作品编号
        comic.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
        comic.shareurl = cursor.getString(cursor.getColumnIndex("shareurl"));
        comic.coverimgwidth = cursor.getInt(cursor.getColumnIndex("coverimgwidth"));
        comic.coverimgheight = cursor.getInt(cursor.getColumnIndex("coverimgheight"));
        comic.addtime = cursor.getString(cursor.getColumnIndex("addtime"));
        comic.taglabel = cursor.getString(cursor.getColumnIndex("taglabel"));
        comic.songname = cursor.getString(cursor.getColumnIndex("songname"));
        comic.ycname = cursor.getString(cursor.getColumnIndex("ycname"));
        comic.fcname = cursor.getString(cursor.getColumnIndex("fcname"));
        comic.songfilename = cursor.getString(cursor.getColumnIndex("songfilename"));
        comic.supportcount = cursor.getInt(cursor.getColumnIndex("supportcount"));
        comic.commentcount = cursor.getInt(cursor.getColumnIndex("commentcount"));
        comic.cpublic = cursor.getInt(cursor.getColumnIndex("cpublic"));
        comic.fansstatus = cursor.getInt(cursor.getColumnIndex("fansstatus"));// 粉丝
        comic.concernstatus = cursor.getInt(cursor.getColumnIndex("concernstatus"));// 关注状态
        comic.supportstatus = cursor.getInt(cursor.getColumnIndex("supportstatus"));// 赞
        comic.hvflag = cursor.getInt(cursor.getColumnIndex("hvflag"));
        comic.version = cursor.getInt(cursor.getColumnIndex("version"));
        comic.recorderpath = cursor.getString(cursor.getColumnIndex("recorderpath"));
        comic.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
        comic.imagesroot = cursor.getString(cursor.getColumnIndex("imagesroot"));
        comic.username = cursor.getString(cursor.getColumnIndex("username"));
        comic.laddress = cursor.getString(cursor.getColumnIndex("laddress"));
        comic.avatarimgurl = cursor.getString(cursor.getColumnIndex("avatarimgurl"));
        comic.male = cursor.getInt(cursor.getColumnIndex("male"));
        return comic;
    }

    /**
     * Removes a chapter's work together with its likes and comments across three tables;
     * insertComicInfo calls it to replace a row.
     */
    public synchronized void deleteSimpleComicInfo(int chapterid) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete("t_home", "chapterid=?", new String[]{String.valueOf(chapterid)});
        db.delete("t_pra", "chapterid=?", new String[]{String.valueOf(chapterid)});
        db.delete("t_comment", "chapterid=?", new String[]{String.valueOf(chapterid)});
    }

    public synchronized void deleteComicsByMarkid() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Deletes every work whose markid is 0, whatever its comictype.
        db.delete("t_home", "markid=?", new String[]{"0"});
    }

    /**
     * Changes only title, cpublic and sharecontent of the chapter's row; other fields stay, and an
     * unknown chapterid updates nothing.
     */
    public synchronized void updateComicInfo(Comic comic) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", comic.title);
        values.put("cpublic", comic.cpublic);
        values.put("sharecontent", comic.sharecontent);
        db.update("t_home", values, "chapterid=?", new String[]{String.valueOf(comic.chapterid)});
    }

    public synchronized void deleteByComicTypeAndMarkId(int comictype, int markid) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Removes only t_home rows; the t_pra and t_comment rows of those chapters stay, unlike in
        // deleteSimpleComicInfo.
        db.delete("t_home", "comictype=? and markid=?",
                new String[]{String.valueOf(comictype), String.valueOf(markid)});
    }

    public synchronized void updateConcernStatus(int uid, int concernstatus) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("concernstatus", concernstatus);
        // Matches by uid, so every stored work by that user gets the new status at once.
        db.update("t_home", values, "uid=?", new String[]{String.valueOf(uid)});
    }

    public synchronized void updateCommentCount(int chapterid, int commentcount) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("commentcount", commentcount);
        // Stores the given total as is; no increment is done here.
        db.update("t_home", values, "chapterid=?", new String[]{String.valueOf(chapterid)});
    }

    /**
     * Writes status and count together so the stored like state and like total stay in step.
     */
    public synchronized void updatePraStatus(int chapterid, int supportstatus, int supportcount) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("supportstatus", supportstatus);
        values.put("supportcount", supportcount);
        db.update("t_home", values, "chapterid=?", new String[]{String.valueOf(chapterid)});
    }

    public synchronized void updateLrcStatus(int lrceditstatus, int chapterid) {
        // Sets lrceditstatus, a column that insertComicInfo never writes and getComic never reads;
        // it only changes rows already stored for the chapter.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lrceditstatus", lrceditstatus);
        db.update("t_home", values, "chapterid=?", new String[]{String.valueOf(chapterid)});
    }
}
