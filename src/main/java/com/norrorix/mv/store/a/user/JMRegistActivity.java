/*
 * Registration screen that checks the entered socialid, user name and password pair on the device,
 * then hands them to a UserRegisterThread. The thread reports back through userRegisterSuccess,
 * which returns to MainActivity. Each failed check shows its own toast and sends nothing. Touch
 * handling on the four fields only adjusts whether the parent view may intercept touches.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.UserRegisterThread;
import com.norrorix.mv.store.utils.customfilter.UserRegisterCustomFilter;
import com.umeng.analytics.MobclickAgent;

public class JMRegistActivity extends Activity implements OnClickListener,UserRegisterCustomFilter,
		OnTouchListener
{
	private TextView mTitle_Text;
	private RelativeLayout mBack_View;

	private EditText mSocialid_Edit,mUserName_Edit,mPwd_Edit,mConfirmPwd_Edit;
	private Button mRegist_Btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout__setting_jmregist_page);
		initUI();
		addEventListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI()
	{
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_regist_sure_str);
		mSocialid_Edit = (EditText) this.findViewById(R.id.socialid_edit);
		mUserName_Edit = (EditText) this.findViewById(R.id.username_edit);
		mPwd_Edit = (EditText) this.findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) this.findViewById(R.id.confirm_edit);
		mRegist_Btn = (Button) this.findViewById(R.id.regist_btn);
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mRegist_Btn.setOnClickListener(this);

		mSocialid_Edit.setOnTouchListener(this);
		mUserName_Edit.setOnTouchListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);
	}

	/**
	 * For the four inputs this lets the parent view intercept touches again, undoing any earlier
	 * disallow request; returning false leaves focus and cursor handling to the EditText.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event)
	{
		switch(v.getId())
		{
			case R.id.pwd_edit:
			case R.id.confirm_edit:
			case R.id.socialid_edit:
			case R.id.username_edit:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		return false;
	}

	@Override
	public void userRegisterSuccess()
	{
		Intent intent = new Intent(this,MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
		// task, so pressing back from there does not return to this form.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	@Override
	public void onClick(View v)
	{
		if(!Util.isFastDoubleClick())
		{
			// The keyboard is hidden before any action, including back.
			CommonHelper.getIntance().hideSoftInputView(this);
			switch(v.getId())
			{
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.regist_btn:
					String socialid = mSocialid_Edit.getText().toString().trim();
					String username = mUserName_Edit.getText().toString().trim();
					String pwd = mPwd_Edit.getText().toString().trim();
					String confirm = mConfirmPwd_Edit.getText().toString().trim();

					// Checks run in order on trimmed text and stop at the first failure: socialid
					// of 2 to 15 chars with no cross-script risk, user name of 1 to 8, password of
					// 6 to 16, then a confirmation equal to the password. Example: socialid 'ab',
					// name 'x' and '123456' twice pass, while a 16-char socialid gets the account
					// toast.
					if(socialid.length() >= 2 && socialid.length() <= 15
							&& !CommonHelper.getIntance().hasCrossScriptRisk(socialid))
					{
						if(username.length() >= 1 && username.length() <= 8)
						{
							if(pwd.length() >= 6 && pwd.length() <= 16)
							{
								// Both values are trimmed, so spaces at either end are ignored
								// when the confirmation is compared.
								if(confirm.equals(pwd))
								{
									// The activity is passed both as the context and as the
									// UserRegisterCustomFilter that receives userRegisterSuccess.
									new UserRegisterThread(this,this,socialid,username,pwd).start();
								}
								else
								{
									Util.toastMessage(this,R.string.jm_confirm_error_str);
								}
							}
							else
							{
								Util.toastMessage(this,R.string.jm_pwd_error_str);
							}
						}
						else
						{
							Util.toastMessage(this,R.string.jm_username_error_str);
						}
					}
					else
					{
						Util.toastMessage(this,R.string.jm_account_error_str);
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
