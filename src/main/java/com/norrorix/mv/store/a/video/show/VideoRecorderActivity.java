/*
 * Drives a video recording screen inside a host Cocos2dxActivity. It sizes a Cocos2d-x GL view to
 * the template's aspect ratio, lays a smaller camera preview over it, and sends the close,
 * camera-switch, record, import and next buttons to one click handler. Recording begins only after
 * a background thread sees playstart set to 1 in Cocos2dxLocalStorage; a countdown dialog then
 * leads to countDownEnd and MediaRecorderHelper.startRecord. A Handler ticks once per second to
 * show elapsed time and cuts recording off at the template's time limit. The
 * MediaRecorderCustomFilter callbacks then encode the clip, save a VideoInfo through VideoDao and
 * call Cocos2dxHelper.doNewPlay. init must run after construction, because it creates the view
 * fields and the recorder helper.
 */
package com.norrorix.mv.store.a.video.show;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.video.CountDownDialog;
import com.norrorix.mv.store.myui.video.CountDownDialog.CountDownCustomFilter;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.MediaRecorderCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.mv.store.utils.effect.EffectHelper;
import com.norrorix.mv.store.utils.video.MediaRecorderHelper;
import com.yixia.weibo.sdk.MediaRecorderBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

/**
 * Keeps a reference to the host activity and serves as the click, recorder, countdown and
 * dialog-cancel listener for the views it installs there.
 */
