/*
 * Shows the forgot-password screen. The back view is its only control; it goes through the
 * fast-double-click filter and closes the screen with Util.closeActivity, as the system back key
 * does.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class UserForgetPasswordActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout			mBack_View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forget_password);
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

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
	}
	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored by Util.isFastDoubleClick.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
