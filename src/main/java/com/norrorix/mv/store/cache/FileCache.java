/*
 * Lazily created singleton that picks a cache directory. It uses the fixed SD-card path when
 * external storage is mounted and the app's internal cache directory otherwise. getfilepath
 * creates the folder when absent and always returns the path ending in a separator.
 */
package com.norrorix.mv.store.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

	public static FileCache intance;
	private String cacheDir;

	public static FileCache getIntance() {
		if (intance == null) {
			intance = new FileCache();
		}
		return intance;
	}

	/**
	 * @brief 取缓存目录路径
	 */
	public String getfilepath(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果SD卡可用
			cacheDir = "/mnt/sdcard/9man/mcomics/mvcache/";
		} else {
			cacheDir = context.getCacheDir().getAbsolutePath();
		}
		File cFile = new File(cacheDir);
		if (!cFile.exists()) {
			// The mkdirs result is not checked, so the path is returned even when creation fails.
			cFile.mkdirs();
		}
		// The SD-card path already ends in /, while getAbsolutePath of the internal cache has
		// none, so only that case gains a separator.
		cacheDir = cacheDir.endsWith("/") ? cacheDir : cacheDir + File.separator;
		return cacheDir;
	}

}
