/*
 * Holds CREATE TABLE statements as string constants; the column names here must match the literal
 * names the DAO classes put into ContentValues and read from cursors.
 */
package com.norrorix.mv.store.db;

public class SqlUtil
{
	public static final String T_User = "create table if not exists t_users(_id integer PRIMARY KEY AUTOINCREMENT,userid integer,account text,password text,name text,avatarimage text,address text,latitude text,longitude text,sex text,birthday text,sign text,schoolname text,phone text,wechat text,qq text,email text,wealth text,totaltime integer,deadline text)";

	public static final String T_DIYCATTOON = "create table if not exists t_diycartoons(_id integer PRIMARY KEY AUTOINCREMENT,cartoonname char,cartoonmessage text)";

	/**
	 * t_templates holds the current template row that TemplateDao keeps at one row by emptying it
	 * before each insert.
	 */
	public static final String T_TEMPLATE = "create table if not exists t_templates(_id integer PRIMARY KEY AUTOINCREMENT,templateid integer,title text,filename text,scenenums integer,faceimgname text,faceimgprefix text,hvflag integer,fileprefix text,fullimgpath text,addtime text)";

	public static final String T_Chapter = "create table if not exists t_chapters(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,chaptertype integer,chaptername text,chapterpath text,coverimg text,sopath text,s1path text,savetime text,groupid integer,groupname text)";

	/**
	 * ImageDao inserts filepath, md5path and addtime, and matches updates on draftname and
	 * groupname as well.
	 */
	public static final String T_Image = "create table if not exists t_images(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,draftname text,groupname text,addtime text)";

	/**
	 * filesize and completesize are declared text, yet Mp4Dao reads them back with getLong.
	 */
	public static final String T_Mp4 = "create table if not exists t_mp4s(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,userid integer,downloadurl text,shareurl text,coverimage text,title text,content text,filepath text,filesize text,completesize text,provalue integer,isregular integer)";

	public static final String T_APK = "create table if not exists t_apks(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,provalue integer,completesize text,apksize text,isregular integer)";

	/**
	 * MusicDao.insertMusic clears this table before each insert, keeping it to one track.
	 */
	public static final String T_Music = "create table if not exists t_musics(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,songname text,singername text)";

	/**
	 * "if not exists" lets each statement run again on an existing database without error, but it
	 * does not add new columns to a table that already exists.
	 */
	public static final String T_Notify = "create table if not exists t_notifys(_id integer PRIMARY KEY AUTOINCREMENT,fromuserid integer,touserid integer,notifytype integer,notifytime text)";
}
