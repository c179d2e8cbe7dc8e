/*
 * Fetches the share content for a group invite and delivers it as an InviteInfo through a
 * OneIntOneInviteInfoFilter. start() adds the group id and type to Util.getMap's common
 * parameters. onResponse reads the first element of the data array, fills the InviteInfo made in
 * the constructor and passes it to the filter. A code of 0 only toasts the server's msg. Network
 * and JSON errors are toasted, and nothing happens once the Activity is finishing.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.bean.InviteInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneInviteInfoFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteInfoThread {
	private Context mContext = null;
	private OneIntOneInviteInfoFilter mFilter = null;
	/**
	 * There is one InviteInfo per instance, and a second start() refills the same object. A key
	 * the new reply lacks keeps its value from the earlier reply.
	 */
	private InviteInfo mInviteInfo = null;
	private int mGroupId,mType;
	
	public GetInviteInfoThread(Context context,OneIntOneInviteInfoFilter filter,int groupid,int type){
		this.mContext = context;
		this.mFilter = filter;
		this.mGroupId = groupid;
		mInviteInfo = new InviteInfo();
		this.mType = type;
	}
	
	public void start(){
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("type", String.valueOf(mType));
		
		OkHttpUtils.post()
		.url("http://service.example:8080/api/json/querysharecontents")
		.params(map)
		.build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request){
			}

			@Override
			public void onError(Call call, Exception exception) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				Util.toastMessage(mContext, exception.toString());
			}

			@Override
			public void onResponse(String response) {
				if(mContext == null) return;
				if(((Activity)mContext).isFinishing()) return;
				try {
					JSONObject object = new JSONObject(response);
					if(object.getInt("code") == 0){
						Util.toastMessage(mContext, object.getString("msg"));
					}else{
						JSONArray array = object.getJSONArray("data");
						// An empty data array throws JSONException here, which the outer catch
						// toasts.
						JSONObject object2 = array.getJSONObject(0);
						// The title is a fixed literal and is never read from the reply.
						mInviteInfo.mTitle = "入群邀请";
						try {
							// A missing content key is ignored, so mContent keeps its prior value
							// and the filter is still called.
							mInviteInfo.mContent = object2.getString("content");
						} catch (Exception e) {
						}
						
						try {
							mInviteInfo.mDownloadUrl = object2.getString("shareurl");
						} catch (Exception e) {
						}
						
						// The int argument is always 0.
						mFilter.oneIntOneInvite(0, mInviteInfo);
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});	
	}

}
