/*
 * Gives the app a province/city SQLite database. openDatabase copies city.db out of the assets
 * into the app's database directory on first use, opens it, and makes sure both tables exist.
 * Queries through getDatabase then work even when no bundled data was copied. getDatabase returns
 * null until openDatabase has run.
 */
package com.norrorix.mv.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市数据库：第一次打开时把assets中的city.db复制到应用的数据库目录，再打开
 */
public class CityDBManager {

	private static final String DB_NAME = "city.db";

	private Context mContext;
	private SQLiteDatabase mDatabase;

	public CityDBManager(Context context) {
		mContext = context;
	}

	public void openDatabase() {
		File file = mContext.getDatabasePath(DB_NAME);
		// Copies only when the file is absent, so an existing database file is never overwritten.
		if (!file.exists()) {
			copyFromAssets(file);
		}
		mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
		// 没有随包的数据时也要有表，查询得到空列表
		mDatabase.execSQL("create table if not exists t_province(provincename text)");
		mDatabase.execSQL("create table if not exists t_city(provincename text,cityname text)");
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	private void copyFromAssets(File file) {
		// Creates the databases directory before the stream writes into it, since it may not exist
		// yet on a fresh install.
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getAssets().open(DB_NAME);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Streams in 8 KB chunks. read returns -1 at the end of the asset, and only len bytes
			// are written, so the last partial chunk is not padded.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// assets中没有city.db
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
