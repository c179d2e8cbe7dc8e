/*
 * Takes an invite code typed by the user and hands it to InvitePersonThread, which runs on its own
 * thread. onCreate inflates the layout, then initUI looks up the views, then addEventListener
 * attaches this activity as the click and touch listener. That order must be kept, because the
 * listeners would otherwise be set on null fields. Umeng session tracking follows onResume and
 * onPause.
 */
package com.norrorix.mv.store.a.invited;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.InvitePersonThread;
import com.umeng.analytics.MobclickAgent;

public class InvitedInputActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_single_inputcode_activity);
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
	
	public void initUI(){
		inputEditText = (EditText)findViewById(R.id.inputEditText);
		checkBtn = (Button)findViewById(R.id.checkBtn);
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.jm_my_invitecode_str);
	}
	
	private void addEventListener(){
		checkBtn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		inputEditText.setOnTouchListener(this);
	}
	
	private RelativeLayout back_view;
	private TextView title_text;
	
	private EditText inputEditText;
	private Button checkBtn;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.inputEditText:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Taps rejected by Util.isFastDoubleClick stop here, so a quick second tap cannot start a
		// second InvitePersonThread.
		if(Util.isFastDoubleClick())return;
		CommonHelper.getIntance().hideSoftInputView(this);
		switch(v.getId()){
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.checkBtn:
			// Trimming makes a code of only spaces count as empty, so it stops at the toast and no
			// thread is started.
			String inputCode = inputEditText.getText().toString().trim();
			if(inputCode.length() == 0){
				Util.toastMessage(this, "请先填写邀请码");
				return;
			}
			new InvitePersonThread(this, inputCode).start();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
