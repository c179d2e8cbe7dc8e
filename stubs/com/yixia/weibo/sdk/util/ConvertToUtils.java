// Stand-in for the yixia recorder SDK: number parsing helper.
package com.yixia.weibo.sdk.util;

public class ConvertToUtils {

	public static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
