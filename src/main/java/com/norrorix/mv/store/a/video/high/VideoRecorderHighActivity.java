/*
 * Records a clip whose time limit depends on the slot stored in BF_IN_AF, with MediaRecorderHelper
 * driving the camera, recording and encoding, then opens ImportVideoPlayActivity on the output
 * file. recordHandler runs a one-second timer while IS_RECORDING is set. Hitting VIDEO_DURATION or
 * tapping the button again posts STOP_RECORD_VIDEO, which stops recording and starts encoding. The
 * helper calls back through MediaRecorderCustomFilter: startRecord starts the timer, and
 * onEncodeStart and onEncodeComplete open and close a wait dialog before the player screen is
 * launched. The helper is built lazily in onResume and its recorder is released in onPause.
 */
package com.norrorix.mv.store.a.video.high;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.video.show.ImportVideoPlayActivity;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.customfilter.MediaRecorderCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.MediaRecorderHelper;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.util.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VideoRecorderHighActivity extends Activity implements
		OnClickListener, MediaRecorderCustomFilter {

	private RelativeLayout back_view;
	private RelativeLayout bottomLayout;
	private SurfaceView mSurfaceView;
	private Button btn_record;
	private ImageView mCameraSwitch;
	private TextView tv_complete;
	private TextView record_times;

	private OrientationEventListenerImpl mOrientationEventListener;

	public static VideoRecorderHighActivity instant;

	private Boolean IS_RECORDING = false;
	private Boolean IS_PLAYING = false;

	/**
	 * Limit in timer ticks of one second; it stays 300 when the stored slot is not 0, 1 or 2.
	 */
	private int VIDEO_DURATION = 300;
	private int VIDEO_LOCATION;
	/**
	 * Seconds shown so far; it is reset to 0 in startRecord and incremented after each display.
	 */
	private int RECORD_TIMES = 0;

	/**
	 * Appending the current millis gives a different tag each time the class loads.
	 */
	public static final String TAG = VideoRecorderHighActivity.class
			.getSimpleName() + (System.currentTimeMillis());
	public static final int RECORD_VIDEO = 0;
	public static final int STOP_RECORD_VIDEO = 1;
	private WaitDialog mWaitDialog;
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_VIDEO:
				String time = RelativeDateFormat.format(RECORD_TIMES * 1000);
				record_times.setText(time);
				RECORD_TIMES++;
				// 未达到最长时长且仍在录制则继续计时，否则停止
				if ((RECORD_TIMES < VIDEO_DURATION) && IS_RECORDING) {
					sendEmptyMessageDelayed(RECORD_VIDEO, 1000);
				} else {
					sendEmptyMessageDelayed(STOP_RECORD_VIDEO, 1000);
				}
				break;
			case STOP_RECORD_VIDEO:
				// The timer, the button and the stopRecord callback can all post a stop, and this
				// guard lets only the first one stop and encode.
				if (IS_RECORDING) {
					IS_RECORDING = false;
					mMediaRecorderHelper.stopRecord(1);
					mMediaRecorderHelper.startEncoding();
					btn_record.setText("录制");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		instant = this;
		mOrientationEventListener = new OrientationEventListenerImpl(this);
		setVideoMaxTimes();
		initView();
		initEvent();
	}

	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		btn_record = (Button) findViewById(R.id.btn_record);
		bottomLayout = (RelativeLayout) findViewById(R.id.pulldown_layout);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		mCameraSwitch = (ImageView) findViewById(R.id.camera_image);
		record_times = (TextView) findViewById(R.id.record_time);
		tv_complete = (TextView) findViewById(R.id.operate_text);

		mSurfaceView.setVisibility(View.VISIBLE);
		btn_record.setVisibility(View.VISIBLE);
		tv_complete.setText("完成");

		initSurfaceView();
	}

	private void initEvent() {
		btn_record.setOnClickListener(this);
		mCameraSwitch.setOnClickListener(this);
		back_view.setOnClickListener(new BackListener());
	}

	private void initSurfaceView() {
		int w = DeviceUtils.getScreenWidth(this);
		RelativeLayout.LayoutParams RLP = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		// Places the bottom panel just below a 4:3 area the width of the screen; a width of 1080
		// gives a top margin of 1440.
		RLP.topMargin = (int) (w * 4 / 3);

		// The preview is 20 px narrower than the screen, so 1080 becomes 1060 wide and 1060*4/3 =
		// 1413 high after integer division.
		w = w - 20;
		int h = (int) (w * 4 / 3);
		FrameLayout.LayoutParams FLP = (FrameLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		FLP.width = w;
		FLP.height = h;
		mSurfaceView.setLayoutParams(FLP);

		mCameraSwitch.setVisibility(MediaRecorderBase.isSupportFrontCamera() ? View.VISIBLE
				: View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			// 未录制时开始录制，录制中则停止
			if (!IS_RECORDING) {
				IS_RECORDING = true;
				mMediaRecorderHelper.startRecord(2);	
				btn_record.setText("结束");
			} else {
				// The stop goes through the handler so a manual stop and a timeout follow the same
				// path.
				recordHandler.sendEmptyMessage(STOP_RECORD_VIDEO);
			}
			break;
		case R.id.camera_image:
			// The camera can be switched only while neither recording nor playing.
			if (!IS_RECORDING && !IS_PLAYING) {
				mMediaRecorderHelper.switchCamera();
			}
			break;
		}
	}

	@Override
	public void startRecord() {
		// The handler runs the message later on its looper, so when this is called on that thread
		// the reset below happens before the first tick, which shows 0.
		recordHandler.sendEmptyMessage(RECORD_VIDEO);
		RECORD_TIMES = 0;
	}

	@Override
	public void stopRecord(int mType) {
		recordHandler.sendEmptyMessage(STOP_RECORD_VIDEO);
	}

	@Override
	public void onEncodeStart() {
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_concat_video_dialog_str);
	}

	@Override
	public void onEncodeProgress(int mProgress) {

	}

	@Override
	public void onEncodeComplete(int mVideoWidth, int mVideoHeight) {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		Intent mIntent = new Intent(this, ImportVideoPlayActivity.class);
		mIntent.putExtra("videopath",
				mMediaRecorderHelper.getOutputTempVideoPath());
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onEncodeError() {
		mWaitDialog.dismiss();
		mWaitDialog = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mOrientationEventListener.enable();
		// The filter parser is set up on each resume and freed on each pause, so the two stay
		// paired.
		if (!UtilityAdapter.isInitialized()) {
			UtilityAdapter.initFilterParser();
		}

		if (mMediaRecorderHelper == null) {
			mMediaRecorderHelper = new MediaRecorderHelper(this, this,
					mSurfaceView, 0, 2);
		}
		// On the first resume the recorder is created; later resumes drop the recorded part and
		// prepare the recorder again after onPause released it.
		if (mMediaRecorderHelper.mMediaRecorder == null) {
			mMediaRecorderHelper.initMediaRecorder();
		} else {
			mMediaRecorderHelper.deleteMediaPart();
			mMediaRecorderHelper.mMediaRecorder.prepare();
		}
	}

	@Override
	public void onPause() {
		mOrientationEventListener.disable();
		if (UtilityAdapter.isInitialized()) {
			UtilityAdapter.freeFilterParser();
		}
		if (mMediaRecorderHelper.mMediaRecorder != null) {
			mMediaRecorderHelper.mMediaRecorder.release();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending timer and stop messages are removed so no tick touches the views after
		// destruction.
		recordHandler.removeCallbacksAndMessages(null);
		IS_RECORDING = false;
		super.onDestroy();
	}

	public class OrientationEventListenerImpl extends OrientationEventListener {

		public OrientationEventListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Maps sensor degrees to a quadrant code: 237–305 gives 0, 58–124 gives 1, 0–57 and
			// 306–360 give 2, and 125–236 gives 3; for example, 90 gives 1. ORIENTATION_UNKNOWN
			// (-1) matches no range and leaves the code unchanged.
			if (orientation >= 237 && orientation <= 305) {
				Cocos2dxActivity.mOrientation = 0;
			} else if (orientation >= 58 && orientation <= 124) {
				Cocos2dxActivity.mOrientation = 1;
			} else if ((orientation >= 0 && orientation <= 57)
					|| (orientation >= 306 && orientation <= 360)) {
				Cocos2dxActivity.mOrientation = 2;
			} else if (orientation >= 125 && orientation <= 236) {
				Cocos2dxActivity.mOrientation = 3;
			}
		}
	}

	private void setVideoMaxTimes() {
		// The default -1 means nothing is saved, which matches no case and keeps the limit at 300.
		VIDEO_LOCATION = FileStorageXML.readXmlFile(this, "VIDEO", "BF_IN_AF",
				-1);
		switch (VIDEO_LOCATION) {
		// Indices 0 and 2 are capped at 15 seconds and index 1 at 300.
		case 0:
			VIDEO_DURATION = 15;
			break;
		case 1:
			VIDEO_DURATION = 300;
			break;
		case 2:
			VIDEO_DURATION = 15;
			break;
		}
	}

	public MediaRecorderHelper mMediaRecorderHelper;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class BackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
