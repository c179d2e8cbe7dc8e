// Stand-in for the yixia recorder SDK: there is no camera, so no front camera either.
package com.yixia.weibo.sdk;

public class MediaRecorderBase {

	public static boolean isSupportFrontCamera() {
		return false;
	}
}
