/*
 * Lets the user set a new password. Tapping the confirm button reads both fields and checks them
 * locally in checkUpdate; only if they pass is an UpdatePasswordThread started, with this activity
 * as its callback. On updateSuccess the activity closes itself, together with any live
 * UpdatePasswordActivity or ResetPasswordActivity found through their static getIntance accessors.
 * Umeng analytics is told of each resume and pause.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

public class SettingPasswordActivity extends Activity implements View.OnClickListener,UpdatePassWordCustomFilter,View.OnTouchListener {

	private RelativeLayout mBack_view;
	private RelativeLayout mOperate_View;
	private EditText mPwd_Edit;
	private EditText mConfirmPwd_Edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpassword);
		initUI();
		// Must follow initUI, because it registers listeners on the view fields that initUI
		// assigns.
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
	
	private void initUI(){
		mBack_view = (RelativeLayout) findViewById(R.id.back_view);
		((TextView)findViewById(R.id.title_text)).setText(R.string.jm_setting_pwd_str);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) findViewById(R.id.confirmpwd_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.operate_text)).setText(R.string.jm_sure_str);
	}
	
	private void addEventListener(){
		mBack_view.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Taps arriving too quickly are dropped first, so one burst of taps cannot start two
		// update threads.
		if(Util.isFastDoubleClick()) return;
		CommonHelper.getIntance().hideSoftInputView(this);
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			String newpwd = mPwd_Edit.getText().toString();
			String secondpwd = mConfirmPwd_Edit.getText().toString();
			boolean flag = checkUpdate(newpwd, secondpwd);
			// The activity is passed both as context and as the UpdatePassWordCustomFilter whose
			// updateSuccess is implemented below; the last argument is 1 here and 2 in
			// UpdatePasswordActivity.
			if(flag) new UpdatePasswordThread(this,this,newpwd, 1).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only for a new password of 6 to 16 characters whose confirmation matches
	 * exactly, and toasts only the first failed rule: "abc12" fails on length, "abcdef" against
	 * "abcdeg" fails on mismatch, and an empty field fails on length.
	 */
	boolean checkUpdate(String newpwd,String secondpwd){
		boolean flag = false;
		if (newpwd.length() < 6 || newpwd.length() > 16) {
			Util.toastMessage(this, R.string.jm_pwd_error_str);
		} else if (!newpwd.equals(secondpwd)) {
			Util.toastMessage(this, R.string.jm_confirm_error_str);
		} else flag = true;
		return flag;
	}

	@Override
	public void updateSuccess() {
		Util.toastMessage(this, "密码设置成功");
		// getIntance yields null when no such screen is live, for example after
		// UpdatePasswordActivity.onDestroy has cleared its field.
		if(UpdatePasswordActivity.getIntance() != null) 
			UpdatePasswordActivity.getIntance().finish();
		if(ResetPasswordActivity.getIntance() != null) 
			ResetPasswordActivity.getIntance().finish();
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.pwd_edit:
		case R.id.confirmpwd_edit:
			// Passing false lets the parent intercept touches again, and returning false below
			// keeps the field's own touch handling.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}


}
