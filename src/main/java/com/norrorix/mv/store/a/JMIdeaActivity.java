/*
 * Collects feedback text and an optional contact from two edit fields, and submits them on an
 * AddIdealThread when the confirm view is tapped. The activity passes itself to that thread as
 * both the context and the AddIdealCustomFilter callback. onCreate runs initUI before
 * addEventListener because the listeners are attached to the views that initUI looks up.
 */
package com.norrorix.mv.store.a;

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
import com.norrorix.mv.store.utils.commom.AddIdealThread;
import com.norrorix.mv.store.utils.customfilter.AddIdealCustomFilter;
import com.umeng.analytics.MobclickAgent;

public class JMIdeaActivity extends Activity implements View.OnClickListener, AddIdealCustomFilter,View.OnTouchListener{

	private RelativeLayout mback_view;
	//意见的内容:
	private EditText mIdeaEdit;
	//联系方式:
	private EditText mContcatEdit;
	
	private RelativeLayout mOperate_View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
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
	private void initUI(){
		mback_view = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_my_ideal_str);
		mIdeaEdit = (EditText) findViewById(R.id.idea_edit);
		mContcatEdit = (EditText) findViewById(R.id.contact_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		// The shared header layout holds an operate view for an optional action; here it is made
		// visible and labelled as the confirm button.
		mOperate_View.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.jm_sure_str);
	}
	private void addEventListener(){
		mback_view.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mIdeaEdit.setOnTouchListener(this);
		mContcatEdit.setOnTouchListener(this);
	}
	/**
	 * Empties both inputs once a submission is reported successful, leaving the screen ready for a
	 * new entry.
	 */
	@Override
	public void addIdealSuccess() {
		mIdeaEdit.setText("");
		mContcatEdit.setText("");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()){
		case R.id.idea_edit:
		case R.id.contact_edit:
			// Passing false lets the enclosing parent intercept touches on either edit field
			// again; returning false below leaves the event to the EditText itself.
			view.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick() ) {
			// The keyboard is hidden for every click that passes the double-click check, before
			// the branch is chosen.
			CommonHelper.getIntance().hideSoftInputView(this);
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				String idea = mIdeaEdit.getText().toString().trim();
				String contact = mContcatEdit.getText().toString().trim();
				// Only the feedback text is required: after trimming, "   " counts as empty and
				// shows a prompt instead of starting a thread, while an empty contact is sent as
				// it is.
				if(idea.length() == 0){
					Util.toastMessage(this,R.string.jm_enter_ideal_str);
				}else{
					new AddIdealThread(this, this, idea, contact).start();
				}
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
}
