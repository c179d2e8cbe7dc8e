/*
 * Records microphone audio on a background thread and encodes it to an MP3 file through native
 * encoder functions from the mp3lame library. startRecorder picks a timestamped file path, waits
 * for any previous worker and starts a new one. That worker reads PCM samples, encodes them,
 * writes them, then flushes and releases the microphone. stopRecorder only clears the shared
 * mRecording flag, which the worker loop polls.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cocos2dxRecorder {
	private final Context mContext;
	private String mRecorderName, mFilePath;
	private int mSRate;
	/**
	 * Shared with the worker: set by startRecorder, polled by the recording loop, and cleared by
	 * stopRecorder, by setup failures and by the worker when it exits.
	 */
	private boolean mRecording;
	private Thread mWorker;

	static
	{
		System.loadLibrary("mp3lame");
	}

	public Cocos2dxRecorder(Context context)
	{
		mContext = context;
		mRecorderName = "";
		mFilePath = "";
		mSRate = 44100;
		mRecording = false;
	}

	public String getRecorderFilePath()
	{
		// The name is the current time in milliseconds plus ".mp3". It is kept in mRecorderName so
		// stopRecorder can return it.
		mRecorderName = System.currentTimeMillis()+".mp3";
        String audioPath= "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" +mRecorderName;
        File pmFile = new File(audioPath);
        File parentFile=pmFile.getParentFile();
    	// Creates any missing parent directories so the worker's FileOutputStream can create the
    	// file.
    	if (!parentFile.exists()) {
    		parentFile.mkdirs();
		}
        return audioPath;
	}
	
	public void startRecorder()
	{
		// Calls made while a recording is running are ignored.
		if(mRecording == false)
		{
			if(mWorker != null)
			{
				try
				{
					// Waits for the previous worker to finish flushing and closing its file,
					// because the native encoder calls are static and so shared.
					mWorker.join();
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag and returns without starting a recording.
					Thread.currentThread().interrupt();
					return;
				}
			}
			mRecording = true;
			mFilePath = getRecorderFilePath();
			mWorker = new Thread()
			{
				@Override
				public void run()
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					int bufferRead, bufferSize = AudioRecord.getMinBufferSize(mSRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					// A negative size means the rate or format is unsupported, so the worker ends
					// without creating a file.
					if(bufferSize < 0)
					{
						mRecording = false;
						return;
					}
					AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2 * bufferSize);
					// Holds 5 seconds of 16-bit mono audio: 44100 × 2 × 1 × 5 = 441000 shorts.
					short[] buffer = new short[mSRate * (16 / 8) * 1 * 5];
					// Output buffer of 7200 + 441000 × 2 × 1.25 = 1109700 bytes.
					byte[] mp3buffer = new byte[(int)(7200 + buffer.length * 2 * 1.25)]; 
					FileOutputStream output;
					try 
					{
						output = new FileOutputStream(new File(mFilePath));
					}
					catch (FileNotFoundException e)
					{
						mRecording = false;
						return;
					}
					
					// mono input, same sample rate in and out, 32 kbps, quality 7
					init(mSRate, 1, mSRate, 32, 7);
					
					try
					{
						mAudioRecord.startRecording();
					}
					catch(Exception e)
					{
						// With the flag cleared the loop is skipped, but flush and close still
						// run.
						mRecording = false;
					}
					try
					{
						while(mRecording)
						{
							// Each read asks for at most bufferSize samples, far fewer than the
							// buffer holds.
							bufferRead = mAudioRecord.read(buffer, 0, bufferSize);
							if(bufferRead >= 0)
							{
								if(bufferRead > 0)
								{
									// The input is mono, so the same array is passed as both
									// channels.
									int bytesEncoded = encode(buffer, buffer, bufferRead, mp3buffer);
									// A zero or negative result from encode ends the recording.
									if(bytesEncoded > 0)
										output.write(mp3buffer, 0, bytesEncoded);
									else
										break;
								}
							}
							else
								break;
						}
						// Writes the frames the encoder still holds once the loop ends.
						int bytesFlushed = flush(mp3buffer);
						if (bytesFlushed != 0)
							output.write(mp3buffer, 0, bytesFlushed);
						output.close();
					}
					catch (IOException e)
					{
					}
					finally
					{
						// Runs even after an IOException, so the microphone is released.
						if(mAudioRecord != null)
						{
							if(mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
								mAudioRecord.stop();
							mAudioRecord.release();
						}
					}
					
					// Frees the native encoder state, then clears the flag on exit.
					close();
					mRecording = false;
				}
			};
			mWorker.start();
		}
	}

	public String stopRecorder()
	{
		// Only signals the worker, which finishes its current read and then flushes and closes the
		// file. Returns the file name, not the full path.
		mRecording = false;
		return mRecorderName;
	}
	
	/**
	 * Native encoder calls. Because they are static, their state is shared by every instance.
	 */
	private static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);
	
	private static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);
	
	private static native int flush(byte[] mp3buf);
	
	private static native void close();
}
