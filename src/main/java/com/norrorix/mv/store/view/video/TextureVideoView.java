/*
 * Plays a video file from a path onto this view's own SurfaceTexture through a MediaPlayer. A
 * player is built only once both a path and a surface exist, so openVideo runs from both
 * setVideoPath and onSurfaceTextureAvailable, and whichever comes second does the work. mState
 * follows the player's lifecycle. A start() issued before preparation is remembered and replayed
 * in onPrepared. Segment looping posts mLoop after the segment length, and mLoop calls loopDelayed
 * again while playback continues. Destroying the surface releases the player first and then the
 * Surface.
 */
package com.norrorix.mv.store.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 用TextureView播放本地视频：画面可随布局缩放。支持播放、暂停、跳转，以及在一段区间内循环播放。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	/**
	 * The order matters: isReady tests mState >= STATE_PREPARED, so PREPARED, PLAYING and PAUSED
	 * all count as ready. A new state must keep this ordering.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;

	private MediaPlayer mPlayer;
	private Surface mSurface;
	private String mPath;
	private int mState = STATE_IDLE;
	/** 准备好之前调用了start，准备好后立即播放 */
	private boolean mStartWhenPrepared;

	/**
	 * These are passed to a MediaPlayer only inside openVideo, so they must be set before the
	 * video opens to reach the current player.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private OnPlayStateListener mOnPlayStateListener;

	/**
	 * Segment bounds in milliseconds, re-read each time mLoop fires.
	 */
	private int mLoopStart, mLoopEnd;
	/** 区间循环：到达区间结束时回到区间开始 */
	private final Runnable mLoop = new Runnable() {
		@Override
		public void run() {
			// The chain re-arms only while playing, so a pause, a completion or an error stops the
			// looping.
			if (isPlaying()) {
				loopDelayed(mLoopStart, mLoopEnd);
			}
		}
	};

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Surface availability then drives openVideo, and surface destruction drives release.
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		mPath = path;
		// Does nothing yet if the surface is not available; onSurfaceTextureAvailable opens the
		// video later.
		openVideo();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mOnPlayStateListener = listener;
	}

	private void openVideo() {
		if (mPath == null || mSurface == null) {
			return;
		}
		// The old player is reset and released first, so calling setVideoPath again never leaves
		// two players drawing to one surface.
		releasePlayer();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setSurface(mSurface);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mState = STATE_PREPARED;
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mp);
					}
					// start() clears this flag once it runs, so the deferred start happens only
					// once.
					if (mStartWhenPrepared) {
						start();
					}
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion is reported as paused, so OnPlayStateListener receives false and
					// isPaused becomes true.
					setState(STATE_PAUSED);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					setState(STATE_IDLE);
					// Returning false when no listener handles the error makes MediaPlayer go on
					// to call the completion listener, which then sets STATE_PAUSED.
					return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
				}
			});
			mPlayer.setOnInfoListener(mOnInfoListener);
			mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mPlayer.setDataSource(mPath);
			// The state is set before prepareAsync, so a start() arriving during preparation is
			// deferred rather than run on an unprepared player.
			mState = STATE_PREPARING;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// A failing setDataSource or prepareAsync leaves mPlayer non-null but IDLE, so isReady
			// stays false. The listener receives that half-built player.
			mState = STATE_IDLE;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private boolean isReady() {
		return mPlayer != null && mState >= STATE_PREPARED;
	}

	public void start() {
		if (isReady()) {
			mPlayer.start();
			// Cleared so that a later onPrepared callback does not start playback a second time.
			mStartWhenPrepared = false;
			setState(STATE_PLAYING);
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		// Clearing the flag also cancels a start requested before preparation finished.
		mStartWhenPrepared = false;
		if (isReady() && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		// This runs even when the player was not playing, for example after completion. setState
		// only notifies the listener if the old state was PLAYING.
		if (isReady()) {
			setState(STATE_PAUSED);
		}
	}

	/** 暂停并取消区间循环 */
	public void pauseClearDelayed() {
		// The pending loop is removed first, so it cannot seek back and restart playback after the
		// pause.
		removeCallbacks(mLoop);
		pause();
	}

	/** 从start开始播放，到end时回到start，一直循环到暂停 */
	public void loopDelayed(int start, int end) {
		// Only one mLoop is ever pending, because each call cancels the previous one.
		removeCallbacks(mLoop);
		mLoopStart = start;
		mLoopEnd = end;
		// If the player is not ready, the seek is ignored and start() is only deferred, so
		// playback begins wherever the player is.
		seekTo(start);
		start();
		// The delay is wall-clock time from this call, not player position. For example,
		// start=2000 and end=5000 give a re-loop in 3000 ms. If end is before start, the delay is
		// 0.
		postDelayed(mLoop, Math.max(end - start, 0));
	}

	public void seekTo(int msec) {
		if (isReady()) {
			mPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		// Requires both the view's own state and the player's, so a player that stopped by itself
		// without a callback reads as not playing.
		return isReady() && mState == STATE_PLAYING && mPlayer.isPlaying();
	}

	public boolean isPaused() {
		return mState == STATE_PAUSED;
	}

	public int getCurrentPosition() {
		return isReady() ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isReady() ? mPlayer.getDuration() : 0;
	}

	public void release() {
		// The loop callback goes before the player, so it cannot fire against a released player.
		removeCallbacks(mLoop);
		releasePlayer();
		mState = STATE_IDLE;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(int state) {
		// The listener fires only when crossing into or out of PLAYING. PLAYING→PAUSED reports
		// false, PAUSED→IDLE reports nothing, and PREPARED→PLAYING reports true.
		boolean wasPlaying = mState == STATE_PLAYING;
		mState = state;
		boolean playing = state == STATE_PLAYING;
		if (wasPlaying != playing && mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(playing);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = new Surface(surface);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is released before the Surface it renders to.
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public interface OnPlayStateListener {
		/** 开始播放为true，暂停或播完为false */
		public void onStateChanged(boolean isPlaying);
	}
}
