// Stand-in for the yixia video editor's native FFmpeg bridge: there is no FFmpeg, so nothing initialises and every run fails (-1).
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {

	public static boolean isInitialized() {
		return false;
	}

	public static void initFilterParser() {
	}

	public static void freeFilterParser() {
	}

	public static int FFmpegRun(String tag, String command) {
		return -1;
	}
}
