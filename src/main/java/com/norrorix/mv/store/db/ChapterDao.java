/*
 * Stores chapter records in t_chapters, one row per chapter id. The id and the directory, so and
 * s1 paths come from DiyInfo's current values for the stored context, while group and name come
 * from a JSON object. insertChapter replaces any row with the current chapter id,
 * updateChapterByChapterId rewrites that row's paths, time, cover and name, and getAllChapter
 * returns every row in reversed read order. Most columns fall back to 0 or an empty string when
 * they cannot be read. All data methods are synchronized on the singleton and share DBHelper's
 * database.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDao {

    private static ChapterDao mIntance;
    private static DBHelper mDBHelper;
    /**
     * The context behind every DiyInfo lookup, time stamp and toast in this class.
     */
    private static Context mContext;

    /**
     * The fields set here are static, so constructing another ChapterDao directly repoints the
     * context and helper used by the shared instance as well.
     */
    public ChapterDao(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Lazily creates one shared instance; the first caller's context stays in use.
     */
    public static ChapterDao getInstan(Context context) {
        if (mIntance == null)
            mIntance = new ChapterDao(context);
        return mIntance;
    }

    public synchronized void insertChapter(JSONObject jsonObject, int chaptertype) {

        // Deleting the current chapter id first keeps one row per chapter, since the table has no
        // unique constraint on chapterid.
        deleteChapterByChapterId(DiyInfo.getmChapter(mContext));

        ContentValues mContentValues = new ContentValues();
        mContentValues.put("chapterid", DiyInfo.getmChapter(mContext));
        mContentValues.put("chapterpath", DiyInfo.getmAllPath_Dir(mContext));
        mContentValues.put("sopath", DiyInfo.getSoPath(mContext));
        mContentValues.put("s1path", DiyInfo.getS1Path(mContext));
        mContentValues.put("chaptertype", chaptertype);
        // Each JSON field is read in its own try, so a missing key leaves only that column null
        // and the row is still inserted. Example: an object without groupid still stores groupname
        // and name.
        try {
            mContentValues.put("groupname", jsonObject.getString("groupname"));
        } catch (JSONException e) {
            Log.i("ChapterDao  insertChapter", e.toString());
        }
        try {
            mContentValues.put("groupid", jsonObject.getInt("groupid"));
        } catch (JSONException e) {
            Log.i("ChapterDao  insertChapter", e.toString());
        }
        try {
            mContentValues.put("chaptername", jsonObject.getString("name"));
        } catch (JSONException e) {
            Log.i("ChapterDao  insertChapter", e.toString());
        }

        // If the time cannot be produced, the error is shown as a toast and the row is saved
        // without a save time.
        try {
            mContentValues.put("saveTime", Util.getTimeNow2(mContext));
        } catch (Exception e) {
            Util.toastMessage(mContext, e.toString());
        }
        mDBHelper.getWritableDatabase().insert("t_chapters", "_id", mContentValues);

    }

    public synchronized void deleteChapterByChapterId(int chapterid) {
        mDBHelper.getWritableDatabase().delete("t_chapters", "chapterid=?", new String[]{String.valueOf(chapterid)});
    }

    /**
     * Rewrites the row for the current DiyInfo chapter id; if no such row exists, the update
     * changes nothing.
     */
    public synchronized void updateChapterByChapterId(JSONObject jsonObject) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("chapterid", DiyInfo.getmChapter(mContext));
        mContentValues.put("sopath", DiyInfo.getSoPath(mContext));
        mContentValues.put("s1path", DiyInfo.getS1Path(mContext));
        // The three JSON reads share one try in the order time, coverimg, name, so a missing key
        // skips the later puts while the paths and any earlier value are still written. Example: a
        // missing coverimg keeps the new saveTime and leaves chaptername unchanged.
        try {
            mContentValues.put("saveTime", jsonObject.getString("time"));
            // Stores a full path by prefixing the cover image name with DiyInfo's image directory.
            mContentValues.put("coverimg", DiyInfo.getmImgPath(mContext) + jsonObject.getString("coverimg"));
            mContentValues.put("chaptername", jsonObject.getString("name"));
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        mDBHelper.getWritableDatabase().update("t_chapters", mContentValues, "chapterid=?",
                new String[]{String.valueOf(DiyInfo.getmChapter(mContext))});
    }

    public synchronized ArrayList<ChapterInfo> getAllChapter() {
        ArrayList<ChapterInfo> mChapterInfos = new ArrayList<ChapterInfo>();
        ArrayList<ChapterInfo> mChapterInfosSort = new ArrayList<ChapterInfo>();
        // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from " + "t_chapters", null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    ChapterInfo mChapterInfo = new ChapterInfo();
                    // Each column has its own fallback, so one unreadable column does not drop the
                    // whole row.
                    try {
                        mChapterInfo.mChapterId = cursor.getInt(cursor.getColumnIndex("chapterid"));
                    } catch (Exception e) {
                        mChapterInfo.mChapterId = 0;
                    }
                    try {
                        mChapterInfo.mChapterPath = cursor.getString(cursor.getColumnIndex("chapterpath"));
                    } catch (Exception e) {
                        mChapterInfo.mChapterPath = "";
                    }
                    try {
                        mChapterInfo.mCoverImage = cursor.getString(cursor.getColumnIndex("coverimg"));
                    } catch (Exception e) {
                        mChapterInfo.mCoverImage = "";
                    }
                    try {
                        mChapterInfo.mUploadTime = cursor.getString(cursor.getColumnIndex("savetime"));
                    } catch (Exception e) {
                        mChapterInfo.mUploadTime = "";
                    }
                    try {
                        mChapterInfo.mTitle = cursor.getString(cursor.getColumnIndex("chaptername"));
                    } catch (Exception e) {
                        mChapterInfo.mTitle = "";
                    }
                    try {
                        mChapterInfo.mS0Path = cursor.getString(cursor.getColumnIndex("sopath"));
                    } catch (Exception e) {
                        mChapterInfo.mS0Path = "";
                    }
                    try {
                        mChapterInfo.mS1Path = cursor.getString(cursor.getColumnIndex("s1path"));
                    } catch (Exception e) {
                        mChapterInfo.mS1Path = "";
                    }
                    try {
                        mChapterInfo.mGroupId = cursor.getInt(cursor.getColumnIndex("groupid"));
                    } catch (Exception e) {
                        mChapterInfo.mS1Path = "";
                    }

                    try {
                        mChapterInfo.mGroupName= cursor.getString(cursor.getColumnIndex("groupname"));
                    } catch (Exception e) {
                        mChapterInfo.mS1Path = "";
                    }

                    // Read without a fallback, unlike the columns above.
                    mChapterInfo.mChapterType= cursor.getInt(cursor.getColumnIndex("chaptertype"));
                    mChapterInfos.add(mChapterInfo);
                }
            }
            cursor.close();
        }
        // Reverses the read order so the last row read comes first. Example: rows A, B, C give C,
        // B, A. An empty table gives an empty list, not null.
        if (mChapterInfos != null && mChapterInfos.size() > 0) {
            for (int i = mChapterInfos.size() - 1; i > -1; i--) {
                mChapterInfosSort.add(mChapterInfos.get(i));
            }
        }
        return mChapterInfosSort;

    }

    /**
     * Removes every row in t_chapters, whatever its chapter id.
     */
    public synchronized void deleteAllDrafts() {
        mDBHelper.getWritableDatabase().delete("t_chapters", null, null);
    }

}
