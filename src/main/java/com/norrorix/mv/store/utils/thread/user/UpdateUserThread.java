/*
 * Uploads an edited user profile as a form POST, attaching an avatar file when there is one, while
 * a WaitDialog is shown. The reply's data array is handed to JsonDataUtil together with the same
 * UserInfo. The two constructors differ only in which callback they set. The login filter is
 * called from onAfter, and the update filter only when parsing the reply succeeds. Cancelling the
 * wait dialog closes it and cancels the request by tag. All three timeouts are 60 seconds.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.builder.PostFormBuilder;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：更新个人信息
 * 
 */
public class UpdateUserThread implements DialogInterface.OnCancelListener {
	/**
	 * The tag is static and shared by every instance, so a cancel from any one dialog stops every
	 * profile upload of this class.
	 */
	public static final String mTAG = UpdateUserThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	/**
	 * Only the first constructor sets this. When it is non-null, loginSuccess receives mUserInfo
	 * from onAfter, without any check on whether the update worked.
	 */
	private AuthLoginThread.LoginCustomFilter mLoginCustomFilter;
	/**
	 * Only the second constructor sets this. It is called only on the path where the server
	 * returns a user data array that parses.
	 */
	private UpdateUserCustomFilter mUpdateCustomFilter;
	private File mFile;
	private DynamicInterInfo mDInterInfo;
	private UserInfo mUserInfo;
	private WaitDialog mWaitDialog;
	/**
	 * This is 60 * 1000 = 60000 ms, used as the connect, read and write timeout.
	 */
	private final int mMaxConnectTime = 60 * 1000;
	private String mAccount = "";
	private String mPassword = "";

	public UpdateUserThread(final Context mContext, AuthLoginThread.LoginCustomFilter customFilter, File mFile, UserInfo mUserInfo, DynamicInterInfo mDInterInfo, String mAccount, String mPassword, WaitDialog mWaitDialog) {
		this.mContext = mContext;
		this.mLoginCustomFilter = customFilter;
		this.mFile = mFile;
		this.mDInterInfo = mDInterInfo;
		this.mUserInfo = mUserInfo;
		this.mAccount = mAccount;
		this.mPassword = mPassword;
		this.mWaitDialog = mWaitDialog;
		// Both constructors make the dialog cancelable and register this object, so backing out of
		// the dialog runs onCancel. A null WaitDialog throws NullPointerException here.
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}

	public UpdateUserThread(final Context mContext, UpdateUserCustomFilter customFilter, File mFile, UserInfo mUserInfo, DynamicInterInfo mDInterInfo, final String mAccount, final String mPassword, WaitDialog mWaitDialog) {
		this.mContext = mContext;
		this.mUpdateCustomFilter = customFilter;
		this.mFile = mFile;
		this.mDInterInfo = mDInterInfo;
		this.mUserInfo = mUserInfo;
		this.mAccount = mAccount;
		this.mPassword = mPassword;
		this.mWaitDialog = mWaitDialog;
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}

	public void start() {
		// The builder is kept in a local so the avatar file can be added before the URL and
		// parameters are set. The parameters start from an empty map, not from Util.getMap.
		PostFormBuilder builder = OkHttpUtils.post();
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("userid", String.valueOf(mUserInfo.mUserId));
		// Only an existing, non-empty file is attached. A null or zero-length file sends the form
		// without an avatar part.
		if (mFile != null && mFile.length() > 0) {
			builder.addFile("avatarimgfile", mFile.getName(), mFile);
		}
		// The account is sent only when the user has none yet and one was entered. For example, a
		// stored "" with an entered "abc" sends account=abc, while a stored "abc" sends no account
		// key. mAccount and mUserInfo.mAccount must be non-null.
		if (mUserInfo.mAccount.length() == 0 && mAccount.length() > 0) {
			mParams.put("account", mAccount);
		}
		// A password equal to the string resource jm_normal_password_str is replaced by "". The
		// form therefore always carries a password key, and it is empty in that case.
		if (!mPassword.equals(mContext.getResources().getString(R.string.jm_normal_password_str))) {
			mParams.put("password", mPassword);
		} else {
			mParams.put("password", "");
		}
		mParams.put("name", mUserInfo.mName);
		mParams.put("address", mUserInfo.mAddress);
		mParams.put("sex", String.valueOf(mUserInfo.mSex));
		mParams.put("sign", mUserInfo.mSign);
		mParams.put("mobile", mUserInfo.mPhone);
		mParams.put("qqaccount", mUserInfo.mQq);
		mParams.put("weixinaccount", mUserInfo.mWeChat);
		mParams.put("email", mUserInfo.mEmail);
		mParams.put("loginuserid", String.valueOf(mUserInfo.mUserId));
		mParams.put("platform", "Android_MV - 1.0");
		mParams.put("version", "1");
		// The endpoint comes from DynamicInterInfo.mUpdateUser rather than a fixed address.
		builder.url(mDInterInfo.mUpdateUser).params(mParams).tag(mTAG).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
						Util.closeDialog(mWaitDialog);
						if (mLoginCustomFilter != null) {
							mLoginCustomFilter.loginSuccess(mUserInfo);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// It returns early if the context is null, the Activity is finishing, or
						// there is no dialog. The cast requires mContext to be an Activity.
						if (mContext == null || ((Activity) mContext).isFinishing() || mWaitDialog == null) {
							return;
						}
						Util.closeDialog(mWaitDialog);
						Util.toastDialogMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
						// The same guard applies; a non-Activity context throws
						// ClassCastException.
						if (mContext == null || ((Activity) mContext).isFinishing()) {
							return;
						}
						try {
							// The avatar file is deleted as soon as any reply arrives and before
							// parsing. It is removed even when the server reports failure or the
							// body is not valid JSON.
							if (mFile != null && mFile.length() > 0) {
								mFile.delete();
							}
							JSONObject obj = new JSONObject(response);
							// A code of 0 is handled as a rejection: its msg is shown and no
							// callback fires. Any other code is read as carrying a data array.
							if (obj.getInt("code") == 0) {
								Util.toastDialogMessage(mContext, obj.getString("msg"));
							} else {
								JSONArray tempArr = obj.getJSONArray("data");
								// The array and mUserInfo are passed to jsonUserData with the
								// value 1. A return of 0 or more counts as success, and a negative
								// return skips the toast and the callback.
								int optId = JsonDataUtil.getIntance().jsonUserData(mContext, tempArr, mUserInfo, 1);
								if (optId >= 0) {
									if (mUpdateCustomFilter != null) {
										Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_upload_success_str));
										mUpdateCustomFilter.updateUserSuccess(mUserInfo);
									}
								}
							}
						} catch (JSONException e) {
							// org.json also throws this for a missing code, msg or data key, so
							// those cases show the error text too.
							Util.toastDialogMessage(mContext, e.toString());
						}
					}
				});
	}

	/**
	 * 取消请求
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		// This closes the dialog directly and cancels every request that carries this class's
		// shared tag.
		Util.closeDialog(mWaitDialog);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	public interface UpdateUserCustomFilter {
		void updateUserSuccess(UserInfo mUserInfo);
	}
}
