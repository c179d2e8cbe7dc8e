/*
 * Fetches the logged-in user's member record in one group and always answers through the filter
 * with the caller's mType and a UserInfo. The UserInfo is the first member parsed from the reply,
 * or otherwise the blank one created with the object. A network error, a server code of 0 and a
 * malformed reply each still call the filter, so the caller gets an answer on every path except
 * when the Activity is finishing.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneUserInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：获取联系人
 * 
 */
public class QueryGroupMemberByUserIdThread implements DialogInterface.OnCancelListener {
	public static final String mTAG = QueryGroupMemberByUserIdThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private OneIntOneUserInfoFilter mFilter;
	private int mGroupId;
	/**
	 * This starts as a fresh UserInfo and is replaced by the first parsed member. A second start()
	 * on the same instance can therefore return the previous result when nothing new parses.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * The type is never sent or read; it is only echoed back as the first filter argument.
	 */
	private int mType;

	public QueryGroupMemberByUserIdThread(final Context mContext, OneIntOneUserInfoFilter customFilter, int mGroupId, int mType) {
		this.mContext = mContext;
		this.mFilter = customFilter;
		this.mGroupId = mGroupId;
		this.mType = mType;
	}

	public void start() {
		HashMap<String, String> mParams = Util.getMap(mContext);
		mParams.put("groupid", String.valueOf(mGroupId));
		// The user id comes from Util.getLoginUserId, not from a constructor argument.
		mParams.put("userid", String.valueOf(Util.getLoginUserId(mContext)));
		String mUrl = "http://server.example:8080/travel" + "/json/querygroupmemberbyuserid";
		OkHttpUtils.post().url(mUrl).params(mParams).tag(mTAG).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				mFilter.oneIntOneUserInfo(mType, mUserInfo);
			}

			@Override
			public void onResponse(String response) {
				if (mContext == null || ((Activity) mContext).isFinishing()) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					// A code of 0 answers with the current mUserInfo, which is the blank one on a
					// first call.
					if (obj.getInt("code") == 0) {
						mFilter.oneIntOneUserInfo(mType, mUserInfo);
					} else {
						JSONArray tempArr = obj.getJSONArray("data");
						ArrayList<UserInfo> mMembers = new ArrayList<UserInfo>();
						// The first list element is used only when jsonQueryMembers returns more
						// than 0. A return of 0 leaves mUserInfo unchanged, and a positive return
						// requires the list to be non-empty.
						int optId = JsonDataUtil.getIntance().jsonQueryMembers(mContext, tempArr, mMembers);
						if (optId > 0) {
							mUserInfo = mMembers.get(0);
						}
						mFilter.oneIntOneUserInfo(mType, mUserInfo);
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key still answers with the current mUserInfo
					// instead of showing an error.
					mFilter.oneIntOneUserInfo(mType, mUserInfo);
				}
			}
		});
	}

	/**
	 * 取消请求
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		// This cancels every request carrying this class's shared tag. The filter is not called
		// from here.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
