// Stand-in for the yixia recorder SDK: keeps the video cache path; there is no camera to set up.
package com.yixia.weibo.sdk;

import android.content.Context;

public class VCamera {

	private static String sVideoCachePath = "";

	public static void setVideoCachePath(String path) {
		sVideoCachePath = path;
	}

	public static String getVideoCachePath() {
		return sVideoCachePath;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void initialize(Context context) {
	}
}
