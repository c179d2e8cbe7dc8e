/*
 * Settings screen that sends taps on its rows to login, password, cache clearing, version check,
 * store rating and about pages. The activity passes itself to ApkUpdateThread and
 * GetUserInfoThread as the ApkCustomFilter and GetUserInfoCustomFilter callbacks. Those callbacks
 * open an update dialog or choose which password screen to start. Cache clearing runs in
 * FileDeleteAsyncTask, which shares the mWaitDialog field with onClick.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.SettingPasswordActivity;
import com.norrorix.mv.store.a.user.UpdatePasswordActivity;
import com.norrorix.mv.store.a.user.UserLoginActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.myui.ApkUpdateDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.ApkUpdateThread;
import com.norrorix.mv.store.utils.commom.GetUserInfoThread;
import com.norrorix.mv.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.mv.store.utils.customfilter.GetUserInfoCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

public class JMSettingActivity extends Activity implements View.OnClickListener,
		ApkCustomFilter, GetUserInfoCustomFilter {

	// Head.
	private RelativeLayout mBack_View;

	// Body.
	private LinearLayout mLogin_View;
	private TextView mUpdatePassword_Text;
	// 清除缓存:
	private LinearLayout mClear_View;
	// 检测版本:
	private TextView mCheckVersion_Text;
	// 评价我们.
	private TextView mPleaseComment_Text;
	// 关于我们:
	private RelativeLayout mAbout_View;

	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout__setting_page);
		initUI();
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.jm_setting_str);
		mLogin_View = (LinearLayout) findViewById(R.id.loginlayout);
		mClear_View = (LinearLayout) findViewById(R.id.clear_cache_textView);
		mAbout_View = (RelativeLayout) findViewById(R.id.about_layout);
		mCheckVersion_Text = (TextView) findViewById(R.id.check_version_textView);
		mUpdatePassword_Text = (TextView) findViewById(R.id.please_updatepassword_textView);
		mPleaseComment_Text = (TextView) findViewById(R.id.please_comment_textView);
		
		// pkgInfo is read only for its versionName, which the version row shows when no newer
		// version has been recorded.
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pkgInfo.versionName;
		// A stored "updatestate" of 1 switches the label to the new-version notice. Any other
		// value shows the installed versionName instead, including the default -1 used when
		// nothing is stored.
		if (DiyData.getIntance().getIntegerData(this, "updatestate",-1) == 1) {
			String str = "<font color='#000'>检测新版本</font><font color= '#666666'>(有新版本)</font>";
			mCheckVersion_Text.setText(Html.fromHtml(str));
		} else {
			String str = "<font color='#000'>检测新版本</font><font color= '#666666'>(当前版本为:"+versionName+")</font>";
			mCheckVersion_Text.setText(Html.fromHtml(str));
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mLogin_View.setOnClickListener(this);
		mClear_View.setOnClickListener(this);
		mCheckVersion_Text.setOnClickListener(this);
		mPleaseComment_Text.setOnClickListener(this);
		mAbout_View.setOnClickListener(this);
		mUpdatePassword_Text.setOnClickListener(this);
	}

	@Override
	public void apkUpdate(String apkurl, String apkmsg, long apksize,
			String viersionname) {
		new ApkUpdateDialog().update(this, apkurl, apkmsg, apksize, viersionname);
	}

	/**
	 * An empty stored password opens the screen for setting one. Otherwise the update screen opens
	 * with the current password passed as "oldpwd".
	 */
	@Override
	public void getUserInfoSuccess(UserInfo userInfo) {
		Intent intent = new Intent();
		if(userInfo.mPassword.length() == 0){
			intent.setClass(this, SettingPasswordActivity.class);
		}else{
			intent.setClass(this, UpdatePasswordActivity.class);
			intent.putExtra("oldpwd", userInfo.mPassword);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick filters rapid repeat taps, so a single tap does not launch its
		// action twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.loginlayout:
				startActivity(new Intent(this, UserLoginActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.clear_cache_textView:
				// The dialog is kept in a field so that FileDeleteAsyncTask can dismiss it when
				// deletion finishes.
				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
				new FileDeleteAsyncTask().execute();
				break;
			case R.id.check_version_textView:
				new ApkUpdateThread(this, this, 2).start();
				break;
			case R.id.please_comment_textView:
				// 评价我们.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: scheme needs an installed app store to handle it. When none is
				// present, startActivity throws and the catch shows a toast instead.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				if (intent != null && !"".equals(intent)) {
					try {
						startActivity(intent);
					} catch (Exception e) {
						Util.toastMessage(this, "无法解析!");
					}
				}
				break;
			case R.id.please_updatepassword_textView:
				new GetUserInfoThread(this, this).start();
				break;
			case R.id.about_layout:
				Intent aboutIntent = new Intent(this, WebUrlActivity.class);
				aboutIntent.putExtra("curActivityName", getResources().getString(R.string.jm_about_str));
				aboutIntent.putExtra("url",getResources().getString(R.string.jm_about_url_str));
				startActivity(aboutIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	}

	/**
	 * Closes with the right-push animations, while the child screens opened from this page use the
	 * left-push ones.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Deletes the temporary files under the FileCache path on a background thread. onPostExecute
	 * then runs on the UI thread, where the dialog and toast can be shown.
	 */
	public class FileDeleteAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			FileHelper.getIntance().deleteTemp(FileCache.getIntance().getfilepath(JMSettingActivity.this));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissing and clearing the field here ends the wait dialog that the clear-cache
			// click opened.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			Util.toastMessage(JMSettingActivity.this, "清理结束");
			super.onPostExecute(result);
		}

	}

}
