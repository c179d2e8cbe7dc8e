/*
 * Shows the settings screen: the app version, the combined size of the app's stored data, and rows
 * that open the policy, agreement and about pages, the login screen and an update check. In
 * onCreate, the static mInstance is set before getdatas runs, because the size task uses it as the
 * context for every path lookup. getdatas fills the shared mFiles list on the UI thread and then
 * sums the sizes off it. Clearing only happens after the user confirms; it deletes every path in
 * that same list plus the image loader's disk cache, then calls getdatas again so the displayed
 * size is refreshed.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.dialog.WebDialog;
import com.norrorix.mv.store.dialog.user.ApkUpdateDialog;
import com.norrorix.mv.store.utils.FileSizeUtil;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.thread.user.ApkUpdateThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：设置页面
 *
 */
public class UserSetActivity extends Activity implements View.OnClickListener,ApkUpdateThread.ApkCustomFilter {
	private LinearLayout mLlPolicy, mLlAgreement, mLogin_View,mClear_View,mVersion_View,mUs_View;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text,mVersion_Text,mSize_Text;
	private WaitDialog mWaitDialog;
	/**
	 * Shared by both background tasks; clearAllMessag deletes whatever paths this list holds at
	 * that moment, so it relies on getdatas having filled it first.
	 */
	private ArrayList<String> mFiles = new ArrayList<String>();
	/**
	 * Assigned in getIntentData during onCreate, so getInstance returns null until the first
	 * instance has been created.
	 */
	public static UserSetActivity mInstance;
	public static UserSetActivity getInstance(){
		return mInstance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		getIntentData();
		initUI();
		addEventListener();
		getdatas();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getIntentData() {
		mInstance = this;
	}
	private void initUI() {
		mLlPolicy = (LinearLayout) findViewById(R.id.ll_policy);
		mLlAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mVersion_Text = (TextView) findViewById(R.id.version_text);
		mSize_Text = (TextView) findViewById(R.id.size_text);
		mTitle_Text.setText(R.string.jm_set_str);

		mLogin_View = (LinearLayout) findViewById(R.id.login_view);
		mClear_View = (LinearLayout) findViewById(R.id.clear_view);
		mVersion_View = (LinearLayout) findViewById(R.id.version_view);
		mUs_View = (LinearLayout) findViewById(R.id.us_view);

		PackageInfo pkgInfo = null;
		try{
			// Looks up the app's own package, with flags 0, only to read its versionName for the
			// version row.
			pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		String versionName = pkgInfo.versionName;
		mVersion_Text.setText(getString(R.string.jm_current_version_str) + "(" + versionName + ")");
	}
	private void addEventListener() {
		mLlPolicy.setOnClickListener(this);
		mLlAgreement.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mClear_View.setOnClickListener(this);
		mLogin_View.setOnClickListener(this);
		mVersion_View.setOnClickListener(this);
		mUs_View.setOnClickListener(this);
	}
	private void getdatas() {
		if(mFiles != null){
			// Without this clear, the list would hold every path twice when getdatas runs again
			// after a clean.
			mFiles.clear();
		}
		new AsyncTask<Void,Void,Long>(){
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before doInBackground, so all eight paths are
				// in the list before the size loop starts.
				mFiles.add(PathControlUtil.getmApkPath(mInstance));
				mFiles.add(PathControlUtil.getmCache_Dir(mInstance));
				mFiles.add(PathControlUtil.getmTextCategory_Dir(mInstance));
				mFiles.add(PathControlUtil.getmRecorder_Dir(mInstance));
				mFiles.add(PathControlUtil.getmDynamicPath(mInstance));
				mFiles.add(PathControlUtil.getmImgPath(mInstance));
				mFiles.add(PathControlUtil.getMusics_Dir(mInstance));
				mFiles.add(PathControlUtil.getBgImg_Dir(mInstance));
			}

			@Override
			protected Long doInBackground(Void... params) {
				long size = 0;
				// Adds up each path's size, e.g. 2,000 + 500 + 0 for three entries gives 2,500,
				// which onPostExecute formats with Util.getDownloadText.
				for(int i = 0;i < mFiles.size();i++){
					size += FileSizeUtil.getFileOrFilesSize(mFiles.get(i));
				}
				return size;
			}

			@Override
			protected void onPostExecute(Long result) {
				mSize_Text.setText(Util.getDownloadText(result));
			}
			
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too quick are ignored, so a quick double tap
		// cannot open the same dialog or screen twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.ll_policy:
				new WebDialog(mInstance, "http://v.appsite.example/tip/privacypolicy.html");
				break;
			case R.id.ll_agreement:
				new WebDialog(mInstance, "http://v.appsite.example/tip/service.html");
				break;
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.clear_view:
				showCleanDialog();
				break;	
			case R.id.login_view:
				Intent intentLogin = new Intent(this, UserLoginActivity.class);
				startActivity(intentLogin);
				Util.openActivity(this);
				break;
				
			case R.id.version_view:
				// This activity is passed both as the context and as the ApkCustomFilter, so any
				// update found comes back through apkUpdate below.
				new ApkUpdateThread(this, this, 2).start();
				break;
				
			case R.id.us_view:
				WebUrlActivity.Goto(this, R.string.jm_about_us_str, "http://www.appsite.example:8080/comicv2/about.html");
				break;
			}
		}
	}

	private void showCleanDialog() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage("确定要清理吗？");
		dialog.setNegativeButton(R.string.jm_wrong_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before cleaning starts; the negative button only closes it.
				dialog.closeDialog();
				clearAllMessag();
			}
		});
		
	}

	private void clearAllMessag() {
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected void onPreExecute() {
				mWaitDialog = new WaitDialog(mInstance);
				// The wait dialog cannot be cancelled, so it stays up until onPostExecute closes
				// it after all deletions are done.
				mWaitDialog.setCancelable(false);
				mWaitDialog.setMessage(R.string.jm_wait_for_clean_str);
			}
			@Override
			protected Void doInBackground(Void... params) {
				File file =null;
				for(int i = 0;i < mFiles.size();i++){
					// Each stored path is deleted in turn on the background thread, followed by
					// the image loader's disk cache.
					file = new File(mFiles.get(i));
					FileSizeUtil.delete(file);
				}
				ImageLoader.getInstance().clearDiskCache();	
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				Util.closeDialog(mWaitDialog);
				// Re-running the size task clears mFiles, rebuilds it and recomputes the size, so
				// the screen shows what remains after deletion.
				getdatas();
			}
		}.execute();
	}

	@Override
	public void onBackPressed(){
		Util.closeActivity(this);
	}

	@Override
	public void apkUpdate(String apkUrl, String apkMsg, long apk_Size,String viersionName) {
		// ApkCustomFilter callback; it passes the URL, message, size and version name unchanged to
		// ApkUpdateDialog.
		new ApkUpdateDialog().update(this, apkUrl, apkMsg, apk_Size, viersionName);
	}
}
