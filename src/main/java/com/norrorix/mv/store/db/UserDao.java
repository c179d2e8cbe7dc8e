package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * Data access for the t_users table. Every method is synchronized on the instance, so calls
 * through the shared instance from getInstan run one at a time.
 */
public class UserDao {

    private static DBHelper mDBHelper;
    private static UserDao mIntance = null;

    /**
     * Each construction replaces the static helper with the one DBHelper.getInstance returns for
     * this context, and all instances then share it.
     */
    public UserDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Creates the instance on the first call and returns the cached one after that, so later calls
     * ignore the context passed in.
     */
    public static UserDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new UserDao(context);
        }
        return mIntance;
    }

    /**
     * Works as an upsert by user id. Rows with the same userid are deleted first, so while all
     * inserts go through here at most one row per id remains. The delete and the insert are
     * separate statements with no transaction around them.
     */
    public synchronized void insertUser(UserInfo _UserInfo) {
        deleteUserByUserId(_UserInfo.mUserId);
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("userid", _UserInfo.mUserId);
        initialValues.put("account", _UserInfo.mAccount);
        initialValues.put("password", _UserInfo.mPassword);
        initialValues.put("name", _UserInfo.mName);
        initialValues.put("avatarimage", _UserInfo.mAvatarImage);
        initialValues.put("address", _UserInfo.mAddress);
        initialValues.put("latitude", _UserInfo.mLatitude);
        initialValues.put("longitude", _UserInfo.mLongitude);
        initialValues.put("sex", _UserInfo.mSex);
        initialValues.put("birthday", _UserInfo.mBirthDay);
        initialValues.put("sign", _UserInfo.mSign);
        initialValues.put("wealth", _UserInfo.mWealth);
        initialValues.put("schoolname", _UserInfo.mSchoolName);
        initialValues.put("totaltime", _UserInfo.mTotalTime);
        initialValues.put("deadline", _UserInfo.mDeadLine);
        initialValues.put("phone", _UserInfo.mPhone);
        initialValues.put("wechat", _UserInfo.mWeChat);
        initialValues.put("qq", _UserInfo.mQq);
        initialValues.put("email", _UserInfo.mEmail);
        // BaseColumns._ID as nullColumnHack only matters for empty values, and that never happens
        // here because userid is always put.
        oSQLiteDB.insert("t_users", BaseColumns._ID, initialValues);
    }

    /**
     * Removes every row with this userid. It does nothing when no row matches.
     */
    public synchronized void deleteUserByUserId(int _UserId) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        oSQLiteDB.delete("t_users", "userid=?", new String[]{String.valueOf(_UserId)});
    }

    /**
     * Writes only the profile fields, so wealth, totaltime and deadline keep their stored values.
     * The userid only selects the row, and no row is created when the id is absent.
     */
    public synchronized void updateUserByUserId(UserInfo _UserInfo) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("account", _UserInfo.mAccount);
        initialValues.put("password", _UserInfo.mPassword);
        initialValues.put("name", _UserInfo.mName);
        initialValues.put("avatarimage", _UserInfo.mAvatarImage);
        initialValues.put("address", _UserInfo.mAddress);
        initialValues.put("latitude", _UserInfo.mLatitude);
        initialValues.put("longitude", _UserInfo.mLongitude);
        initialValues.put("sex", _UserInfo.mSex);
        initialValues.put("birthday", _UserInfo.mBirthDay);
        initialValues.put("sign", _UserInfo.mSign);
        initialValues.put("schoolname", _UserInfo.mSchoolName);
        initialValues.put("phone", _UserInfo.mPhone);
        initialValues.put("wechat", _UserInfo.mWeChat);
        initialValues.put("qq", _UserInfo.mQq);
        initialValues.put("email", _UserInfo.mEmail);
        oSQLiteDB.update("t_users", initialValues, "userid=?", new String[]{String.valueOf(_UserInfo.mUserId)});
    }

    public synchronized void updateWealthByUserId(UserInfo _UserInfo) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("wealth", _UserInfo.mWealth);
        oSQLiteDB.update("t_users", initialValues, "userid=?", new String[]{String.valueOf(_UserInfo.mUserId)});
    }

    /**
     * Writes wealth, totaltime and deadline in a single update, so the three columns change
     * together.
     */
    public synchronized void updateVipByUserId(UserInfo _UserInfo) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("wealth", _UserInfo.mWealth);
        initialValues.put("totaltime", _UserInfo.mTotalTime);
        initialValues.put("deadline", _UserInfo.mDeadLine);
        oSQLiteDB.update("t_users", initialValues, "userid=?", new String[]{String.valueOf(_UserInfo.mUserId)});
    }

    /**
     * Always returns a non-null UserInfo. When no row matches, the object keeps its default field
     * values, so a missing user cannot be detected by a null check.
     */
    public synchronized UserInfo getUserByUserId(int _UserId) {
        UserInfo _UserInfo = new UserInfo();
        SQLiteDatabase oSQLiteDB = mDBHelper.getReadableDatabase();
        Cursor oCursor = oSQLiteDB
                .rawQuery("select * from t_users where userid=?", new String[]{String.valueOf(_UserId)});
        if (oCursor != null) {
            if (oCursor.getCount() > 0) {
                // If several rows share the id, only the last row in cursor order is read.
                oCursor.moveToLast();
                // Each column is read in its own try block. A missing column or a failed read
                // leaves only that field at its default, and the remaining fields are still
                // filled.
                try {
                    _UserInfo.mUserId = oCursor.getInt(oCursor.getColumnIndex("userid"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mAccount = oCursor.getString(oCursor.getColumnIndex("account"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mPassword = oCursor.getString(oCursor.getColumnIndex("password"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mName = oCursor.getString(oCursor.getColumnIndex("name"));
                } catch (Exception e) {
                }

                try {
                    _UserInfo.mAvatarImage = oCursor.getString(oCursor.getColumnIndex("avatarimage"));
                } catch (Exception e) {
                }

                try {
                    _UserInfo.mAddress = oCursor.getString(oCursor.getColumnIndex("address"));
                } catch (Exception e) {
                }

                try {
                    _UserInfo.mLatitude = oCursor.getDouble(oCursor.getColumnIndex("latitude"));
                } catch (Exception e) {
                }

                try {
                    _UserInfo.mLongitude = oCursor.getDouble(oCursor.getColumnIndex("longitude"));
                } catch (Exception e) {
                }

                try {
                    _UserInfo.mSex = oCursor.getString(oCursor.getColumnIndex("sex"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mBirthDay = oCursor.getString(oCursor.getColumnIndex("birthday"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mSign = oCursor.getString(oCursor.getColumnIndex("sign"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mWealth = oCursor.getInt(oCursor.getColumnIndex("wealth"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mTotalTime = oCursor.getInt(oCursor.getColumnIndex("totaltime"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mDeadLine = oCursor.getString(oCursor.getColumnIndex("deadline"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mSchoolName = oCursor.getString(oCursor.getColumnIndex("schoolname"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mPhone = oCursor.getString(oCursor.getColumnIndex("phone"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mWeChat = oCursor.getString(oCursor.getColumnIndex("wechat"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mQq = oCursor.getString(oCursor.getColumnIndex("qq"));
                } catch (Exception e) {
                }
                try {
                    _UserInfo.mEmail = oCursor.getString(oCursor.getColumnIndex("email"));
                } catch (Exception e) {
                }
            }
            oCursor.close();
        }
        return _UserInfo;
    }

    /**
     * A null where clause deletes every row in t_users.
     */
    public synchronized void deleteAllUsers() {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        oSQLiteDB.delete("t_users", null, null);
    }
}
