// Stand-in for the yixia recorder SDK: file helpers.
package com.yixia.weibo.sdk.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

	public static boolean checkFile(File file) {
		return file != null && file.exists();
	}

	/** A folder of that name in the app's cache (external if there is one), created if missing. */
	public static String getCacheDiskPath(Context context, String dirName) {
		File cache = context.getExternalCacheDir();
		File dir = new File(cache != null ? cache : context.getCacheDir(), dirName);
		dir.mkdirs();
		return dir.getPath();
	}
}
