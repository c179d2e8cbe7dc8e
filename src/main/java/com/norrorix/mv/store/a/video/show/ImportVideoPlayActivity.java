/*
 * Lets the user pick a time window of an imported video, plays that window in a loop, and on
 * confirm cuts, rotates and scales it with an ffmpeg command into a temporary mp4 that is then
 * recorded in the video database. onCreate reads the intent, stored settings and file metadata,
 * sizes the player, and sets the video path. onPrepared fills the selection strip and starts
 * playback. A Handler then polls the position every 20 ms while playing, draws the progress line
 * and seeks back to the window start at its end. mLastPosition, mIsChangeTime and the mPreChanged
 * fields are shared by setLinePosition, the handler, onSeekComplete and startEncoding to tell a
 * user jump from a loop restart.
 */
package com.norrorix.mv.store.a.video.show;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.video.high.VideoChooseActivity;
import com.norrorix.mv.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.mv.store.a.video.high.VideoRecorderHighActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.video.ThreadTask;
import com.norrorix.mv.store.utils.video.VideoHighHelper;
import com.norrorix.mv.store.view.video.TextureVideoView;
import com.norrorix.mv.store.view.video.VideoSelectionView;
import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.util.ConvertToUtils;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ImportVideoPlayActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, TextureVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, View.OnClickListener, VideoSelectionView.OnSeekBarChangeListener,
		VideoSelectionView.OnSwich60sListener {

	/**
	 * Handler message that polls the playback position every 20 ms while the video plays.
	 */
	private static final int HANDLE_PROGRESS = 1;
	/**
	 * Handler message posted by onProgressEnd to seek or loop once dragging the selection has
	 * settled.
	 */
	private static final int HANDLE_SEEKTO = 2;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private RelativeLayout mDisplay_View;
	private TextureVideoView mVideoView;
	private VideoSelectionView mSelection_View;
	private ImageView mPause_Image;

	private int mScreenWidth;
	private int mScreenHeight;
	private float mVideoWidth;
	private float mVideoHeight;

	private int mFromType;
	/**
	 * Read from stored settings and never from the intent; it sets mMaxInterTime, mCutMaxLen and
	 * the seat type saved with the clip.
	 */
	private int mVideoLocation;
	/**
	 * Threshold on the shorter side of a landscape video, above which encoding shrinks the output;
	 * portrait videos are checked against 400 instead.
	 */
	private int mCutMaxLen;
	private String mVideoPath = "";
	private int mVideoType;
	private int mVideoTime;
	/**
	 * Longest selectable window in milliseconds, passed to the selection view.
	 */
	private int mMaxInterTime;
	/**
	 * Rotation tag from the file's metadata in degrees; it drives both the width and height swap
	 * and the ffmpeg transpose filter.
	 */
	private int mVideoRotation;
	/**
	 * Position seen on the previous poll; 0 means no reference yet, so the next poll can never
	 * count as a jump.
	 */
	private long mLastPosition = 0;
	/**
	 * True while the selection window has been moved by a playback jump; the window held in the
	 * mPreChanged fields is restored at the next loop point or used for encoding.
	 */
	private boolean mIsChangeTime;
	/**
	 * Output file of the cut; always 0.mp4 inside mVideoPathDirectory.
	 */
	private String mTempPath;
	private String mVideoPathDirectory;
	private int mPreChangedStartTime;
	private int mPreChangedEndTime;

	private Comic mComic = new Comic();
	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video_play);
		getIntentData();
		initUI();
		addEventListener();
		initVideo();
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
		if (mVideoView != null) {
			mVideoView.release();
		}
	}

	/**
	 * Must run before initUI and initVideo, because calculSurfaceView divides by the video size
	 * computed here.
	 */
	private void getIntentData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		Intent intent = getIntent();
		mVideoType = intent.getIntExtra("videotype", 0);
		if (mVideoType == 1) {
			mComic = TemplateDao.getInstan(this).getTemplate();
			// Template category 1 allows 300000 ms; otherwise the template's own time is used, and
			// a time of 0 also falls back to 300000.
			mMaxInterTime = mComic.templateCategory == 1 ? 300000 : mComic.templateTimes;
			mMaxInterTime = (mMaxInterTime == 0 ? 300000 : mMaxInterTime);
			// Template imports share one fixed directory, so each cut overwrites the previous
			// 0.mp4.
			mVideoPathDirectory = "/mnt/sdcard/9man/mcomics/recorder/temp/videos/";
			mCutMaxLen = 250;
		} else {
			mVideoLocation = FileStorageXML.readXmlFile(this, "VIDEO", "BF_IN_AF", -1);
			mFromType = FileStorageXML.readXmlFile(this, "VIDEO", "FROM_TYPE", 0);
			// Locations 0 and 2 allow 15000 ms and location 1 allows 300000 ms; any other value,
			// including the default of -1, leaves mMaxInterTime at 0.
			switch (mVideoLocation) {
				case 0:
				case 2:
					mMaxInterTime = 15000;
					break;
				case 1:
					mMaxInterTime = 300000;
					break;
			}
			// Other imports get a new directory named after the current time, so earlier clips are
			// kept.
			mVideoPathDirectory = "/mnt/sdcard/9man/mcomics/recorder/temp/videos/" + System.currentTimeMillis() + File.separator;
			mCutMaxLen = mVideoLocation == 1 ? 250 : 480;
		}
		FileHelper.getIntance().createFolders(mVideoPathDirectory);
		mTempPath = mVideoPathDirectory + "0.mp4";

		mVideoPath = intent.getStringExtra("videopath");
		MediaMetadataRetriever metadata = new MediaMetadataRetriever();
		int metaWidth = 0;
		int metaHeight = 0;
		try {
			metadata.setDataSource(mVideoPath);
			// A missing or non-numeric metadata value converts to 0.
			mVideoRotation = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
			metaWidth = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
			metaHeight = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
			mVideoTime = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
			// Adding 360 before the modulo maps negative tags into range, e.g. -90 becomes 270.
			switch ((mVideoRotation + 360) % 360) {
				case 0:
				case 180:
					mVideoWidth = metaWidth;
					mVideoHeight = metaHeight;
					break;
				case 90:
				case 270:
					// Rotations of 90 and 270 swap the sides so the displayed shape is used, e.g.
					// 1920x1080 tagged 90 gives mVideoWidth 1080 and mVideoHeight 1920.
					mVideoWidth = metaHeight;
					mVideoHeight = metaWidth;
					break;
			}

		} catch (Exception e) {
		} finally {
			try { metadata.release(); } catch (java.io.IOException e) { }
		}

		// An unreadable size shows an error and leaves through onBackPressed, which finishes the
		// activity with the slide animation.
		if (metaWidth == 0 || metaHeight == 0) {
			Util.toastMessage(this, R.string.jm_play_video_error_str);
			onBackPressed();
		}
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.cutvideo);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.jm_accomplish_str);
		mDisplay_View = (RelativeLayout) findViewById(R.id.display_view);
		mVideoView = (TextureVideoView) findViewById(R.id.video_view);
		mPause_Image = (ImageView) findViewById(R.id.pause_image);
		mSelection_View = (VideoSelectionView) findViewById(R.id.selection_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnSeekCompleteListener(this);
		mSelection_View.setOnSeekBarChangeListener(this);
		mSelection_View.setOnSwich60sListener(this);
	}

	private void initVideo() {
		calculSurfaceView();
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setVideoPath(mVideoPath);
	}

	/**
	 * Fits the video inside a box that is the screen width by three fifths of the screen height,
	 * keeping its aspect ratio by using the smaller of the two scale factors. On a 1080x1920
	 * screen the box is 1080x1152, and a 1920x1080 video gives scaleX 0.5625 and scaleY about
	 * 1.067, so the view becomes 1080x607. The container height is set to match.
	 */
	private void calculSurfaceView() {
		int targetW = mScreenWidth;
		int targetH = mScreenHeight * 3 / 5;
		float scaleX = targetW / mVideoWidth * 1.0f;
		float scaleY = targetH / mVideoHeight * 1.0f;
		int width;
		int height;
		if (scaleX < scaleY) {
			width = (int) (mVideoWidth * scaleX * 1.0f);
			height = (int) (mVideoHeight * scaleX * 1.0f);
		} else {
			width = (int) (mVideoWidth * scaleY * 1.0f);
			height = (int) (mVideoHeight * scaleY * 1.0f);
		}
		mVideoView.getLayoutParams().width = width;
		mVideoView.getLayoutParams().height = height;
		mDisplay_View.getLayoutParams().height = height;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The selection view is only given the thumbnail cache, the duration and the maximum
		// window once the player is ready.
		mSelection_View.init(FileUtils.getCacheDiskPath(this, "thumbs"), mVideoPath, mVideoTime, mMaxInterTime, 1000);
		mVideoView.start();
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		
		if (isPlaying) {
			// Removing any pending poll before posting keeps a single 20 ms polling chain running.
			mHandler.removeMessages(HANDLE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_PROGRESS);
			mPause_Image.setVisibility(View.GONE);
		} else {
			// When playback stops the progress line is cleared and polling ends until the next
			// play.
			clearLine();
			mHandler.removeMessages(HANDLE_PROGRESS);
			mPause_Image.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (this == null || isFinishing()) {
			return false;
		}
		Util.toastMessage(this, R.string.jm_play_video_error_str);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (this == null || isFinishing()) {
			return false;
		}
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Playback is paused while the player buffers and resumed when buffering ends.
				mVideoView.pause();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mVideoView.start();
				break;
		}
		return false;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_PROGRESS:
					if (mVideoView.isPlaying()) {
						long position = mVideoView.getCurrentPosition();
						// The window end counts only as a loop point when the last poll was close,
						// under 500 ms away; a larger jump is handled by setLinePosition instead.
						// Reaching the full duration always loops.
						if ((position >= mSelection_View.getEndTime() && mLastPosition != 0 && Math.abs(position - mLastPosition) < 500)
								|| position == mVideoView.getDuration()) {
							// A window moved by a jump is put back to its earlier bounds before
							// seeking, so the loop returns to the user's own selection.
							if (mIsChangeTime) {
								mSelection_View.setStartTime(mPreChangedStartTime);
								mSelection_View.setEndTime(mPreChangedEndTime);
								mIsChangeTime = false;
							}
							int sTime = mSelection_View.getStartTime();
							mVideoView.pauseClearDelayed();
							mVideoView.seekTo(sTime);
						} else {
							setLinePosition();
							// Rescheduling only happens on this branch, so polling stops after a
							// loop seek until the play state changes again.
							sendEmptyMessageDelayed(HANDLE_PROGRESS, 20);
						}
						setProgress();
					} else if (mVideoView.isPaused()) {
						if (mIsChangeTime) {
							mSelection_View.setStartTime(mPreChangedStartTime);
							mSelection_View.setEndTime(mPreChangedEndTime);
							mIsChangeTime = false;
						}
						int sTime = mSelection_View.getStartTime();
						mVideoView.seekTo(sTime);
						setProgress();
					}
					break;
				case HANDLE_SEEKTO:
					if (!isFinishing()) {
						// While playing, the window is handed to the view to loop over; while
						// paused, the view just seeks to the new start.
						int sTime = mSelection_View.getStartTime();
						if (mVideoView.isPlaying()) {
							mVideoView.loopDelayed(sTime, mSelection_View.getEndTime());
						} else {
							mVideoView.seekTo(sTime);
						}
						setProgress();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void setLinePosition() {
		if (mVideoView != null) {
			int sTime = mSelection_View.getStartTime();
			int eTime = mSelection_View.getEndTime();
			long position = mVideoView.getCurrentPosition();
			// A jump of more than 500 ms moves the selection window to the current position
			if (mLastPosition != 0 && Math.abs(position - mLastPosition) > 500) {
				mPreChangedStartTime = sTime;
				mPreChangedEndTime = eTime;
				eTime = (int) position + eTime - sTime;
				sTime = (int) position;
				mSelection_View.setStartTime(sTime);
				mSelection_View.setEndTime(eTime);
				mSelection_View.setStartTime(sTime);
				mSelection_View.setEndTime(eTime);
				mIsChangeTime = true;
			}
			mLastPosition = position;
			// The line is drawn against the possibly moved window bounds.
			if (mSelection_View != null && mSelection_View.mVideoSelection != null) {
				mSelection_View.mVideoSelection.setLinePosition(position, sTime, eTime);
			}
		}
	}

	private void clearLine() {
		if (mSelection_View != null && mSelection_View.mVideoSelection != null) {
			mSelection_View.mVideoSelection.clearLine();
		}
	}

	private long setProgress() {
		return 0;
	}

	@Override
	public void onChanged() {
		if (mVideoView != null) {
			mVideoView.pauseClearDelayed();
			mVideoView.seekTo(0);
		}
	}

	@Override
	public void onProgressChanged() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pauseClearDelayed();
			}
			int timeStart = mSelection_View.getStartTime();
			mVideoView.seekTo(timeStart);
			setProgress();
		}
	}

	@Override
	public void onProgressEnd() {
		// Debounces drag ends: only the last call within 20 ms reaches HANDLE_SEEKTO.
		if (mHandler.hasMessages(HANDLE_SEEKTO)) {
			mHandler.removeMessages(HANDLE_SEEKTO);
		}
		mHandler.sendEmptyMessageDelayed(HANDLE_SEEKTO, 20);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Any completed seek, including the handler's own loop seeks, clears the jump reference,
		// so the next position change is not read as a user jump.
		mLastPosition = 0;
		mPreChangedStartTime = 0;
		mPreChangedEndTime = 0;
		mIsChangeTime = false;
	}

	private void checkVideo() {
		// For template imports, existing videos of this type are replaced: a confirm dialog asks
		// first, and cancelling leaves everything as it is.
		if (VideoDao.getInstan(this).getCountByViodeType(mVideoType) > 0) {
			final NormalDialog mNormalDialog = new NormalDialog(this);
			mNormalDialog.setTitle(R.string.jm_prompt_tips_str);
			mNormalDialog.setMessage(R.string.jm_video_exist_str);
			mNormalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mNormalDialog.dismiss();
					startEncoding();
				}
			});

			mNormalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mNormalDialog.dismiss();
				}
			});
			return;
		}
		startEncoding();
	}

	private void startEncoding() {
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_cut_video_dialog_str);
		mWaitDialog.setCancelable(false);

		if (mSelection_View != null) {
			mSelection_View.killSnapImage();
		}
		mVideoView.pauseClearDelayed();
		// Read on the UI thread before the task starts; a window moved by a jump is encoded from
		// its saved start.
		final int startTime = mIsChangeTime ? mPreChangedStartTime : mSelection_View.getStartTime();
		new ThreadTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				int outWidth = (int) mVideoWidth;
				int outHeight = (int) mVideoHeight;
				// Scale the output down to 400 px on one side, keeping the other side even
				if (outWidth > outHeight) {
					if (outHeight > mCutMaxLen) {
						outHeight = 400;
						outWidth = (int) ((400 * mVideoWidth) / mVideoHeight);
						// Encoders need even sizes. Example: a 1920x1080 video with limit 250
						// gives height 400 and width 711, bumped to 712.
						if (outWidth % 2 != 0) {
							outWidth += 1;
						}
					}
				} else {
					// Portrait videos are compared against a fixed 400 rather than mCutMaxLen;
					// 1080x1920 becomes 400x712 in the same way.
					if (outWidth > 400) {
						outWidth = 400;
						outHeight = (int) ((400 * mVideoHeight) / mVideoWidth);
						if (outHeight % 2 != 0) {
							outHeight += 1;
						}
					}
				}
				// The input path is wrapped in double quotes in the command, so a path holding a
				// quote makes the task fail.
				if (String.valueOf(mVideoPath).indexOf('"') >= 0) {
					return false;
				}
				StringBuffer cmd = new StringBuffer();
				// Start and length are given in seconds with one decimal, e.g. a start of 2500 ms
				// becomes 2.5.
				cmd.append(String.format(Locale.US, "ffmpeg -i \"%s\" -ss %.1f -t %.1f -y -vf ", mVideoPath, startTime / 1000.0f,
						mSelection_View.getVideoTime() / 1000.0f));
				if (mVideoRotation != 0) {
					switch ((mVideoRotation + 360) % 360) {
						// 90 degrees rotates clockwise with transpose=1, 270 counter-clockwise
						// with transpose=2, and 180 flips both axes.
						case 90:
							cmd.append("transpose=1,");
							break;
						case 180:
							cmd.append("\"vflip,hflip,\"");
							break;
						case 270:
							cmd.append("transpose=2,");
							break;
					}
				}
				// The rotation tag is reset to 0 because the filter has already turned the pixels;
				// the frame rate is set to 15 and audio is copied without re-encoding.
				cmd.append(String.format("scale=%s:%s -r 15 -metadata:s:v:0 rotate=0 -vcodec h264 -acodec copy -strict -2 %s", outWidth, outHeight,
						mTempPath));
				// Exit code 0 means success; only then are the clip's details saved, still on the
				// background thread.
				int code = UtilityAdapter.FFmpegRun("", cmd.toString());
				if (code == 0) {
					saveData(outWidth, outHeight);
				}
				return code == 0 ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				if (result) {
					// Template imports hand back to the Cocos2d-x layer; other imports store a
					// marker in settings and finish the video-picking activities whose static
					// instances are set.
					if (mVideoType == 1) {
						if (VideoRecorderActivity.getIntance() != null) {
							VideoRecorderActivity.getIntance().setZOrderMediaOverlay(false);
						}
						Cocos2dxHelper.doNewPlay(1, 0);
					} else {
						FileStorageXML.saveXmlFile(ImportVideoPlayActivity.this, "DiyMV", "whichActivity", 10023);
						if (VideoInBfAfActivity.getIntance() != null) {
							VideoInBfAfActivity.getIntance().finish();
						}
						if (VideoChooseActivity.intance != null) {
							VideoChooseActivity.intance.finish();
						}
						if (VideoRecorderHighActivity.instant != null) {
							VideoRecorderHighActivity.instant.finish();
						}
					}
					if (ImportVideoShowActivity.getIntance() != null) {
						ImportVideoShowActivity.getIntance().finish();
					}
					if (ImportVideoCategoryActivity.getIntance() != null) {
						ImportVideoCategoryActivity.getIntance().finish();
					}
					ImportVideoPlayActivity.this.finish();
				} else {
					Util.toastMessage(ImportVideoPlayActivity.this, R.string.jm_cut_video_error_str);
				}
			}
		}.execute();
	}

	/**
	 * Builds the database record for the cut clip from the output size and mTempPath, then inserts
	 * it.
	 */
	private void saveData(int outWidth, int outHeight) {
		VideoInfo mVideoInfo = new VideoInfo();
		mVideoInfo.mVideoWidth = outWidth;
		mVideoInfo.mVideoHeight = outHeight;
		mVideoInfo.mVideoPath = mTempPath;
		if (mVideoType == 1) {
			mVideoInfo.mTempPath = mTempPath;
			mVideoInfo.mVideoType = 1;
			mVideoInfo.mTransCode = 1;
			mVideoInfo.mScenePosition = 1;
			mVideoInfo.mSeatType = 1;
			// Template imports remove all stored videos first, store the window length as the
			// template's video time, and point the template text at a path relative to the app
			// folder, e.g. recorder/temp/videos/0.mp4.
			VideoDao.getInstan(this).deletVideos();
			TemplateDao.getInstan(this).updateVideoTime(mSelection_View.getVideoTime());
			TextEditHelper.getIntance().updateVideoFile(mComic, "/mnt/sdcard/9man/mcomics/recorder/temp/s1.so",
					mTempPath.replace("/mnt/sdcard/9man/mcomics/", ""), outWidth, outHeight);
		} else {
			String fileObjName = "";
			// Source 1 takes the scene from the current scene name as video type 2, and source 2
			// stores the window length and takes the stored scene position as video type 3.
			if (mFromType == 1) {
				fileObjName = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "0");
				mVideoInfo.mVideoType = 2;
			} else if (mFromType == 2) {
				FileStorageXML.saveXmlFile(this, "VIDEO", "piptime", mSelection_View.getVideoTime());
				fileObjName = FileStorageXML.readXmlFile(this, "VIDEO", "scenepostion", 0) + "";
				mVideoInfo.mVideoType = 3;
			}
			// fileObjName must hold an integer here; Integer.parseInt throws NumberFormatException
			// otherwise, for example when mFromType is neither 1 nor 2 and it stays empty.
			VideoHighHelper.getInstant().mediaMessageInit(this, Integer.parseInt(fileObjName), mVideoLocation);
			// A thumbnail of the cut clip is saved as 1.png beside it and becomes the record's
			// cover image.
			PhotoFileCopyUtils.getIntance().savePicInLocal(VideoHighHelper.getInstant().getVideoThumbnail(mTempPath), mVideoPathDirectory, "1.png", 2);
			mVideoInfo.mScenePosition = Integer.parseInt(fileObjName);
			mVideoInfo.mTempPath = mVideoPath;
			mVideoInfo.mVideoFileName = mVideoPathDirectory;
			mVideoInfo.mVideoFace = mVideoPathDirectory + "1.png";
			mVideoInfo.mSeatType = mVideoLocation;
			if (mFromType == 1) {
				VideoHighHelper.getInstant().getOBJ(this, mVideoInfo, mVideoLocation, outWidth, outHeight);
			}
		}
		VideoDao.getInstan(this).insertVideo(mVideoInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				// A quick repeated tap is ignored, so only one encode starts; template imports go
				// through the existing-video check first.
				if (!Util.isFastDoubleClick()) {
					if (mVideoType == 1) {
						checkVideo();
					} else {
						startEncoding();
					}
				}
				break;
			case R.id.video_view:
				// Tapping the video toggles between pause and play.
				if (mVideoView != null && mVideoView.isPlaying()) {
					mVideoView.pauseClearDelayed();
				} else {
					mVideoView.start();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
