/*
 * Reads province and city names from a region database that CityDBManager opens once in the
 * constructor, and returns them as CityInfo lists for a picker. Each list method scans its table,
 * moves the entry whose name matches the current choice to the front with ischoose set to 1, and
 * closes the cursor before returning. The database handle is held for the object's life and is
 * reused by every query.
 */
package com.norrorix.mv.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.mv.store.bean.city.CityInfo;

import java.util.ArrayList;

public class CityDao {

    private static CityDao mIntance;
	/**
	 * Handle taken from the manager after openDatabase; every query in this class runs on it.
	 */
	private SQLiteDatabase mDBHelper;
	private CityDBManager mCityDBManager;
	
	public CityDao(Context context){
		mCityDBManager = new CityDBManager(context);
		mCityDBManager.openDatabase();
		mDBHelper = mCityDBManager.getDatabase();
	}
	
	public static CityDao getInstan(Context context){
		if (mIntance == null){
			mIntance = new CityDao(context);
		}
		return mIntance;
	}
	
	//获取省
	public synchronized ArrayList<CityInfo> getProvinces(String provincename) {
		ArrayList<CityInfo> list = new ArrayList();
		Cursor cursor = mDBHelper.rawQuery("select * from t_province", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CityInfo city = new CityInfo();
					city.name = cursor.getString(cursor.getColumnIndex("provincename"));
					// A matching row goes to index 0 with ischoose 1, so rows A, B, C with B
					// chosen give [B, A, C]. provincename must not be null once a row is read.
					if (provincename.equals(city.name)) {
						city.ischoose = 1;
						list.add(0, city);
					} else {
						list.add(city);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}
	//获取市
	public synchronized ArrayList<CityInfo> getCitys(String provincename ,String cityname) {
		ArrayList<CityInfo> list = new ArrayList();
		Cursor cursor = mDBHelper.rawQuery("select * from t_city where provincename=?", new String[] { provincename });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CityInfo city = new CityInfo();
					city.name = cursor.getString(cursor.getColumnIndex("cityname"));
					if (cityname.equals(city.name)) {
						city.ischoose = 1;
						list.add(0, city);
					} else {
						list.add(city);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}
	
	//根据省获取市的数量
	public synchronized int getCityCount(String provincename) {
		int count = 0;
		// Counts through the cursor's row count; a province with no cities gives 0.
		Cursor cursor = mDBHelper.rawQuery("select * from t_city where provincename=?", new String[] { provincename });
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
