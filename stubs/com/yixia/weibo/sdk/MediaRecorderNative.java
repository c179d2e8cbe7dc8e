// Stand-in for the yixia recorder SDK's native recorder: no camera, nothing recorded (see MediaRecorderBase).
package com.yixia.weibo.sdk;

import android.content.Context;

public class MediaRecorderNative extends MediaRecorderBase {

	public MediaRecorderNative(Context context, int cameraId, int videoType) {
	}
}
