/*
 * Opens the app's SQLite database through one lazily created SQLiteOpenHelper, which the DAOs here
 * fetch with getInstance. onCreate issues fixed create-table statements for images, music, mp4s,
 * users, notifications, chapters, apks, DIY cartoons and templates. It then runs each statement
 * held in SQlHelper, in the listed order.
 */
package com.norrorix.mv.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{

	private static DBHelper instance;

	public DBHelper(Context mContext)
	{

		// Schema version 109. onUpgrade reruns onCreate, whose "if not exists" statements add the
		// missing tables; existing tables keep their old columns.
		super(mContext, "jiumanmv.db", null, 109);

	}

	/**
	 * Created on the first call with that call's context; later calls return the same helper
	 * whatever context they pass.
	 */
	public static DBHelper getInstance(Context mContext)
	{

		if (instance == null)
		{
			instance = new DBHelper(mContext);
		}
		return instance;

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each fixed statement uses if not exists, so running onCreate on an existing database
		// leaves these tables and their rows untouched.
		db.execSQL("create table if not exists t_images(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,draftname text,groupname text,addtime text)");
		db.execSQL("create table if not exists t_musics(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,songname text,singername text)");
		db.execSQL("create table if not exists t_mp4s(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,userid integer,downloadurl text,shareurl text,coverimage text,title text,content text,filepath text,filesize text,completesize text,provalue integer,isregular integer)");

		db.execSQL("create table if not exists t_users(_id integer PRIMARY KEY AUTOINCREMENT,userid integer,account text,password text,name text,avatarimage text,address text,latitude text,longitude text,sex text,birthday text,sign text,schoolname text,phone text,wechat text,qq text,email text,wealth text,totaltime integer,deadline text)");

		db.execSQL("create table if not exists t_notifys(_id integer PRIMARY KEY AUTOINCREMENT,fromuserid integer,touserid integer,notifytype integer,notifytime text)");

		// chapterid carries no unique constraint; ChapterDao keeps one row per id by deleting
		// before it inserts.
		db.execSQL("create table if not exists t_chapters(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,chaptertype integer,chaptername text,chapterpath text,coverimg text,sopath text,s1path text,savetime text,groupid integer,groupname text)");

		// completesize and apksize are declared text, though ApkDao writes numbers into them and
		// reads them back with getLong.
		db.execSQL("create table if not exists t_apks(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,provalue integer,completesize text,apksize text,isregular integer)");

		db.execSQL("create table if not exists t_diycartoons(_id integer PRIMARY KEY AUTOINCREMENT,cartoonname char,cartoonmessage text)");
		
		db.execSQL("create table if not exists t_templates(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "templateid integer,title text,filename text,scenenums integer,faceimgname text,"
				+ "faceimgprefix text,hvflag integer,fileprefix text,"
				+ "fullimgpath text,addtime text)");
		// SQlHelper的建表语句（t_pra、t_info、t_template、t_video、t_home、t_mp4等）
		for (String sql : new String[] { SQlHelper.T_PRA, SQlHelper.T_COMMENT, SQlHelper.T_TEMPCOMMENT,
				SQlHelper.T_MESSGAE, SQlHelper.T_USER, SQlHelper.T_MUSIC, SQlHelper.T_EFFECT,
				SQlHelper.T_ONLINEMUSIC, SQlHelper.T_TEXT, SQlHelper.T_SAVELABEL, SQlHelper.T_CHOOSEFRIEND,
				SQlHelper.T_APK, SQlHelper.T_MP4, SQlHelper.T_TEMPLATE, SQlHelper.T_PHOTOISCHOOSEINFO,
				SQlHelper.T_VIDEO, SQlHelper.T_HOME, SQlHelper.T_DIYPICTURE, SQlHelper.T_DIYCATTOON,
				SQlHelper.T_INFO }) {
			// The SQlHelper statements run after the fixed tables; if one throws, the statements
			// after it are not run.
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}

}
