/*
 * Parses a user-info server reply into a UserInfo and stores it through UserDao. It also records
 * the logged-in user id and starts the message service with the server address from the reply.
 * Only the first element of the data array is read. Each of its fields falls back to 0, -1 or an
 * empty string when it is absent or of the wrong type, so one bad field does not void the rest.
 */
package com.norrorix.mv.store.utils.user;

import android.content.Context;

import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.msg.ServiceHelper;
import com.norrorix.mv.store.utils.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJson {

	public static UserInfoJson intance;

	public static UserInfoJson getIntance() {
		if (intance == null) {
			intance = new UserInfoJson();
		}
		return intance;
	}

	public UserInfo showJSON(Context context, JSONObject jsonObject, int langtype) {
		String serverport = "";
		String serverip = "";
		UserInfo userInfo = new UserInfo();
		try {
			// Fields are read only when code is non-zero. With code 0, userInfo keeps its defaults
			// and mUserId stays 0, so no login id is saved and no service is started, but that
			// blank record is still inserted.
			if (jsonObject.getInt("code") != 0) {
				// 本地数据库维护及更新数据
				serverip = jsonObject.getString("serverip");
				serverport = jsonObject.getString("serverport");
				JSONArray msgarr = jsonObject.getJSONArray("data");
				if (msgarr.length() > 0) {
					JSONObject jsonObject2 = msgarr.getJSONObject(0);
					try {
						userInfo.mUserId = jsonObject2.getInt("uid");
					} catch (Exception e) {
						userInfo.mUserId = 0;
					}
					try {
						userInfo.mPassword = jsonObject2.getString("userpwd");
					} catch (Exception e) {
						userInfo.mPassword = "";
					}
					try {
						userInfo.mConcernCount = jsonObject2
								.getInt("followscount");
					} catch (Exception e) {
						userInfo.mConcernCount = 0;
					}
					try {
						userInfo.chapterscount = jsonObject2
								.getInt("chapterscount");
					} catch (Exception e) {
						userInfo.chapterscount = 0;
					}
					try {
						userInfo.mFansCount = jsonObject2.getInt("fanscount");
					} catch (Exception e) {
						userInfo.mFansCount = 0;
					}
					try {
						userInfo.qqbindid = jsonObject2.getString("qqbindid");
					} catch (Exception e) {
						userInfo.qqbindid = "";
					}
					try {
						userInfo.sinawbbindid = jsonObject2
								.getString("sinawbbindid");
					} catch (Exception e) {
						userInfo.sinawbbindid = "";
					}
					try {
						userInfo.mBirthDay = jsonObject2.getString("birthday");
					} catch (Exception e) {
						userInfo.mBirthDay = "";
					}
					try {
						userInfo.emstatus = jsonObject2.getString("emstatus");
					} catch (Exception e) {
						userInfo.emstatus = "";
					}
					try {
						userInfo.male = jsonObject2.getInt("male");
					} catch (Exception e) {
						userInfo.male = -1;
					}
					try {
						// Built as fileprefix, user id, separator, then file name. Prefix "p/",
						// uid 42 and "a.jpg" give "p/42/a.jpg" when the separator is a slash. The
						// uid must already be parsed above.
						userInfo.mAvatarImage = jsonObject2
								.getString("fileprefix")
								+ userInfo.mUserId
								+ File.separator
								+ jsonObject2.getString("avatarimgurl");
					} catch (Exception e) {
						userInfo.mAvatarImage = "";
					}
					try {
						userInfo.mSign = jsonObject2.getString("usay");
					} catch (Exception e) {
						userInfo.mSign = "";
					}
					try {
						userInfo.mAccount = jsonObject2.getString("socialid");
					} catch (Exception e) {
						userInfo.mAccount = "";
					}
					try {
						userInfo.mName = jsonObject2.getString("username");
					} catch (Exception e) {
						userInfo.mName = "";
					}
					try {
						userInfo.mAddress = jsonObject2.getString("address");
					} catch (Exception e) {
						userInfo.mAddress = "";
					}
					try {
						userInfo.mEmail = jsonObject2.getString("useremail");
					} catch (Exception e) {
						userInfo.mEmail = "";
					}
					try {
						userInfo.mWealth = jsonObject2.getInt("wealth");
					} catch (Exception e) {
						userInfo.mWealth = 0;
					}
					try {
						userInfo.mFansStatus = jsonObject2.getInt("fansstatus");
					} catch (Exception e) {
						userInfo.mFansStatus = 0;
					}
					try {
						userInfo.mConcernStatus = jsonObject2
								.getInt("concernstatus");
					} catch (Exception e) {
						userInfo.mConcernStatus = 0;
					}

					// 判断vip状态
					try {
						// mTotalTime is set to 1, then overwritten by viptotaltime. If the vip
						// object or either of its fields is missing, the catch resets the deadline
						// to empty and the total to 0.
						JSONObject vipJsonObj = jsonObject2
								.getJSONObject("vip");
						userInfo.mTotalTime = 1;
						userInfo.mDeadLine = vipJsonObj
								.getString("vipdeadline");
						userInfo.mTotalTime = vipJsonObj
								.getInt("viptotaltime");

					} catch (Exception e) {
						userInfo.mTotalTime = 0;
						userInfo.mDeadLine = "";
						userInfo.mTotalTime = 0;
					}
				}
			}
			// langtype 0 with a known user id makes this the logged-in user. Other langtype values
			// still insert the record.
			if (langtype == 0 && userInfo.mUserId != 0) {
				Util.setLoginUserId(context, userInfo.mUserId);
				ServiceHelper.getIntance().isServiceStart(context, serverip,
						serverport);
			}
			UserDao.getInstan(context).insertUser(context, userInfo);
		} catch (JSONException e) {

		}
		return userInfo;
	}

}
