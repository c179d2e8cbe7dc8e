/*
 * Entry screen for inserting a video, offering either recording in VideoRecorderHighActivity or
 * importing a local file through ImportVideoCategoryActivity. Both open with the slide-left
 * animation, and back leaves with the slide-right pair. The activity publishes itself in the
 * static intance from onCreate until onDestroy, so a later screen in the flow can close it.
 * Analytics sessions are forwarded to MobclickAgent in onResume and onPause.
 */
package com.norrorix.mv.store.a.video.high;

import com.norrorix.mv.store.utils.Util;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.video.show.ImportVideoCategoryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择插入视频的来源：录制视频或导入本地视频
 */
public class VideoChooseActivity extends Activity implements OnClickListener {

	/**
	 * 剪辑完成后由 ImportVideoPlayActivity 关闭本界面
	 */
	public static VideoChooseActivity intance;

	private RelativeLayout mBack_View;
	private View mRecorder_View;
	private View mImport_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_choose);
		// Published as soon as the screen is created, before any child screen can be started from
		// it.
		intance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_choose_video_str);
		mRecorder_View = findViewById(R.id.recorder_image);
		mImport_View = findViewById(R.id.import_image);
		mBack_View.setOnClickListener(this);
		mRecorder_View.setOnClickListener(this);
		mImport_View.setOnClickListener(this);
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
		// Cleared on destroy so no reference to a finished screen remains for others to call.
		intance = null;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped so the recorder or importer is not started twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.recorder_image:// 录制视频
			startActivity(new Intent(this, VideoRecorderHighActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.import_image:// 导入本地视频
			startActivity(new Intent(this, ImportVideoCategoryActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
