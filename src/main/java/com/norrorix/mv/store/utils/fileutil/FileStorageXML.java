/*
 * Holds strings in a static in-memory map and saves or reads typed values in named
 * SharedPreferences files. Each save or read opens the named file in MODE_PRIVATE, and each save
 * commits synchronously. The overload is chosen by the value or default type, so an int literal
 * selects the int version.
 */
package com.norrorix.mv.store.utils.fileutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件保存至xml文件
 */
public class FileStorageXML {
	/**
	 * Created on the first saveValue; getValue before any saveValue throws NullPointerException.
	 */
	public static Map<String, String> dataMap = null;

	public static void saveValue(String key, String value) {
		if (dataMap == null) {
			dataMap = new HashMap<String, String>();
		}
		dataMap.put(key, value);
	}

	public static String getValue(String key) {
		return dataMap.get(key);
	}

	// 文件保存至xml文件
	public static void saveXmlFile(Context con, String xmlfile, String key,
			int value) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		editor.putInt(key, value);
		// commit() writes to disk on the calling thread before returning.
		editor.commit();
	}

	// 文件保存至xml文件
	public static void saveXmlFile(Context con, String xmlfile, String key,
			Float value) {
		// The boxed Float, Boolean and Long overloads unbox their argument, so a null value throws
		// NullPointerException.
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	// 文件保存至xml文件
	public static void saveXmlFile(Context con, String xmlfile, String key,
			Boolean value) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// 文件保存至xml文件
	public static void saveXmlFile(Context con, String xmlfile, String key,
			Long value) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	// 文件保存至xml文件
	public static void saveXmlFile(Context con, String xmlfile, String key,
			String value) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 保存Bitmap
	public static void saveXmlFile(Context con, String xmlfile, String key,
			Bitmap value) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shref.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The quality value 100 is ignored for lossless PNG.
		value.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String str = new String(baos.toByteArray());
		editor.putString(key, str);
		editor.commit();
	}

	// 读取xml里面的字段
	public static String readXmlFile(Context con, String xmlfile, String key,
			String defaultValue) {
		// 指定xml文件名称
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		// Returns defaultValue when the key is absent.
		String content = shref.getString(key, defaultValue);
		return content;
	}

	public static int readXmlFile(Context con, String xmlfile, String key,
			int defaultValue) {
		// Any exception, such as ClassCastException when the key holds a non-int value, falls back
		// to the given default.
		try {
			SharedPreferences shref = con.getSharedPreferences(xmlfile,
					Context.MODE_PRIVATE);
			defaultValue = shref.getInt(key, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static float readXmlFile(Context con, String xmlfile, String key,
			Float defaultValue) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		// Returns the stored float, or the default when the key is absent; a null default throws
		// NullPointerException on unboxing.
		defaultValue = shref.getFloat(key, defaultValue);
		return defaultValue;
	}

	public static boolean readXmlFile(Context con, String xmlfile, String key,
			Boolean defaultValue) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		// Same rule as the float read: absent key returns the default, and a null default throws
		// on unboxing.
		defaultValue = shref.getBoolean(key, defaultValue);
		return defaultValue;
	}

	public static long readXmlFile(Context con, String xmlfile, String key,
			Long defaultValue) {
		SharedPreferences shref = con.getSharedPreferences(xmlfile,
				Context.MODE_PRIVATE);
		// Same rule as the float read, for long values.
		defaultValue = shref.getLong(key, defaultValue);
		return defaultValue;
	}
}