public class VideoRecorderActivity implements OnClickListener, MediaRecorderCustomFilter, CountDownCustomFilter,
		OnCancelListener {
	/**
	 * The constructor sets this, so it holds the most recently built instance; getIntance returns
	 * it, and it is null until an instance is constructed.
	 */
	public static VideoRecorderActivity mIntance = null;
	public Comic mComic = null;
	public Cocos2dxActivity mActivity = null;
	private Button mClose_Btn;
	private RelativeLayout mDisplay_View;
	private TextView mTime_Text;
	private View mLshadow_View;
	private View mRshadow_View;
	private ImageView mCamera_Image;
	private ImageView mRecorder_Image;
	private ImageView mImport_Image;
	private LinearLayout mUpload_View;
	private View mView;
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;
	private SurfaceView mSurfaceView = null;
	private WaitDialog mWaitDialog;

	// 录制相关
	private MediaRecorderHelper mRecorderHelper;
	private Cocos2dxVideoHelper mVideoHelper = null;
	/**
	 * HANDLE_* are Handler message codes. NORMAL_STOP and NOT_NORMAL_STOP are stop types passed to
	 * MediaRecorderHelper.stopRecord and compared in stopRecord(int).
	 */
	private final int HANDLE_STOP_RECORD = 1;
	private final int HANDLE_GET_PLAYSTARE = 2;
	private final int NORMAL_STOP = 1;
	private final int NOT_NORMAL_STOP = 2;
	/**
	 * Key for VideoDao lookups, the videotype intent extra and the Cocos2dxHelper play call.
	 */
	private final int VIDEO_TYPE = 1;
	/**
	 * Id of the last clicked view, set in onClick and read by checkEnCode.
	 */
	private int mCurrentId = -1;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mTemplateWidth = 0;
	private int mTemplateHeight = 0;
	private int mRecorderWidth = 0;
	private int mRecorderHeight = 0;
	/**
	 * Tick interval in ms, also added to mCurrrentTime on each tick, so elapsed time is counted in
	 * ms in 1000 ms steps.
	 */
	private int mDelayMillis = 1000;
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private int mCurrrentTime;// 当前时间
	/**
	 * Shared by the UI thread and the polling thread in checkTemplatePlayState; onCancel or a
	 * playstart of 1 sets it true, which ends the loop.
	 */
	private boolean mCheckCancelFlag = false;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_STOP_RECORD:
				// Each tick adds 1000 ms and reschedules itself until the total reaches
				// mComic.templateTimes. With a 15000 ms limit, the fifteenth tick shows 15000; if
				// recording, it calls showStopDialog, otherwise it drops pending ticks.
				mCurrrentTime += mDelayMillis;
				mTime_Text.setText(RelativeDateFormat.format(mCurrrentTime));
				if (mCurrrentTime >= mComic.templateTimes) {
					if (mRecorderHelper.mRecording) {
						showStopDialog();
					} else {
						removeMessages(HANDLE_STOP_RECORD);
					}
				} else {
					sendEmptyMessageDelayed(HANDLE_STOP_RECORD, mDelayMillis);
				}
				break;
			// Posted from the polling thread, so the dialog work runs on the Handler's thread; it
			// closes the loading dialog and opens the countdown, whose end calls countDownEnd.
			case HANDLE_GET_PLAYSTARE:// 显示弹窗
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				CountDownDialog dialog = new CountDownDialog(mActivity);
				dialog.setOnCountDownListener(VideoRecorderActivity.this);
				break;
			default:
				break;
			}
		}
	};

	// 构造方法
	public VideoRecorderActivity(Cocos2dxActivity activity) {
		// Loads the current template at once; the timer, the stop dialog and
		// checkTemplatePlayState later read its templateTimes, width and height.
		mIntance = this;
		mActivity = activity;
		mGLSurfaceView = activity.mGLSurfaceView;
		mComic = TemplateDao.getInstan(mActivity).getTemplate();
	}

	public static VideoRecorderActivity getIntance() {
		return mIntance;
	}

	// 初始化布局
	@SuppressWarnings("deprecation")
	public void init() {
		// 获取屏幕信息
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// Fits a 320x480 box (hvflag 1) or a 480x320 box into the screen using the smaller scale
		// factor. For a 1080x1920 screen with hvflag 1 the factors are 3.375 and 4.0, so 3.375
		// wins and the template area is 1080x1620.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		if (mActivity.hvflag == 1) {
			float mHwidth = mScreenWidth / 320f;
			float mHheight = mScreenHeight / 480f;
			if (mHwidth < mHheight) {
				mTemplateWidth = (int) (mHwidth * 320);
				mTemplateHeight = (int) (mHwidth * 480);
			} else {
				mTemplateWidth = (int) (mHheight * 320);
				mTemplateHeight = (int) (mHheight * 480);
			}
		} else {
			float mHwidth = mScreenWidth / 480f;
			float mHheight = mScreenHeight / 320f;
			if (mHwidth < mHheight) {
				mTemplateWidth = (int) (mHwidth * 480);
				mTemplateHeight = (int) (mHwidth * 320);
			} else {
				mTemplateWidth = (int) (mHheight * 480);
				mTemplateHeight = (int) (mHheight * 320);
			}
		}
		mView = LayoutInflater.from(mActivity).inflate(R.layout.activity_videorecorder, null);
		mClose_Btn = (Button) mView.findViewById(R.id.close_btn);
		mDisplay_View = (RelativeLayout) mView.findViewById(R.id.display_view);
		mSurfaceView = (SurfaceView) mView.findViewById(R.id.surface_view);
		mTime_Text = (TextView) mView.findViewById(R.id.time_text);
		mLshadow_View = mView.findViewById(R.id.lshadow_view);
		mRshadow_View = mView.findViewById(R.id.rshadow_view);
		mCamera_Image = (ImageView) mView.findViewById(R.id.camera_image);
		// 判断是否支持前置摄像头
		if (!MediaRecorderBase.isSupportFrontCamera()) {
			mCamera_Image.setVisibility(View.INVISIBLE);
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		// With density 3 and height 1920, miss is 84 and height is (960 - 135) / 2 - 84 = 328.
		// That sets the camera button's bottom margin and import's top margin to 328, and upload's
		// top margin to 740.
		int miss = (int) (1.75f * 16 * dm.density);
		int height = ((int) (mScreenHeight / 2 - 45 * dm.density)) / 2 - miss;
		((RelativeLayout.LayoutParams) mCamera_Image.getLayoutParams()).bottomMargin = height;
		// 录制按钮布局
		mRecorder_Image = (ImageView) mView.findViewById(R.id.recorder_image);
		mImport_Image = (ImageView) mView.findViewById(R.id.import_image);
		mUpload_View = (LinearLayout) mView.findViewById(R.id.upload_view);
		((RelativeLayout.LayoutParams) mImport_Image.getLayoutParams()).topMargin = height;
		((RelativeLayout.LayoutParams) mUpload_View.getLayoutParams()).topMargin = height * 2 + miss;
		// Both layout steps need the template size computed above. The helper receives
		// mSurfaceView only after it is sized, and mCameraId only after the front-camera check.
		initGLSurfaceView();
		initSurfaceView();
		mRecorderHelper = new MediaRecorderHelper(mActivity, this, mSurfaceView, mCameraId, VIDEO_TYPE);
		mActivity.setContentView(mView);
		addEventListener();
	}

	// 添加事件监听
	private void addEventListener() {
		// All five views share onClick, which dispatches on view id.
		mClose_Btn.setOnClickListener(this);
		mCamera_Image.setOnClickListener(this);
		mRecorder_Image.setOnClickListener(this);
		mImport_Image.setOnClickListener(this);
		mUpload_View.setOnClickListener(this);
	}

	// 初始化GLSurfaceView
	private void initGLSurfaceView() {
		// 宽高
		mDisplay_View.getLayoutParams().width = mTemplateWidth;
		// The host's GL view is resized to the template area and added to display_view. Its
		// overlay flags are off so the preview can draw above it, and Cocos2dxVideoHelper is
		// created only once.
		mDisplay_View.getLayoutParams().height = mTemplateHeight;
		mGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(mTemplateWidth, mTemplateHeight));
		if (mVideoHelper == null)
			mVideoHelper = new Cocos2dxVideoHelper(mActivity, mDisplay_View);
		if (mActivity.isAndroidEmulator()) {
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}
		mGLSurfaceView.setZOrderOnTop(false);
		mGLSurfaceView.setZOrderMediaOverlay(false);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mDisplay_View.addView(mGLSurfaceView);
	}

	// 初始化预览布局
	public void initSurfaceView() {
		// The preview is half the template width at a 4:3 ratio. For a 1080 px template on a 1080
		// px screen that gives 540x405, a left margin of (2160 - 1080) / 4 = 270, and shadow
		// strips 7 * 1080 / 64 = 118 px wide.
		mRecorderWidth = mTemplateWidth / 2;
		mRecorderHeight = mTemplateWidth * 3 / 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		params.width = mRecorderWidth;
		params.height = mRecorderHeight;
		params.leftMargin = (mScreenWidth * 2 - mTemplateWidth) / 4;
		mSurfaceView.setLayoutParams(params);
		int wshadow = 7 * mTemplateWidth / 64;
		mLshadow_View.getLayoutParams().width = wshadow;
		mLshadow_View.getLayoutParams().height = mRecorderHeight;
		mRshadow_View.getLayoutParams().width = wshadow;
		mRshadow_View.getLayoutParams().height = mRecorderHeight;
		mSurfaceView.setZOrderMediaOverlay(true);
	}

	// 设置预览是否显示
	public void setZOrderMediaOverlay(boolean isShow) {
		// Hides the preview by shrinking it to 0x0 rather than changing its visibility. Callers
		// use the left shadow's visibility to tell whether the preview is shown.
		mSurfaceView.setZOrderMediaOverlay(true);
		if (isShow) {
			mSurfaceView.getLayoutParams().width = mRecorderWidth;
			mSurfaceView.getLayoutParams().height = mRecorderHeight;
			mLshadow_View.setVisibility(View.VISIBLE);
			mRshadow_View.setVisibility(View.VISIBLE);
			mTime_Text.setVisibility(View.VISIBLE);
		} else {
			mSurfaceView.getLayoutParams().width = 0;
			mSurfaceView.getLayoutParams().height = 0;
			mLshadow_View.setVisibility(View.GONE);
			mRshadow_View.setVisibility(View.GONE);
			mTime_Text.setVisibility(View.GONE);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Ignores clicks that Util.isFastDoubleClick reports. The id is stored before dispatch so
		// checkEnCode can see which button led to it.
		if (Util.isFastDoubleClick())
			return;
		mCurrentId = v.getId();
		switch (v.getId()) {
		case R.id.close_btn:
			mActivity.onBackPressed();
			break;
		case R.id.camera_image:// 切换摄像头
			if (mLshadow_View.getVisibility() == View.GONE) {
				setZOrderMediaOverlay(true);
			}
			mRecorderHelper.switchCamera();
			break;
		case R.id.recorder_image:
			// When idle, a saved clip with a non-empty temp path prompts for deletion first;
			// otherwise the loading and countdown flow starts. While recording, a tap stops with
			// NORMAL_STOP.
			if (!mRecorderHelper.mRecording) {
				VideoInfo mVideoInfo = VideoDao.getInstan(mActivity).getVideoByType(VIDEO_TYPE);
				if (mVideoInfo.mTempPath.length() == 0) {
					showStartDialog();
				} else {
					showDeleteDialog();
				}
			} else {
				mRecorderHelper.stopRecord(NORMAL_STOP);
			}
			break;
		case R.id.import_image:
			Intent intent = new Intent(mActivity, ImportVideoCategoryActivity.class);
			intent.putExtra("videotype", VIDEO_TYPE);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.upload_view:// 下一步
			// Continuing needs the recorder idle and a saved clip; each missing condition shows
			// its own toast and returns.
			if (mRecorderHelper.mRecording) {
				Util.toastMessage(mActivity, R.string.jm_please_stop_recorder_str);
				return;
			}
			VideoInfo mVideoInfo = VideoDao.getInstan(mActivity).getVideoByType(VIDEO_TYPE);
			if (mVideoInfo.mTempPath.length() == 0) {
				Util.toastMessage(mActivity, R.string.jm_please_start_recorder_str);
				return;
			}
			checkEnCode(mVideoInfo);
			break;
		default:
			break;
		}
	}

	// 开始录制
	@Override
	public void startRecord() {
		// Clears any pending tick before scheduling the first one, so only one tick chain runs at
		// a time.
		mCurrrentTime = 0;
		mTime_Text.setText(RelativeDateFormat.format(0L));
		mRecorder_Image.setImageResource(R.drawable.ic_recorder_stop);
		mCamera_Image.setVisibility(View.INVISIBLE);
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, mDelayMillis);
	}

	// 停止录制
	@Override
	public void stopRecord(int type) {
		// Encoding starts here only for NORMAL_STOP. showStopDialog passes NOT_NORMAL_STOP and
		// starts encoding from its own dialog button instead.
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		mRecorder_Image.setImageResource(R.drawable.ic_recorder);
		mCamera_Image.setVisibility(View.VISIBLE);
		if (type == NORMAL_STOP) {
			mRecorderHelper.startEncoding();
		}
	}

	// 检查是否转码
	private void checkEnCode(VideoInfo mVideoInfo) {
		// onEncodeComplete saves clips with mTransCode 1, so arriving here from the next button
		// runs EffectHelper.concatEffect. Any other combination opens MediaUploadActivity with the
		// video type.
		if (mVideoInfo.mTransCode == 1 && mCurrentId == R.id.upload_view) {
			EffectHelper mEffectHelper = new EffectHelper(mActivity);
			mEffectHelper.concatEffect();
		} else {
			Intent mIntent = new Intent(mActivity, MediaUploadActivity.class);
			mIntent.putExtra("videotype", VIDEO_TYPE);
			mActivity.startActivity(mIntent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	// 合成视频
	@Override
	public void onEncodeStart() {
		// This non-cancelable wait dialog stays up until onEncodeError or onEncodeComplete
		// dismisses it.
		mWaitDialog = new WaitDialog(mActivity);
		mWaitDialog.setMessage(R.string.jm_create_video_dialog_str);
		mWaitDialog.setCancelable(false);
	}

	@Override
	public void onEncodeProgress(int progress) {
	}

	// 合成视频出错
	@Override
	public void onEncodeError() {
		// Deletes the recorded parts after a failure, so the user has to record again.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		Util.toastMessage(mActivity, R.string.jm_create_video_error_str);
		mRecorderHelper.deleteMediaPart();
	}

	// 合成视频完成
	@Override
	public void onEncodeComplete(int width, int height) {
		// Hides the preview, saves the clip as VIDEO_TYPE with transcode flag 1 and the encoded
		// size, and stores the elapsed ms as the template's video time. It then prepares the
		// preview file and calls Cocos2dxHelper.doNewPlay.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		if (mLshadow_View.getVisibility() == View.VISIBLE) {
			setZOrderMediaOverlay(false);
		}
		VideoInfo mInfo = new VideoInfo();
		mInfo.mTempPath = mRecorderHelper.getOutputTempVideoPath();
		mInfo.mVideoPath = "/mnt/sdcard/9man/mcomics/videos/temp_videos.mp4";
		mInfo.mVideoType = VIDEO_TYPE;
		mInfo.mTransCode = 1;
		mInfo.mScenePosition = 1;
		mInfo.mSeatType = 1;
		mInfo.mVideoWidth = width;
		mInfo.mVideoHeight = height;
		VideoDao.getInstan(mActivity).insertVideo(mInfo);
		TemplateDao.getInstan(mActivity).updateVideoTime(mCurrrentTime);
		TextEditHelper.getIntance().initPreviewVideoFile(
				"/mnt/sdcard/9man/mcomics/recorder/temp/s1.so",
				mInfo.mTempPath.replace("/mnt/sdcard/9man/mcomics/", ""));
		Cocos2dxHelper.doNewPlay(VIDEO_TYPE, 0);
	}

	// 倒计时结束，开始录制
	@Override
	public void countDownEnd() {
		// Runs when the countdown finishes; it is the only shown call to
		// MediaRecorderHelper.startRecord.
		mRecorderHelper.startRecord(VIDEO_TYPE);
	}

	// 停止录制弹窗
	private void showStopDialog() {
		// Reached from the timer when the limit hits during recording. Ticks stop and the recorder
		// stops without encoding; a non-cancelable dialog naming the limit must be confirmed
		// before encoding starts.
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		mRecorderHelper.stopRecord(NOT_NORMAL_STOP);
		NormalDialogTo dialog = new NormalDialogTo(mActivity);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage("当前只能录制" + RelativeDateFormat.formatDuring(mComic.templateTimes) + ",录制已停止");
		dialog.setNegativeButton(R.string.jm_sure_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mRecorderHelper.startEncoding();
			}
		});
	}

	// 删除弹窗
	private void showDeleteDialog() {
		// Confirming deletes the stored videos and recorded parts before entering the start flow,
		// so the next recording starts from nothing; cancel only closes the dialog.
		NormalDialog dialog = new NormalDialog(mActivity);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_reocrd_video_message_srt);
		dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				VideoDao.getInstan(mActivity).deletVideos();
				mRecorderHelper.deleteMediaPart();
				showStartDialog();
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 开始录制弹窗
	private void showStartDialog() {
		// Restores the preview if an earlier encode hid it, clears any earlier cancel, and opens a
		// cancelable loading dialog whose cancel stops the poll.
		if (mLshadow_View.getVisibility() == View.GONE) {
			setZOrderMediaOverlay(true);
		}
		mCheckCancelFlag = false;
		mWaitDialog = new WaitDialog(mActivity);
		mWaitDialog.setMessage(R.string.jm_loading_template_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
		checkTemplatePlayState();
	}

	// 检查模板播放状态
	private void checkTemplatePlayState() {
		// On a new thread, this resets the playstart, downloadeffect and playeffect keys, prepares
		// the template video file and calls Cocos2dxHelper.doStartRecord. It then reads playstart
		// in a loop with no pause until the value is 1 or mCheckCancelFlag becomes true.
		new Thread() {
			public void run() {
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("playstart", "0");
				Cocos2dxLocalStorage.setItem("downloadeffect", "1");
				Cocos2dxLocalStorage.setItem("playeffect", "0");
				TextEditHelper.getIntance().updateVideoFile(mComic, "/mnt/sdcard/9man/mcomics/recorder/temp/s1.so", "",
						mComic.width, mComic.height);
				Cocos2dxHelper.doStartRecord();
				while (!mCheckCancelFlag) {
					if (Cocos2dxLocalStorage.getItem("playstart").equals("1")) {
						mHandler.sendEmptyMessage(HANDLE_GET_PLAYSTARE);
						mCheckCancelFlag = true;
						Cocos2dxLocalStorage.destory();
						break;
					}
				}
				Cocos2dxLocalStorage.destory();
			}
		}.start();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Handles cancel of the loading dialog: it dismisses the dialog and sets the flag that
		// ends the polling loop.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		mCheckCancelFlag = true;
	}
}
