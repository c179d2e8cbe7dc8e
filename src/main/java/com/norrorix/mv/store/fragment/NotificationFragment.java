/*
 * Activity that shows the notification menu: onCreate inflates the layout, initUI binds the title,
 * back control and four entries, and addEventListener registers this class as their click
 * listener. onClick opens the system, group request, manager or download screen through
 * startActivitys, while both the back control and the system back key close the page through
 * Util.closeActivity.
 */
package com.norrorix.mv.store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserDownloadActivity;
import com.norrorix.mv.store.a.user.UserGroupRequestMsgActivity;
import com.norrorix.mv.store.a.user.UserManagerMsgActivity;
import com.norrorix.mv.store.a.user.UserSystemMsgActivity;
import com.norrorix.mv.store.utils.Util;

public class NotificationFragment extends Activity implements View.OnClickListener {
	
	private TextView mTitle_Text;
	private RelativeLayout mBack_View;
	private LinearLayout mSystem_View, mManager_View, mApply_View, mChapter_View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notification);
		
		initUI();
		addEventListener();
	}
	
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_notification_str);
		mSystem_View = (LinearLayout) findViewById(R.id.system_view);
		mManager_View = (LinearLayout) findViewById(R.id.manager_view);
		mApply_View = (LinearLayout) findViewById(R.id.apply_view);
		mChapter_View = (LinearLayout) findViewById(R.id.chapter_view);
	}
	
	private void addEventListener() {
		mSystem_View.setOnClickListener(this);
		mApply_View.setOnClickListener(this);
		mManager_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mChapter_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Returns early when Util.isFastDoubleClick reports true, before any screen is opened or
		// closed.
		if (Util.isFastDoubleClick()) {
			return;
		}

		// One Intent is created up front and given its target class per case; the back case leaves
		// it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_view:
			// Routes through the overridden onBackPressed so the on-screen back and the system key
			// close the page the same way.
			onBackPressed();
			break;
			
		case R.id.system_view:
			intent.setClass(this, UserSystemMsgActivity.class);
			startActivitys(intent);
			break;

		case R.id.apply_view:
			intent.setClass(this, UserGroupRequestMsgActivity.class);
			startActivitys(intent);
			break;
			
		case R.id.manager_view:
			intent.setClass(this, UserManagerMsgActivity.class);
			startActivitys(intent);
			break;
			
		case R.id.chapter_view:
			intent.setClass(this, UserDownloadActivity.class);
			startActivitys(intent);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Pairs each startActivity with Util.openActivity, the same pairing MyZoneFragment uses when
	 * opening screens.
	 */
	private void startActivitys(Intent intent){
		startActivity(intent);
		Util.openActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so closing depends entirely on Util.closeActivity.
		Util.closeActivity(this);
	}
}
