/*
 * Keeps the currently selected template as the row of t_templates, together with a
 * shared-preference entry "templateid" that records which template that row came from.
 * insertTemplate compares the preference with the incoming ComicInfo and rewrites the table only
 * when they differ; getTemplate then reads the last row back, and the update methods change
 * columns on every row. Because the table is emptied before each insert, those updates without a
 * where clause act on one row in practice. Access goes through the lazily created instance, and
 * the data methods are synchronized.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;

public class TemplateDao
{
    private static DBHelper mDBHelper = null;
    private static TemplateDao mIntance = null;
    
    /**
     * 构造方法
     * 
     * @param mContext
     * 应用上下文
     */
    private TemplateDao(Context mContext)
    {
        mDBHelper = DBHelper.getInstance(mContext);
    }
    
    /**
     * 得类实例
     * 
     * @return
     */
    public static TemplateDao getInstan(Context mContext)
    {
        if (mIntance == null)
        {
            mIntance = new TemplateDao(mContext);
        }
        return mIntance;
    }
    
    /**
     * 插入模板
     * 
     * @param mComic
     */
    public synchronized void insertTemplate(Context mContext, ComicInfo mComic, int mViewIndex)
    {
        // -1 is the default before any template is saved, so the first call with an id other than
        // -1 takes the branch; a ComicInfo whose id is -1 is not written on a fresh install.
        int mTemplateId = SharedPreferenceUtil.getIntance().getIntegerData(mContext, "templateid", -1);
        if (mTemplateId != mComic.mTemplateId)
        {
            // Emptying first keeps a single template row, which getTemplate and the update methods
            // depend on.
            deleteTemplate();
            ContentValues values = new ContentValues();
            // The row gets -1 as its templateid, not mComic.mTemplateId; the real id goes to the
            // preference below, and updateTemplateId or updateTemlate can later write it into the
            // row.
            values.put("templateid", -1);
            values.put("hvflag", mComic.mHvFlag);
            values.put("filename", mComic.mFileName);
            values.put("scenenums", mComic.mSceneNums);
            values.put("title", mComic.mTitle);
            values.put("faceimgname", mComic.mFaceImgName);
            values.put("faceimgprefix", mComic.mFaceImgPrefix);
            values.put("fileprefix", mComic.mFilePreFix);
            values.put("addtime", mComic.mAddTime);
            values.put("fullimgpath", mComic.mFullImgPath);
            mDBHelper.getWritableDatabase().insert("t_templates", "_id", values);
            // Saved after the insert, so a repeat call with the same id, for example 5 and then 5
            // again, skips the branch and leaves the stored row, with any later updates, as it is.
            SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "templateid", mComic.mTemplateId);
        }
    }
    
    /**
     * 取得模板
     * 
     * @return
     */
    public synchronized ComicInfo getTemplate()
    {
        // Returned even if the table is empty, so callers get a ComicInfo with default field
        // values rather than null.
        ComicInfo mComic = new ComicInfo();
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_templates", null);
        if (null != cursor)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToLast();
                mComic.mTemplateId = cursor.getInt(cursor.getColumnIndex("templateid"));
                mComic.mHvFlag = cursor.getInt(cursor.getColumnIndex("hvflag"));
                mComic.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
                mComic.mSceneNums = cursor.getInt(cursor.getColumnIndex("scenenums"));
                mComic.mTitle = cursor.getString(cursor.getColumnIndex("title"));
                mComic.mFaceImgName = cursor.getString(cursor.getColumnIndex("faceimgname"));
                mComic.mFaceImgPrefix = cursor.getString(cursor.getColumnIndex("faceimgprefix"));
                mComic.mFilePreFix = cursor.getString(cursor.getColumnIndex("fileprefix"));
                mComic.mAddTime = cursor.getString(cursor.getColumnIndex("addtime"));
                mComic.mFullImgPath = cursor.getString(cursor.getColumnIndex("fullimgpath"));
            }
            cursor.close();
        }
        return mComic;
    }
    
    public synchronized void updateTemlate(ComicInfo mComic)
    {
        ContentValues values = new ContentValues();
        values.put("templateid", mComic.mTemplateId);
        values.put("hvflag", mComic.mHvFlag);
        values.put("filename", mComic.mFileName);
        values.put("scenenums", mComic.mSceneNums);
        values.put("title", mComic.mTitle);
        values.put("faceimgname", mComic.mFaceImgName);
        values.put("faceimgprefix", mComic.mFaceImgPrefix);
        values.put("fileprefix", mComic.mFilePreFix);
        values.put("addtime", mComic.mAddTime);
        values.put("fullimgpath", mComic.mFullImgPath);
        // No where clause: every row is overwritten; with an empty table nothing is stored, and
        // the "templateid" preference is not changed.
        mDBHelper.getWritableDatabase().update("t_templates", values, null, null);
    }
    
    /**
     * 设置当前的景数
     * 
     * @param mSoCount
     */
    public synchronized void updateSoCount(int mSoCount)
    {
        ContentValues values = new ContentValues();
        values.put("scenenums", mSoCount);
        // Changes only the scene count of the stored row and leaves the other columns as they
        // were.
        mDBHelper.getWritableDatabase().update("t_templates", values, null, null);
    }
    
    /**
     * 设置模板Id
     * 
     * @param templateid
     */
    public synchronized void updateTemplateId(int templateid)
    {
        ContentValues values = new ContentValues();
        values.put("templateid", templateid);
        mDBHelper.getWritableDatabase().update("t_templates", values, null, null);
    }
    
    /**
     * 设置影片时长
     * 
     * @param videotime
     */
    public synchronized void updateVideoTime(int videotime)
    {
        ContentValues values = new ContentValues();
        values.put("videotime", videotime);
        mDBHelper.getWritableDatabase().update("t_templates", values, null, null);
    }
    
    /**
     * 删除模板
     */
    public synchronized void deleteTemplate()
    {
        // Does not reset the "templateid" preference, so a later insertTemplate with the same id
        // as before skips writing and leaves the table empty.
        mDBHelper.getWritableDatabase().delete("t_templates", null, null);
    }
    
}
