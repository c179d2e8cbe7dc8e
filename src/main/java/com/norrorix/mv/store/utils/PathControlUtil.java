/*
 * Builds every storage path by appending fixed relative segments to a base path kept in shared
 * preferences under "mParentPath". setParentPath must run before the getters can return the
 * intended locations. Concatenation inserts no separator, so the stored base needs a trailing "/".
 * Most folders hang below the package root; the APK, comics and export paths sit directly under
 * the base. For example, a base of "/sdcard/" gives a cache folder of "/sdcard/9man/mv/cache/".
 */
package com.norrorix.mv.store.utils;

import android.content.Context;

import java.io.File;

public class PathControlUtil {

	/**
	 * This is relative to the parent path; getmPackage_Dir prefixes it, and every path built on
	 * that method lives beneath it.
	 */
	public static final String mPackages_Dir = "9man/mv/";//公共pak包路径

	public static void setParentPath(Context aContext,String aPath){
		// Goes through SharedPreferenceUtil, which stores each key in a preferences file of the
		// same name.
		SharedPreferenceUtil.getIntance().insertStringData(aContext,"mParentPath", aPath);
	}

	public static String getParentPath(Context aContext){
		// Read on every call with no caching, so a new setParentPath takes effect for the very
		// next getter.
		return SharedPreferenceUtil.getIntance().getStringData(aContext,"mParentPath","");
	}
	
	public static String getmPackage_Dir(Context aContext) {
		return getParentPath(aContext) + mPackages_Dir;
	}

	public static String getmApkPath(Context aContext) {//APK对应的pak包
		return getParentPath(aContext) + "9man/9man_mv.apk";
	}

	public static String getmComicFile(Context aContext){
		return getParentPath(aContext) + "9man/mcomics/";
	}

	public static String getmCache_Dir(Context aContext) {
		// With base "/sdcard/": "/sdcard/9man/mv/cache/".
		return getmPackage_Dir(aContext) + "cache/";
	}

	public static String getmTextCategory_Dir(Context aContext) {//文字类型存储路径
		return getmPackage_Dir(aContext) + "datas/newmodel/";
	}

	public static String getmDraft_Dir(Context aContext) {//草稿存储路径
		return getmPackage_Dir(aContext) + "drafts/";
	}

	public static String getmRecorder_Dir(Context aContext){//录音存储路径
		return  getmPackage_Dir(aContext) + "datas/recorder/";
	}

	public static String getMusics_Dir(Context aContext){//原音存储路径
		return  getmPackage_Dir(aContext) + "datas/musics/";
	}

	public static String getBgImg_Dir(Context aContext){//原图存储路径
		return  getmPackage_Dir(aContext) + "datas/bgimg/";
	}

	public static String getmMusic_Dir(Context aContext) {//草稿存储的音乐存路径
		// Nested under drafts: "/sdcard/" gives "/sdcard/9man/mv/drafts/musics/".
		return getmDraft_Dir(aContext) + "musics/";
	}

	public static String getmExport_Dir(Context aContext){//导出路径
		// Beside the 9man folder, not inside the package root.
		return getParentPath(aContext) + "9manDownload/";
	}

	public static String getmTextWidgetFile(Context aContext){//字的素材存储路径
		return getmPackage_Dir(aContext) + "unit/textlabel/";
	}

	public static String getmTieZhiWidgetFile(Context aContext){//贴纸的素材存储路径
		return getmPackage_Dir(aContext) + "unit/label/";
	}

	public static String getmCartoonWidgetFile(Context aContext) {

		return  getmPackage_Dir(aContext) + "unit/mlabel/";
	}

	public static String getmTextLableSo(Context aContext){//等比用到的so
		return getmPackage_Dir(aContext) + "unit/textlabeldata.so";
	}

	public static String getmTieZhiLableSo(Context aContext){//原比用到的so
		return getmPackage_Dir(aContext) + "unit/labeldata.so";
	}

	public static String getmImgPath(Context aContext){//角色图片下载存在路径
		// File.separator is "/" on Android, so the result ends like the other folders.
		return getmPackage_Dir(aContext) + "images" + File.separator;
	}

	public static String getmDynamicPath(Context aContext){//气泡
		return getmPackage_Dir(aContext) + "attach/";
	}

	public static String getTEMP_FILE(Context aContext){//录音临时文件路径
		// Under the recorder folder: "/sdcard/" gives "/sdcard/9man/mv/datas/recorder/temp/".
		return getmRecorder_Dir(aContext) + "temp/";
	}
}
