/*
 * Persists user profiles in t_users and per-user follow, fan and album counts in t_user, reached
 * through the database that DBHelper hands out on each call. Saving a user deletes any row with
 * the same userid and then inserts a fresh one, and the two-argument insert does the same for the
 * counts row. Partial updates rewrite chosen profile columns, while the count updates add a delta
 * in SQL. A read merges the last matching profile row with the counts row into one new UserInfo,
 * so a missing row leaves its fields at their defaults.
 */
package com.norrorix.mv.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * Data access for the t_users table, with the user's counts in t_user. Every method is
 * synchronized on the instance, so calls through the shared instance from getInstan run one at a
 * time.
 */
public class UserDao {

    /**
     * Static, so every instance shares the helper set by the latest constructor call; methods ask
     * it for a database on each call rather than keeping one open.
     */
    private static DBHelper mDBHelper;
    /**
     * Created on the first getInstan call and returned as-is afterwards, so the context passed to
     * later calls is ignored.
     */
    private static UserDao mIntance = null;

    /**
     * Public, so extra instances can be built; each one resets the shared helper and locks on
     * itself, so methods on separate instances are not serialized against each other.
     */
    public UserDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    public static UserDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new UserDao(context);
        }
        return mIntance;
    }

    /**
     * Replaces the whole profile row but writes no counts; the delete re-enters this instance's
     * monitor, which Java allows. Use the two-argument insertUser to store counts as well.
     */
    public synchronized void insertUser(UserInfo _UserInfo) {
        // Keeps one row per userid, because the insert itself checks no uniqueness and
        // getUserByUserId would read only the last of several rows.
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
        // BaseColumns._ID is the null-column hack, which insert uses only when the values are
        // empty; every column is put above, so it does not apply here.
        oSQLiteDB.insert("t_users", BaseColumns._ID, initialValues);
    }

    /**
     * Stores the user in t_users, and its follow, fan and album counts in t_user (one row per uid),
     * which updateFollowCount and updateMVCount then change.
     */
    public synchronized void insertUser(Context context, UserInfo _UserInfo) {
        // The context argument is not used; the profile row is written first, then the counts row
        // is replaced.
        insertUser(_UserInfo);
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        // Deleting first keeps a single t_user row per uid, which the update-by-uid methods and
        // the moveToLast read both depend on.
        oSQLiteDB.delete("t_user", "uid=?", new String[]{String.valueOf(_UserInfo.mUserId)});
        // Bound values follow the column order: mConcernCount goes to followscount, mFansCount to
        // fanscount and chapterscount to chapterscount.
        oSQLiteDB.execSQL("insert into t_user(uid,followscount,fanscount,chapterscount) values(?,?,?,?)",
                new Object[]{_UserInfo.mUserId, _UserInfo.mConcernCount, _UserInfo.mFansCount, _UserInfo.chapterscount});
    }

    /**
     * Type 1 is a follow and adds one to the user's follow count; any other type is an unfollow
     * and takes one off.
     */
    public synchronized void updateFollowCount(int type, int _UserId) {
        // Example: type 1 binds +1, so 4 becomes 5; type 0 or 2 binds -1, so 4 becomes 3. The SQL
        // sets no lower bound, and nothing changes when the uid has no t_user row.
        mDBHelper.getWritableDatabase().execSQL("update t_user set followscount=followscount+? where uid=?",
                new Object[]{type == 1 ? 1 : -1, _UserId});
    }

    /**
     * Adds count to the user's album (MV) count.
     */
    public synchronized void updateMVCount(int count, int _UserId) {
        // A negative count subtracts, e.g. -2 on 5 leaves 3; a uid without a t_user row is left
        // unchanged.
        mDBHelper.getWritableDatabase().execSQL("update t_user set chapterscount=chapterscount+? where uid=?",
                new Object[]{count, _UserId});
    }

    /**
     * Removes only the profile row; the t_user counts row for that uid stays.
     */
    public synchronized void deleteUserByUserId(int _UserId) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        oSQLiteDB.delete("t_users", "userid=?", new String[]{String.valueOf(_UserId)});
    }

    /**
     * Writes the editable profile columns and leaves userid, wealth, totaltime and deadline as
     * they are; updates a matching row only and never creates one.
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

    /**
     * Only the wealth column changes; every other column keeps its stored value.
     */
    public synchronized void updateWealthByUserId(UserInfo _UserInfo) {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("wealth", _UserInfo.mWealth);
        oSQLiteDB.update("t_users", initialValues, "userid=?", new String[]{String.valueOf(_UserInfo.mUserId)});
    }

    /**
     * wealth, totaltime and deadline are written together in a single update, so they change as
     * one step.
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
     * Always returns a new UserInfo, even when no profile row matches; in that case only the
     * counts, if present, are filled.
     */
    public synchronized UserInfo getUserByUserId(int _UserId) {
        UserInfo _UserInfo = new UserInfo();
        SQLiteDatabase oSQLiteDB = mDBHelper.getReadableDatabase();
        Cursor oCursor = oSQLiteDB
                .rawQuery("select * from t_users where userid=?", new String[]{String.valueOf(_UserId)});
        if (oCursor != null) {
            if (oCursor.getCount() > 0) {
                // When several rows share the userid, the last one in the result is used.
                oCursor.moveToLast();
                try {
                    // Each column is read in its own try block, so a column that is missing or
                    // can't be read leaves just that field at its default while the rest are still
                    // filled.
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
                    // latitude and longitude are read back as doubles, matching how they are put
                    // on insert.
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
            // Closed before the cursor variable is reused for the counts query.
            oCursor.close();
        }
        // The counts kept in t_user; they stay 0 when the user has no row there.
        oCursor = oSQLiteDB.rawQuery("select followscount,fanscount,chapterscount from t_user where uid=?",
                new String[]{String.valueOf(_UserId)});
        // moveToLast returns false on an empty result and otherwise picks the last row if several
        // share the uid.
        if (oCursor.moveToLast()) {
            _UserInfo.mConcernCount = oCursor.getInt(0);
            _UserInfo.mFansCount = oCursor.getInt(1);
            _UserInfo.chapterscount = oCursor.getInt(2);
        }
        oCursor.close();
        return _UserInfo;
    }

    /**
     * Clears every profile row but leaves all t_user count rows in place.
     */
    public synchronized void deleteAllUsers() {
        SQLiteDatabase oSQLiteDB = mDBHelper.getWritableDatabase();
        oSQLiteDB.delete("t_users", null, null);
    }
}
