/*
 * Drives a record, stop, listen and save panel for the song's second audio track, changing button
 * visibility per state and storing progress in the "recorder_state" integer: 1 while recording, 2
 * after a successful save, 0 on failure. When the stored MusicInfo has a second path,
 * RecorderUtils mixes the microphone with that file; otherwise the Cocos2dxRecorder records alone.
 * Stopping yields a file name that is joined to a fixed temp directory, and listening and saving
 * both use that path. RecorderUtils calls back stopUI or errorUI when its mixing ends. init must
 * run before any click or UI method, because those use the buttons it looks up.
 */
package com.norrorix.mv.store.utils.recorder;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.cocos2dx.lib.Cocos2dxSound;

/**
 * 录制帮助类
 *
 */
public class RecorderHelper implements View.OnClickListener {

    /**
     * Mixes the microphone with a song file, and holds this helper so it can call stopUI or
     * errorUI when mixing ends.
     */
    private RecorderUtils mRecorderUtils;
    /**
     * Background music and effects are paused while a preview plays and resumed when it stops, on
     * restart, or after a save.
     */
    private Cocos2dxMusic mCocos2dxMusic;
    private Cocos2dxSound mCocos2dxSound;
    /**
     * Used only when the song has no second path.
     */
    private Cocos2dxRecorder mCocos2dxRecorder;
    private Button start_btn, stop_btn, save_btn, listen_btn, stoplisten_btn, rstart_btn;
    /**
     * Preview player for the recorded file, non-null from a listen until stop-listen, start or
     * restart releases it.
     */
    private MediaPlayer mediaPlayer;
    // 录音所在文件的完整路径
    private String mFilePath = "";
    // 录音名称
    private String mRecorderName = "";
    private Cocos2dxActivity mActivity;
    private View view;
    /**
     * Loaded once here; its secondpath picks the recording route, and a successful save rewrites
     * it.
     */
    private MusicInfo musicInfo;
    private WaitDialog mWaitDialog;

    public RecorderHelper(Cocos2dxActivity mActivity, View view) {
        this.mActivity = mActivity;
        this.view = view;
        mRecorderUtils = new RecorderUtils(mActivity, this);
        mCocos2dxMusic = new Cocos2dxMusic(mActivity);
        mCocos2dxSound = new Cocos2dxSound(mActivity);
        mCocos2dxRecorder = new Cocos2dxRecorder(mActivity);
        musicInfo = MusicDao.getInstan(mActivity).getMusicInfo();
    }

    /**
     * Shows the recorder layout and binds the buttons; every UI method below dereferences these
     * fields.
     */
    public void init() {
        ((RelativeLayout) view.findViewById(R.id.recorder_view)).setVisibility(View.VISIBLE);
        start_btn = (Button) view.findViewById(R.id.start_btn);
        stop_btn = (Button) view.findViewById(R.id.stop_btn);
        save_btn = (Button) view.findViewById(R.id.save_btn);
        listen_btn = (Button) view.findViewById(R.id.listen_btn);
        stoplisten_btn = (Button) view.findViewById(R.id.stoplisten_btn);
        rstart_btn = (Button) view.findViewById(R.id.rstart_btn);
        addEventListener();
    }

    private void addEventListener() {
        start_btn.setOnClickListener(this);
        stop_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        listen_btn.setOnClickListener(this);
        stoplisten_btn.setOnClickListener(this);
        rstart_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Taps that Util.isFastDoubleClick flags are ignored, so a quick second tap cannot start
        // or save twice.
        if (Util.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.start_btn:
            case R.id.rstart_btn:
                // An active preview is released, and the renderer and audio paused by listen are
                // resumed before a new take.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
                    mCocos2dxMusic.resumeBackgroundMusic();
                    mCocos2dxSound.resumeAllEffects();
                }
                // Clearing these means a listen or save before the next stop finds no file to use.
                mRecorderName = "";
                mFilePath = "";
                // Removes both intermediate files that the native mixer in RecorderUtils writes.
                deleteTemp();
                DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 1);

                // A non-empty second path selects the mixing route through RecorderUtils.
                if (musicInfo.secondpath.length() > 0) {
                    try {
                        // For this case, a file length of 0 (which is also what a missing file
                        // reports) stops the take before any UI change.
                        if (musicInfo.islocaloronline == 1) {
                            File Mp3File = new File(musicInfo.secondpath);
                            if (Mp3File.length() == 0) {
                                Util.toastMessage(mActivity, "歌曲未下载,暂时不能录音");
                                return;
                            }
                        }

                        // The UI switches first, so the stop button is visible by the time
                        // recording runs.
                        startUI();
                        mRecorderUtils.startRecorder(musicInfo.secondpath);
                    } catch (Exception e) {
                        Util.toastMessage(mActivity, "录音失败");
                    }
                } else {
                    // With no song to mix with, the cocos recorder captures the microphone alone.
                    startUI();
                    mCocos2dxRecorder.startRecorder();
                }
                break;

