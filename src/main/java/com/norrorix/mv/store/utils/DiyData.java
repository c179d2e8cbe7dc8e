/*
 * Thin wrappers over SharedPreferences plus a device id lookup, reached through a lazily created
 * single instance. Each key is stored in its own private preferences file named after the key, so
 * a read must use the same name and the same value type as the write. Every method ignores a null
 * context: writes do nothing and reads return the given default.
 */
package com.norrorix.mv.store.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class DiyData {
	
	public static DiyData intance = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static DiyData getIntance(){
		
		if(intance == null){
			
			intance = new DiyData();
			
		}
		
		return intance;
	}
	
	/**
	 * Returns the telephony device id, with null turned into an empty string so callers always
	 * receive a string.
	 */
	public String getimeiInfo(Context context){
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String imei = telephonyManager.getDeviceId();
		
		imei = (imei == null) ? "" : imei;
		
		return imei;
		
	}
	
	public void insertBooleanData(Context context,String name ,boolean flag){

		if(context != null){
			// The key doubles as the preferences file name; commit writes synchronously before the
			// method returns.
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(name, flag);
			editor.commit();
		}


	}

	public boolean getBoolean(Context context,String name,boolean defaulat){

		if(context != null){
			SharedPreferences sp =context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			// Returns the stored value, or the passed default when the key was never written.
			defaulat=sp.getBoolean(name, defaulat);
		}


		return defaulat;
	}


	public void insertStringData(Context context,String name ,String code){

		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(name, code);
			editor.commit();
		}


	}

	public String getStringData(Context context,String name,String defaulat){

		if(context != null){
			SharedPreferences sp =context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			defaulat=sp.getString(name, defaulat);
		}


		return defaulat;
	}


	public void insertIntegerData (Context context,String name, int defaulat){

		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(name, defaulat);
			editor.commit();
		}


	}

	public int getIntegerData(Context context,String name,int defaulat){

		if(context != null){
			SharedPreferences sp =context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			defaulat=sp.getInt(name,defaulat);
		}


		return defaulat;
	}


	
	/**
	 * Takes the default as an int and widens it to long before the lookup, returning it unchanged
	 * when the context is null or the key is absent.
	 */
	public long getLongData(Context context,String name,int defaulat){
		
		long apk_Size = defaulat;
		
		if(context != null){
			
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			apk_Size = sp.getLong(name, apk_Size);
			
		}
		
		return apk_Size;
	}
	
	/**
	 * Writes under the same file-and-key name that getLongData reads.
	 */
	public void insertLongData(Context context,String name,long apk_Size){
		
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(name,apk_Size);
			editor.commit();
		}
		
	}
	

}
