/*
 * Shows one system message: the title is always the system-messages string and the body is the
 * "text" intent extra. The back view and the system back key both end in onBackPressed, which
 * finishes the screen with the slide-right exit animation.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 系统消息详情：显示附加的"text"
 */
public class SystemActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_system_messages_str);
		((TextView) findViewById(R.id.content_text)).setText(getIntent().getStringExtra("text"));
		findViewById(R.id.back_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_view) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Runs right after finish so this screen leaves with the push-right pair instead of the
		// default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