            case R.id.stop_btn:
                // The plain recorder returns its name at once, so the UI can switch now; on the
                // mixing route, RecorderUtils' handler later calls stopUI or errorUI.
                if (musicInfo.secondpath.length() == 0) {
                    stopUI();
                    mRecorderName = mCocos2dxRecorder.stopRecorder();
                } else {
                    // This only clears the recording flag and returns the name; the worker and
                    // mixer finish on their own threads afterward.
                    mRecorderName = mRecorderUtils.stopRecorder();
                }
                // Both routes are expected to write into this directory, for example name
                // "123.mp3" gives ".../temp/musics1/123.mp3".
                mFilePath = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mRecorderName;
                break;

            case R.id.save_btn:
                // The dialog is kept in a field so onPostExecute can dismiss it.
                mWaitDialog = new WaitDialog(mActivity);
                mWaitDialog.setMessage(R.string.jm_save_record_dialog_str);
                // Checking and persisting the file runs off the UI thread.
                new SaveAsyncTask().execute();
                break;

            case R.id.listen_btn:
                // A length of 0 covers both an empty and a missing file.
                if (new File(mFilePath).length() > 0) {
                    // Game rendering and audio are paused so the preview plays alone.
                    Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
                    mCocos2dxMusic.pauseBackgroundMusic();
                    mCocos2dxSound.pauseAllEffects();
                    mediaPlayer = createNetMp3();
                    listenUI();
                } else {
                    Util.toastMessage(mActivity, "录音失败");
                }
                break;

            case R.id.stoplisten_btn:

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Resumes even when no player exists, matching the pause done in listen.
                Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
                mCocos2dxMusic.resumeBackgroundMusic();
                mCocos2dxSound.resumeAllEffects();
                stopUI();
                break;
        }

    }

    /**
     * Recording state: only the stop button is visible.
     */
    public void startUI() {
        start_btn.setVisibility(View.GONE);
        stop_btn.setVisibility(View.VISIBLE);
        save_btn.setVisibility(View.GONE);
        listen_btn.setVisibility(View.GONE);
        stoplisten_btn.setVisibility(View.GONE);
        rstart_btn.setVisibility(View.GONE);
    }

    /**
     * Finished-take state: save, listen and restart.
     */
    public void stopUI() {
        start_btn.setVisibility(View.GONE);
        stop_btn.setVisibility(View.GONE);
        save_btn.setVisibility(View.VISIBLE);
        listen_btn.setVisibility(View.VISIBLE);
        stoplisten_btn.setVisibility(View.GONE);
        rstart_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Preview state: save, stop-listen and restart.
     */
    public void listenUI() {
        start_btn.setVisibility(View.GONE);
        stop_btn.setVisibility(View.GONE);
        save_btn.setVisibility(View.VISIBLE);
        listen_btn.setVisibility(View.GONE);
        stoplisten_btn.setVisibility(View.VISIBLE);
        rstart_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the stored state to 0 and leaves only start visible.
     */
    public void errorUI() {
        DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 0);
        start_btn.setVisibility(View.VISIBLE);
        stop_btn.setVisibility(View.GONE);
        save_btn.setVisibility(View.GONE);
        listen_btn.setVisibility(View.GONE);
        stoplisten_btn.setVisibility(View.GONE);
        rstart_btn.setVisibility(View.GONE);
    }

    /**
     * Replaces any current player, then prepares and starts mFilePath synchronously on the calling
     * thread; setup errors are swallowed and the player is still returned, so callers always get a
     * non-null object to stop and release.
     */
    public MediaPlayer createNetMp3() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mFilePath);
            mp.prepare();
            mp.start();
        } catch (Exception e) {

        }
        return mp;
    }

    /**
     * 删除录音所需要的temp
     */
    private void deleteTemp() {
        // Fixed names that RecorderUtils passes to the native mixer.
        FileHelper.getIntance().deleteTemp(
                "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/recordertemp.mp3");

        FileHelper.getIntance().deleteTemp(
                "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/decodetemp.mp3");
    }

    /**
     * doInBackground validates and persists the take off the UI thread; onPostExecute then
     * restores UI and audio on the main thread.
     */
    private class SaveAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess;
            // Only a file longer than 108 bytes counts as a recording.
            if (new File(mFilePath).length() > 108L) {
                // Stores the take's path relative to the cocos data root in the .so data file.
                DiyHelper.getIntance().writeMusicSoFile(
                        "/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so",
                        "recorder/temp/musics1/" + mRecorderName);

                // Marks the song as local, with music, pointing at this take; because musicInfo is
                // shared, the next start mixes against this take.
                musicInfo.islocaloronline = 0;
                musicInfo.ishasmusic = 1;
                musicInfo.secondpath = mFilePath;
                MusicDao.getInstan(mActivity).updateRecorder(musicInfo);

                // State 2 records that a take was saved.
                DiyData.getIntance().insertIntegerData(mActivity,
                        "recorder_state",
                        2);
                isSuccess = true;
            } else {
                // State 0 records that the take was rejected.
                DiyData.getIntance().insertIntegerData(mActivity,
                        "recorder_state",
                        0);
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // Resumes what a preceding listen paused, whether or not a listen happened.
            Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
            mCocos2dxMusic.resumeBackgroundMusic();
            mCocos2dxSound.resumeAllEffects();
            Util.toastMessage(mActivity, result ? "录音文件保存成功" : "录音失败或文件保存出错");
            super.onPostExecute(result);
        }
    }
}
