/*
 * Wraps SharedPreferences in a lazily created singleton with paired put and get methods for
 * boolean, String, int and long. Each key is stored in its own preferences file named after the
 * key, under that same key, so a getter finds a value only when given the key its setter used.
 * With a null context, setters do nothing and getters return the default passed in.
 */
package com.norrorix.mv.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	/**
	 * Public and static, so callers may read it directly. It stays null until the first getIntance
	 * call.
	 */
	public static SharedPreferenceUtil mIntance;

	public static SharedPreferenceUtil getIntance() {

		if (null == mIntance) {
			mIntance = new SharedPreferenceUtil();
		}
		return mIntance;
	}

	public void insertBooleanData(Context aContext, String aKey,boolean aDefaultValue) {

		if (null != aContext) {
			// The file name equals the key. Reading a key through a getter of another type makes
			// SharedPreferences throw ClassCastException.
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(aKey, aDefaultValue);
			// commit writes to disk on the calling thread before returning, and its boolean result
			// is discarded.
			editor.commit();
		}
	}

	public boolean getBooleanData(Context aContext, String aKey,boolean aDefaultValue) {
		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			// The parameter is reused as the result. It keeps the caller's default when the
			// context is null or the key is absent.
			aDefaultValue = sp.getBoolean(aKey, aDefaultValue);
		}
		return aDefaultValue;
	}

	public void insertStringData(Context aContext, String aKey,String aDefaultValue) {

		if (null != aContext) {
			// Same layout as the boolean pair: the file name and the entry name are both the key.
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(aKey, aDefaultValue);
			editor.commit();
		}
	}

	public String getStringData(Context aContext, String aKey,String aDefaultValue) {
		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			aDefaultValue = sp.getString(aKey, aDefaultValue);
		}
		return aDefaultValue;
	}

	public void insertIntegerData(Context aContext, String aKey,int aDefaultValue) {

		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(aKey, aDefaultValue);
			editor.commit();
		}
	}

	public int getIntegerData(Context aContext, String aKey,int aDefaultValue) {
		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			aDefaultValue = sp.getInt(aKey, aDefaultValue);
		}
		return aDefaultValue;
	}
	
	public void insertLongData(Context aContext, String aKey,long aDefaultValue) {

		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(aKey, aDefaultValue);
			editor.commit();
		}
	}

	public long getLongData(Context aContext, String aKey,long aDefaultValue) {
		if (null != aContext) {
			SharedPreferences sp = aContext.getSharedPreferences(aKey,Context.MODE_PRIVATE);
			aDefaultValue = sp.getLong(aKey, aDefaultValue);
		}
		return aDefaultValue;
	}
}
