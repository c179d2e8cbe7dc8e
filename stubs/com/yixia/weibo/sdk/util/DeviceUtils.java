// Stand-in for the yixia recorder SDK: screen size helper.
package com.yixia.weibo.sdk.util;

import android.content.Context;

public class DeviceUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
