/*
 * Turns a JSON array of friend records into FriendInfo objects and appends them to a list the
 * caller owns, using one lazily created shared instance.
 */
package com.norrorix.mv.store.utils.user;

import android.content.Context;

import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoJson {

	public static FriendInfoJson intance;

	public Context context;

	public static FriendInfoJson getIntance() {
		if (intance == null) {
			intance = new FriendInfoJson();
		}
		return intance;
	}

	/**
	 * Entries are appended and the list is never cleared, so it keeps whatever it already held.
	 * Each field is read in its own try, so a missing or mistyped key gives 0 or an empty string
	 * without dropping the entry. Only an element that is not a JSON object is skipped, after its
	 * stack trace is printed.
	 */
	public void showJSON(JSONArray jsonArray, ArrayList<FriendInfo> mFriendlList) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				FriendInfo friendInfo = new FriendInfo();
				try {
					friendInfo.uid = jsonObject.getInt("uid");
				} catch (Exception e) {
					friendInfo.uid = 0;
				}
				try {
					friendInfo.username = Util.bigToName(
							jsonObject.getString("username"), "用户");
				} catch (Exception e) {
					friendInfo.username = "";
				}
				try {
					friendInfo.distance = jsonObject.getInt("distance");
				} catch (Exception e) {
					friendInfo.distance = 0;
				}
				try {
					friendInfo.avatarimgurl = jsonObject.getString("avatarimgurl");
				} catch (Exception e) {
					friendInfo.avatarimgurl = "";
				}
				try {
					friendInfo.faddressname = jsonObject
							.getString("faddressname");
				} catch (Exception e) {
					friendInfo.faddressname = "";
				}
				try {
					friendInfo.fansstatus = jsonObject.getInt("fansstatus");
				} catch (Exception e) {
					friendInfo.fansstatus = 0;
				}
				mFriendlList.add(friendInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
