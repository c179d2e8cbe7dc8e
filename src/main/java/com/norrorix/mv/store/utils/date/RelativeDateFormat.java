/*
 * Static helpers: three of them pass straight through to DateUtil, and the rest format millisecond
 * durations or compute deadlines using DateUtil's parsing.
 */
package com.norrorix.mv.store.utils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 相对时间与时长的格式化；日期的处理与DateUtil共用
 */
public class RelativeDateFormat {

	/**
	 * 相对现在的时间，见DateUtil.chuliTime
	 */
	public static String chuliTime(String time) {
		return DateUtil.chuliTime(time);
	}

	public static String chageToDate(long time) {
		return DateUtil.chageToDate(time);
	}

	public static HashMap<String, String> chageToDate2(long time) {
		return DateUtil.chageToDate2(time);
	}

	/**
	 * 毫秒时长转成"mm:ss"，如15000为"00:15"
	 */
	public static String format(long millis) {
		long seconds = millis / 1000;
		// Minutes are not capped at 59, so 3725000 ms gives "62:05". Leftover milliseconds are
		// dropped.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 毫秒时长转成文字，如15000为"15秒"，75000为"1分15秒"
	 */
	public static String formatDuring(long millis) {
		long seconds = millis / 1000;
		if (seconds >= 60) {
			// Example: 600000 ms gives "10分0秒", and 59999 ms gives "59秒" because the partial
			// second is dropped.
			return seconds / 60 + "分" + seconds % 60 + "秒";
		}
		return seconds + "秒";
	}

	/**
	 * 到期时间加上天数；到期时间为空、无效或已过去时从现在算起
	 */
	public static String addDay(String deadline, int days) {
		Date date = DateUtil.parse(deadline);
		Calendar calendar = Calendar.getInstance();
		if (date != null && date.getTime() > calendar.getTimeInMillis()) {
			calendar.setTime(date);
		}
		// Adding to DAY_OF_MONTH rolls over months and years, and a negative days value moves
		// backwards. The time of day is kept.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}

	/**
	 * 到期日距今天的剩余天数，过期为0
	 */
	public static String daysBetween(String deadline) {
		// isDeadTimeAsInt is called with null as its first argument, and a negative result is
		// clamped to 0 before it is turned into text.
		return String.valueOf(Math.max(0, DateUtil.isDeadTimeAsInt(null, deadline)));
	}
}
