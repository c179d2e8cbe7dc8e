/*
 * Logs the device in with an address built from its IMEI value and hands control to a
 * LoginCustomFilter afterwards. There is no dialog and no tag, so the request runs to completion
 * once start() is called.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;

import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAndLoginThread {
	private Context mContext;
	private String IMEI;
	private LoginCustomFilter customFilter;

	public RegisterAndLoginThread(Context context, LoginCustomFilter customFilter) {
		mContext = context;
		this.customFilter	= customFilter;
		IMEI = DiyData.getIntance().getimeiInfo(context);
	}

	public void start() {
		String URL = "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserLoginAction_loginByDeviceEmail";
		HashMap<String, String> params = new HashMap<String, String>();
		// The IMEI value read in the constructor is joined with a fixed domain suffix to form the
		// deviceemail parameter.
		params.put("deviceemail", IMEI + "@mvstore.example");

		OkHttpUtils.get().url(URL).params(params).build().execute(new StringCallback(){
			@Override
			public void onError(Call call, Exception e) {
				// loginSuccessful runs on a network error too, so callers carry on without a
				// server login.
				if(mContext!=null){
					customFilter.loginSuccessful();
				}
			}
			@Override
			public void onResponse(String rst) {
				try {
					if(mContext!=null){
						JSONObject jsonObject = new JSONObject(rst);
						int code = jsonObject.getInt("code");
						// Code 0 skips showJSON but still calls the listener; only a nonzero code
						// runs showJSON on the response first.
						if (code == 0) {
							customFilter.loginSuccessful();
						} else {
							UserInfoJson.getIntance().showJSON(mContext,jsonObject, 0);
							customFilter.loginSuccessful();// 执行自定义接口
						}
					}
				} catch (JSONException e) {
					// A malformed response is the one path that never reaches loginSuccessful.
					e.printStackTrace();
				}
			}
		});
	}
}
