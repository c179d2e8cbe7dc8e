/*
 * Wraps the Yixia native recorder for video captured in segments and forwards its encode events to
 * a MediaRecorderCustomFilter. The caller runs initMediaRecorder first, which creates the
 * recorder, its output directory and the MediaObject. It then alternates startRecord and
 * stopRecord, may drop the latest segment with deleteMediaPart, and finally calls startEncoding.
 * The constructor stores itself in a static field, so getIntance returns the latest helper until
 * onDestory clears it.
 */
package com.norrorix.mv.store.utils.video;

import android.content.Context;
import android.view.SurfaceView;

import com.norrorix.mv.store.utils.customfilter.MediaRecorderCustomFilter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.MediaRecorderNative;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MediaRecorderHelper implements MediaRecorderBase.OnEncodeListener {

	private Context mContext;
	public MediaRecorderBase mMediaRecorder;
	public MediaObject mMediaObject;
	public SurfaceView mSurfaceView;
	private MediaRecorderCustomFilter mCustomFilter;

	public int mVideoType;
	public int mCameraId;
	public int mVideoWidth;
	public int mVideoHeight;

	public static MediaRecorderHelper mIntance;
	/**
	 * True only between a startRecord that got a part and the next stopRecord. stopRecord does
	 * nothing otherwise, so a repeated stop does not notify the filter twice.
	 */
	public boolean mRecording = false;

	public MediaRecorderHelper(Context context,MediaRecorderCustomFilter customFilter,
			SurfaceView surfaceView,int cameraId,int videoType) {
		mIntance = this;
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mSurfaceView = surfaceView;
		this.mCameraId = cameraId;
		this.mVideoType = videoType;
	}

	public static MediaRecorderHelper getIntance() {
		return mIntance;
	}

	public void onDestory() {
		mIntance = null;
	}

	public void initMediaRecorder() {
		mMediaRecorder = new MediaRecorderNative(mContext, mCameraId, mVideoType);
		mMediaRecorder.setOnEncodeListener(this);

		File f = new File(VCamera.getVideoCachePath());
		if (!FileUtils.checkFile(f)) {
			f.mkdirs();
		}
		// The current time in milliseconds names the session, so the output directory is the video
		// cache path plus that key; key 12345 gives the cache path followed by "12345".
		String key = String.valueOf(System.currentTimeMillis());
		mMediaObject = mMediaRecorder.setOutputDirectory(key,VCamera.getVideoCachePath()+ key);
		mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
		mMediaRecorder.prepare();
	}

	public void switchCamera() {
		if (mMediaRecorder != null) {
			mMediaRecorder.switchCamera();
		}
	}

	/**
	 * Removes the last segment and makes the new last one current. With three parts, index 2 is
	 * removed and index 1 becomes current; with one part, current becomes null. Returns false when
	 * there is nothing to remove.
	 */
	public boolean deleteMediaPart() {
		if(mMediaObject == null || mMediaObject.mediaList == null){
			return false;
		}
		int mediaSize = mMediaObject.mediaList.size();
		if (mediaSize > 0) {
			final MediaPart mp = (MediaPart) mMediaObject.mediaList.get(mediaSize - 1);
			mMediaObject.removePart(mp, true);
			if(mMediaObject.mediaList.size() > 0){
				mMediaObject.mCurrentPart = (MediaPart) mMediaObject.mediaList.get(mMediaObject.mediaList.size() - 1);
			}else{
				mMediaObject.mCurrentPart = null;			
			}
			return true;
		}
		return false;
	}

	public String getOutputTempVideoPath() {
		return mMediaObject == null ? "" : mMediaObject.getOutputTempVideoPath();
	}

	public String getOutputDirectory() {
		return mMediaObject == null ? "" : mMediaObject.getOutputDirectory();
	}

	public void startEncoding() {
		if (mMediaRecorder != null) {
			mMediaRecorder.startEncoding();
		}
	}

	/**
	 * mMediaRecorder and mMediaObject come from initMediaRecorder, so that must run first. The
	 * videoType here only picks the frame size and is separate from the mVideoType given to the
	 * constructor.
	 */
	public void startRecord(int videoType) {
		File outputFile = new File(getOutputDirectory());
		if (!FileUtils.checkFile(outputFile)){
			outputFile.mkdirs();
		}
		getViodeInfo(videoType);
		MediaPart part =mMediaRecorder.startRecord(mVideoWidth, mVideoHeight,Cocos2dxActivity.mOrientation);
		if (part != null) {
			mRecording = true;
			if (mCustomFilter != null) {
				mCustomFilter.startRecord();
			}
		} 
	}
	
	/**
	 * Type 1 gives 250x334. Type 2 gives 640x480 when Cocos2dxActivity.mOrientation is 0 or 1, and
	 * 480x640 otherwise. Any other type keeps the previous size, which is 0x0 before the first
	 * call.
	 */
	private void getViodeInfo(int videoType){
		if(videoType == 1){
			mVideoWidth = 250; mVideoHeight = 334;
		} else if (videoType == 2){
			if(Cocos2dxActivity.mOrientation == 0 || Cocos2dxActivity.mOrientation == 1){
				mVideoWidth = 640;mVideoHeight = 480;
			}else{
				mVideoWidth = 480;mVideoHeight = 640;
			}
		}
	}

	public void stopRecord(int remakeind) {
		if (mRecording && mMediaRecorder != null) {
			mMediaRecorder.stopRecord();
			mRecording = false;
			if (mCustomFilter != null) {
				mCustomFilter.stopRecord(remakeind);
			}
		}
	}

	@Override
	public void onEncodeStart() {
		if (mCustomFilter != null) {
			mCustomFilter.onEncodeStart();
		}
	}

	@Override
	public void onEncodeError() {
		if (mCustomFilter != null) {
			mCustomFilter.onEncodeError();
		}
	}

	@Override
	public void onEncodeProgress(int progress) {
		if (mCustomFilter != null) {
			mCustomFilter.onEncodeProgress(progress);
		}
	}

	/**
	 * Reports the size chosen by the last startRecord call.
	 */
	@Override
	public void onEncodeComplete() {
		if (mCustomFilter != null) {
			mCustomFilter.onEncodeComplete(mVideoWidth,mVideoHeight);
		}
	}

}
