/*
 * Lets a user change an existing password. The typed old password is hashed with MD5Util and
 * compared with the hash passed in the "oldpwd" intent extra, the new password is validated, and
 * then an UpdatePasswordThread is started with this activity as its callback. The static mIntance
 * field is set in initUI and cleared in onDestroy, so SettingPasswordActivity can finish this
 * screen once a password has been set. A forgotten-password link opens ResetPasswordActivity
 * instead.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.UpdatePasswordThread;
import com.norrorix.mv.store.utils.customfilter.UpdatePassWordCustomFilter;
import com.norrorix.mv.store.utils.fileutil.MD5Util;
import com.umeng.analytics.MobclickAgent;

public class UpdatePasswordActivity extends Activity implements
		View.OnClickListener, UpdatePassWordCustomFilter, View.OnTouchListener {
	/**
	 * Tracks a single live instance; a second copy of this screen overwrites the reference, and
	 * its destruction nulls the field for both.
	 */
	public static UpdatePasswordActivity mIntance;
	private RelativeLayout mBack_View;
	private RelativeLayout mOperate_View;
	private EditText mOriginPwd_Edit;
	private EditText mPwd_Edit;
	private EditText mConfirmPwd_Edit;
	private TextView mForgetPwd_text;
	/**
	 * Holds the stored hash, not the plain password; if the intent has no "oldpwd" extra this
	 * becomes null and every old-password comparison fails.
	 */
	public String mUserPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		getIntentData();
		initUI();
		addEventListener();
	}
	
	public static UpdatePasswordActivity getIntance(){
		return mIntance;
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void getIntentData() {
		mUserPwd = getIntent().getStringExtra("oldpwd");
	}

	private void initUI(){
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView)findViewById(R.id.title_text)).setText(R.string.jm_update_pwd_str);
		mOriginPwd_Edit = (EditText) findViewById(R.id.originpwd_edit);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) findViewById(R.id.confirmpwd_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.operate_text)).setText(R.string.jm_sure_str);
		mForgetPwd_text = (TextView) findViewById(R.id.forgetpwd_text);
	}
	
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mOriginPwd_Edit.setOnTouchListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);
		mForgetPwd_text.setOnClickListener(this);
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is toasted: old password present, its
	 * hash equal to mUserPwd, new password 6 to 16 characters, confirmation present, confirmation
	 * equal. A new "abcdef" with an empty confirmation reports the missing confirmation rather
	 * than a mismatch, while a 5-character new password is rejected before the confirmation is
	 * looked at.
	 */
	boolean checkUpdate(String oldpwd,String newpwd,String secondpwd){
		boolean flag = false;
		if (oldpwd.length() == 0) {
			Util.toastMessage(this, R.string.jm_enter_oldpwd_str);
		// the stored password is the MD5 of a fixed salt followed by the plain password
		} else if (!MD5Util.encode("SALT_PLACEHOLDER" + oldpwd)
				.equals(mUserPwd)) {
			Util.toastMessage(this, R.string.jm_oldpwd_error_str);
		} else if ((newpwd.length() < 6 || newpwd.length() > 16)) {
			Util.toastMessage(this, R.string.jm_pwd_error_str);
		} else if (secondpwd.length() == 0) {
			Util.toastMessage(this, R.string.jm_enter_confirm_str);
		} else if (!newpwd.equals(secondpwd)) {
			Util.toastMessage(this, R.string.jm_confirm_error_str);
		} else flag = true;
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.pwd_edit:
		case R.id.confirmpwd_edit:
		case R.id.originpwd_edit:
			// Re-allows the parent to intercept touches; returning false below leaves the field's
			// normal handling in place.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void updateSuccess() {
		Util.toastMessage(this, "密码修改成功");
		// Only this screen closes here, unlike SettingPasswordActivity, which also finishes the
		// other password screens.
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick()) return;
		CommonHelper.getIntance().hideSoftInputView(this);
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.forgetpwd_text:
			// This screen stays in the back stack, and SettingPasswordActivity's updateSuccess can
			// later finish it through getIntance.
			startActivity(new Intent(this, ResetPasswordActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.operate_view:
			String oldpwd = mOriginPwd_Edit.getText().toString();
			String newpwd = mPwd_Edit.getText().toString();
			String secondpwd = mConfirmPwd_Edit.getText().toString();
			boolean flag = checkUpdate(oldpwd,newpwd,secondpwd);
			// The thread receives the plain new password, not a hash; the last argument is 2 here
			// and 1 in SettingPasswordActivity.
			if(flag) new UpdatePasswordThread(this,this,newpwd, 2).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
