// Stand-in for the yixia recorder SDK: there is no camera, so no front camera either.
// Nothing is recorded here: prepare opens nothing, startRecord makes no part (null)
// and startEncoding starts an encode that fails at once.
package com.yixia.weibo.sdk;

import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;

public class MediaRecorderBase {

	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeError();

		void onEncodeComplete();
	}

	protected OnEncodeListener mOnEncodeListener;
	protected MediaObject mMediaObject;
	protected SurfaceHolder mSurfaceHolder;

	public static boolean isSupportFrontCamera() {
		return false;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		mOnEncodeListener = l;
	}

	public MediaObject setOutputDirectory(String key, String path) {
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	/** 没有摄像头：不打开任何设备 */
	public void prepare() {
	}

	/** 没有摄像头：录不出分段，返回null */
	public MediaObject.MediaPart startRecord(int width, int height, int orientation) {
		return null;
	}

	public void stopRecord() {
	}

	/** 没有录到片段：编码一开始就失败 */
	public void startEncoding() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onEncodeStart();
			mOnEncodeListener.onEncodeError();
		}
	}

	public void switchCamera() {
	}

	public void release() {
	}
}
