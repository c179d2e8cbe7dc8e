/*
 * Records microphone audio and feeds it to the native AudioCombine mixer, which combines it with a
 * song file into a timestamp-named mp3 in a fixed temp directory. startRecorder starts a worker
 * that reads PCM while mRecording is true, plus a CombineThread that pumps the mixer. stopRecorder
 * only clears mRecording; the worker then releases the microphone, and the combine thread stops
 * the mixer. A Handler bound to the thread that constructs the object reports the outcome to the
 * owning RecorderHelper through stopUI or errorUI. mRecording is the state shared by the caller,
 * the worker and the combine thread.
 */
package com.norrorix.mv.store.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;

import java.io.File;

import org.cocos2dx.lib.AudioCombine;
import org.cocos2dx.lib.Cocos2dxActivity;

public class RecorderUtils {

    /**
     * Set by each constructor call, so getIntance returns the most recently built instance, or
     * null before any.
     */
    public static RecorderUtils intance;
    private Cocos2dxActivity mActivity;
    /**
     * Cleared by stopRecorder, or by the worker on failure or at its end; CombineThread reads it
     * to stop the mixer.
     */
    public boolean mRecording = false;
    private String mRecorderName = "";
    private RecorderHelper mRecorderHelper;
    /**
     * Created in stopRecorder and dismissed by the handler once combining ends.
     */
    private WaitDialog mWaitDialog;
    private String mFilePath = "";
    private int mSRate = 44100; // 采样频率
    /**
     * The previous worker, joined before a new one starts so two recorders never hold the
     * microphone.
     */
    private Thread mWorker;

    public RecorderUtils(Cocos2dxActivity mActivity, RecorderHelper recorderHelper) {
        intance = this;
        this.mActivity = mActivity;
        mRecorderHelper = recorderHelper;
    }

    public static RecorderUtils getIntance() {
        return intance;
    }

    /**
     * Builds a name from the current milliseconds, for example 1234 gives ".../musics1/1234.mp3",
     * and creates the directory if it is missing.
     */
    private String getRecorderFilePath() {
        mRecorderName = System.currentTimeMillis() + ".mp3";
        String fileName = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mRecorderName;
        File recordfile = new File(fileName);
        File recordparent = recordfile.getParentFile();
        if (!recordparent.exists()) {
            recordparent.mkdirs();
        }
        return fileName;
    }

    /**
     * Returns at once with the current name, while the file is still being finished by the
     * background threads.
     */
    public String stopRecorder() {
        mRecording = false;
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(mActivity);
            mWaitDialog.setMessage(R.string.jm_create_record_dialog_str);
            mWaitDialog.setCancelable(false);
        }
        return mRecorderName;
    }

    public void startRecorder(final String mLocalPath) {
        // A call made while already recording is ignored.
        if (!mRecording) {
            // Blocks the caller until the old worker has released its AudioRecord.
            if (mWorker != null) {
                try {
                    mWorker.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Set before the thread starts, so stopRecorder is effective immediately.
            mRecording = true;
            mFilePath = getRecorderFilePath();

            // 创建一个线程，录音
            mWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 设置线程的优先级
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    int minBufferSize = AudioRecord.getMinBufferSize(mSRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    // A negative size is an error code, so recording ends without touching the
                    // mixer.
                    if (minBufferSize < 0) {
                        mRecording = false;
                        return;
                    }
                    // Uses the larger of ten minimum buffers or 102400 bytes; for example, a
                    // minimum of 20000 gives 200000, and a minimum of 4000 gives 102400.
                    AudioRecord mAudioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.MIC, mSRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10 > 102400 ? (minBufferSize * 10) : 102400);
                    byte[] buffer = new byte[minBufferSize * 10 > 102400 ? (minBufferSize * 10) : 102400];

                    try {
                        mAudioRecord.startRecording();

                        // Starts the mixer with the temp files that RecorderHelper.deleteTemp
                        // clears, the song path and mFilePath as output, then starts pumping it.
                        AudioCombine.getInstance().nativeStartCombine("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/recordertemp.mp3", 1, 16, 44100, mLocalPath, "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/decodetemp.mp3", 0, mFilePath);
                        (new CombineThread()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRecording = false;
                        // Message 1 makes the handler reset the UI through errorUI; the read loop
                        // is skipped because the flag is now false.
                        handler.sendEmptyMessage(1);
                    }

                    try {
                        while (mRecording) {
                            // A negative result is an error and ends the loop; a zero-length read
                            // is skipped.
                            int readSize = mAudioRecord.read(buffer, 0, buffer.length);
                            if (readSize >= 0) {
                                if (readSize > 0) {
                                    AudioCombine.getInstance().nativeFeedCombineRecorderData(buffer, readSize);
                                }
                            } else {
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mAudioRecord != null) {
                            mAudioRecord.release();
                        }
                    }
                    // Ensures CombineThread sees the end even after a read error.
                    mRecording = false;
                }
            });
            mWorker.start();
        }
    }

    /**
     * Pumps the mixer while it is combining in type 3; once recording stops, it stops the mixer,
     * which ends the loop. An output file longer than 0 bytes reports success (message 0), and
     * otherwise failure (message 1).
     */
    private class CombineThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // 3: recorder combine type
            while (AudioCombine.getInstance().nativeIsCombining() && AudioCombine.getInstance().nativeIsCombiningType() == 3) {
                AudioCombine.getInstance().nativeCombineRecorderData();

                if (!mRecording) {
                    AudioCombine.getInstance().nativeStopCombine(false);
                }
            }

            File mRecorderTempFile = new File(mFilePath);
            if (mRecorderTempFile.length() > 0) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            super.run();
        }
    }

    /**
     * Dismisses the wait dialog, then message 0 calls stopUI and message 1 calls errorUI on the
     * helper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            switch (msg.what) {
                case 0:
                    Util.toastMessage(mActivity, "录音结束");
                    if (mRecorderHelper != null)
                        mRecorderHelper.stopUI();
                    break;

                case 1:
                    Util.toastMessage(mActivity, "录音失败,该歌曲暂不支持录音");
                    if (mRecorderHelper != null)
                        mRecorderHelper.errorUI();
                    break;

                default:
                    break;
            }
        }
    };
}
