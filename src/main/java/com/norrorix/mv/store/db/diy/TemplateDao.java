/*
 * Persists the template currently in use in table t_template, mapped to and from Comic.
 * insertTemplate replaces the stored row only when the template id differs from the one remembered
 * in DiyData under "templateid", and then records the new id there. The row starts with templateid
 * -1 and without several columns, which updateTemlate, updateSoCount, updateTemplateId and
 * updateVideoTime fill in later. Those update methods have no WHERE clause, so they change every
 * row in the table. getTemplate reads the last row back into a Comic.
 */
package com.norrorix.mv.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.DBHelper;
import com.norrorix.mv.store.utils.DiyData;

public class TemplateDao
{
	private static TemplateDao mIntance;
	private static DBHelper mDBHelper;

	/**
	 * Private, so instances come only from getInstan.
	 */
	private TemplateDao(Context mContext)
	{
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static TemplateDao getInstan(Context mContext)
	{
		if (mIntance == null)
		{
			mIntance = new TemplateDao(mContext);
		}
		return mIntance;
	}

	public synchronized void insertTemplate(Context mContext, Comic info,
			int mViewIndex)
	{
		// -1 is the default when no id has been saved, so on a fresh store a template whose
		// templateid is itself -1 compares equal and is not inserted.
		int templateid = DiyData.getIntance().getIntegerData(mContext,
				"templateid", -1);
		// Example: saved id 5 and info.templateid 7 clears the table, inserts a new row and saves
		// 7; a second call with 7 does nothing, so the columns set later by the update methods
		// survive.
		if (templateid != info.templateid)
		{
			// Clearing first leaves the table holding only the row inserted below.
			deleteTemplate();
			ContentValues mContentValues = new ContentValues();
			// The row's templateid column is -1 here even though info carries the real id; only
			// DiyData holds that id until updateTemlate or updateTemplateId writes it.
			mContentValues.put("templateid", -1);
			mContentValues.put("chapterid", info.chapterid);
			mContentValues.put("indexno", info.indexno);
			mContentValues.put("hvflag", info.hvflag);
			mContentValues.put("tplclass", info.tplclass);
			mContentValues.put("price", info.price);
			mContentValues.put("authorized", info.authorized);
			mContentValues.put("downloadurl", info.downloadurl);
			mContentValues.put("indexsofile", info.indexsofile);
			mContentValues.put("version", info.version);
			mContentValues.put("recorderpath", info.recorderpath);
			mContentValues.put("title", info.title);
			mContentValues.put("viewindex", mViewIndex);

			mDBHelper.getWritableDatabase().insert("t_template", "_id",
					mContentValues);
			// Saving the id after the insert makes a repeat call with the same template skip the
			// whole block.
			DiyData.getIntance().insertIntegerData(mContext,
					"templateid", info.templateid);
		}

	}

	public synchronized Comic getTemplate()
	{
		// Returns a new Comic with default fields when the table is empty; otherwise moveToLast
		// takes the last row in cursor order.
		Comic mComic = new Comic();
		Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_template", null);
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToLast();
				mComic.title = mCursor.getString(mCursor
						.getColumnIndex("title"));
				mComic.templateid = mCursor.getInt(mCursor
						.getColumnIndex("templateid"));
				mComic.chapterid = mCursor.getInt(mCursor
						.getColumnIndex("chapterid"));
				mComic.indexno = mCursor.getInt(mCursor
						.getColumnIndex("indexno"));
				mComic.soCount = mCursor.getInt(mCursor
						.getColumnIndex("socount"));
				mComic.hvflag = mCursor.getInt(mCursor.getColumnIndex("hvflag"));
				mComic.price = mCursor.getInt(mCursor.getColumnIndex("price"));
				mComic.authorized = mCursor.getInt(mCursor
						.getColumnIndex("authorized"));
				mComic.tplclass = mCursor.getInt(mCursor
						.getColumnIndex("tplclass"));
				mComic.downloadurl = mCursor.getString(mCursor
						.getColumnIndex("downloadurl"));
				mComic.indexsofile = mCursor.getString(mCursor
						.getColumnIndex("indexsofile"));
				mComic.version = mCursor.getInt(mCursor
						.getColumnIndex("version"));
				mComic.recorderpath = mCursor.getString(mCursor
						.getColumnIndex("recorderpath"));
				mComic.templateTimes = mCursor.getInt(mCursor
						.getColumnIndex("templatetimes"));
				mComic.templateTimesArrs = mCursor.getString(mCursor
						.getColumnIndex("templatetimesarrs"));
				mComic.templateCategory = mCursor.getInt(mCursor
						.getColumnIndex("templatecategory"));
				mComic.videotime = mCursor.getInt(mCursor
						.getColumnIndex("videotime"));
				mComic.width = mCursor.getInt(mCursor.getColumnIndex("width"));
				mComic.height = mCursor.getInt(mCursor.getColumnIndex("height"));
				mComic.scrollx = mCursor.getInt(mCursor
						.getColumnIndex("scrollx"));
				mComic.scrolly = mCursor.getInt(mCursor
						.getColumnIndex("scrolly"));
				mComic.mSoType = mCursor.getInt(mCursor
						.getColumnIndex("sotype"));
				mComic.mViewIndex = mCursor.getInt(mCursor
						.getColumnIndex("viewindex"));
			}
			mCursor.close();
		}

		return mComic;
	}

	public synchronized void updateTemlate(Comic info)
	{
		// Fills the columns that insertTemplate leaves out, including the real templateid, and
		// applies them to every row.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("templateid", info.templateid);
		mContentValues.put("socount", info.soCount);
		mContentValues.put("authorized", info.authorized);
		mContentValues.put("templatetimes", info.templateTimes);
		mContentValues.put("templatetimesarrs", info.templateTimesArrs);
		mContentValues.put("templatecategory", info.templateCategory);
		mContentValues.put("width", info.width);
		mContentValues.put("height", info.height);
		mContentValues.put("scrollx", info.scrollx);
		mContentValues.put("scrolly", info.scrolly);
		mContentValues.put("sotype", info.mSoType);
		mDBHelper.getWritableDatabase().update("t_template", mContentValues,
				null, null);
	}

	public synchronized void updateSoCount(int mSoCount)
	{
		// Applies to every row; the same is true of updateTemplateId and updateVideoTime below.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("socount", mSoCount);
		mDBHelper.getWritableDatabase().update("t_template", mContentValues,
				null, null);
	}

	public synchronized void updateTemplateId(int templateid)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("templateid", templateid);
		mDBHelper.getWritableDatabase().update("t_template", mContentValues,
				null, null);
	}

	public synchronized void updateVideoTime(int videotime)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("videotime", videotime);
		mDBHelper.getWritableDatabase().update("t_template", mContentValues,
				null, null);
	}

	public synchronized void deleteTemplate()
	{
		mDBHelper.getWritableDatabase().delete("t_template", null, null);
	}

}
