/*
 * Appends timestamped lines to a single log file on external storage, creating its folder when
 * needed; the lazily made instance is shared and writes are synchronized so lines from different
 * threads don't interleave.
 */
package com.norrorix.mv.store.utils.exception;

import com.norrorix.mv.store.utils.date.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把ffmpeg的命令与信息追加写到SD卡上的日志文件，便于查错
 */
public class ExceptionOutPut {

	private static final String LOG_FILE = "/mnt/sdcard/9man/mcomics/ffmpeglog.txt";

	private static ExceptionOutPut mInstance;

	public static ExceptionOutPut getInstance() {
		if (mInstance == null) {
			mInstance = new ExceptionOutPut();
		}
		return mInstance;
	}

	/**
	 * 追加一行：时间 + 内容
	 */
	public synchronized void writeFFmpegLog(String message) {
		File file = new File(LOG_FILE);
		// The mkdirs result is not checked, and write failures are only printed, so a missing or
		// read-only storage leaves no log.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write((DateUtil.getNowDate() + " " + message + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
