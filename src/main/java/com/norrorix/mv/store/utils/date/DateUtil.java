/*
 * Formats timestamp strings for display and works out day counts to a deadline. getDate and
 * getallDate cut fixed character positions from "yyyy-MM-dd HH:mm:ss" text and compare them with
 * getNowDate. chuliTime, chuliTime2 and isDeadTimeAsInt go through parse, which returns null when
 * the text can't be read, and each then returns the input, or -1. isDeadTime turns the int from
 * isDeadTimeAsInt into text. All formatting uses the device's default time zone.
 */
package com.norrorix.mv.store.utils.date;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateUtil {
	

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" positions. Any input without exactly two colons is returned
	 * unchanged.
	 */
	public static String getDate(String date) {
		// The fields are cut at fixed offsets, so text with two colons but fewer than 16
		// characters throws StringIndexOutOfBoundsException. Non-digit fields make Integer.valueOf
		// throw NumberFormatException.
		String[] strs = date.split(":");
		if (strs.length == 3) {
			String year = date.substring(0, 4);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			String hour = date.substring(11, 13);
			String min = date.substring(14, 16);

			String nowdate = getNowDate();
			String nyear = nowdate.substring(0, 4);
			String nmonth = nowdate.substring(5, 7);
			String nday = nowdate.substring(8, 10);
			// Calendar fields are compared, not elapsed time. The last day of the previous month,
			// viewed on the 1st, gives "MM-dd HH:mm" rather than the yesterday prefix. A later day
			// in the current month also falls through to "MM-dd HH:mm".
			if (Integer.valueOf(year) - Integer.valueOf(nyear) == 0) {
				if (Integer.valueOf(month) - Integer.valueOf(nmonth) == 0) {
					// Today gives "HH:mm". One or two days earlier in the same month gives a 昨天 or
					// 前天 prefix, e.g. day 03 seen on day 04 gives "昨天 HH:mm".
					if (Integer.valueOf(day) - Integer.valueOf(nday) == 0) {
						date = hour + ":" + min;
					} else if (Integer.valueOf(nday) - Integer.valueOf(day) == 1) {
						date = "昨天 " + hour + ":" + min;
					} else if (Integer.valueOf(nday) - Integer.valueOf(day) == 2) {
						date = "前天 " + hour + ":" + min;
					} else {
						date = month + "-" + day + " " + hour + ":" + min;
					}
				} else {
					date = month + "-" + day + " " + hour + ":" + min;
				}
			} else {
				// Other years keep the full date; in every branch the seconds are dropped.
				date = year + "-" + month + "-" + day + " " + hour + ":"
						+ min;
			}
		}
		return date;
	}
	
	/**
	 * Same rules as getDate, but the time is dropped except for today.
	 */
	public static String getallDate(String date) {
		String[] strs = date.split(":");
		if (strs.length == 3) {
			String year = date.substring(0, 4);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			String hour = date.substring(11, 13);
			String min = date.substring(14, 16);

			String nowdate = getNowDate();
			String nyear = nowdate.substring(0, 4);
			String nmonth = nowdate.substring(5, 7);
			String nday = nowdate.substring(8, 10);
			if (Integer.valueOf(year) - Integer.valueOf(nyear) == 0) {
				if (Integer.valueOf(month) - Integer.valueOf(nmonth) == 0) {
					if (Integer.valueOf(day) - Integer.valueOf(nday) == 0) {
						date = hour + ":" + min;
					} else if (Integer.valueOf(nday) - Integer.valueOf(day) == 1) {
						date = "昨天";
					} else if (Integer.valueOf(nday) - Integer.valueOf(day) == 2) {
						date = "前天";
					} else {
						date = month + "-" + day;
					}
				} else {
					date = month + "-" + day;
				}
			} else {
				// Other years show "yyyy-MM-dd".
				date = year + "-" + month + "-" + day;
			}
		}
		return date;
	}


	/**
	 * Durations in milliseconds; DAY counts a fixed 24 hours.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"（或"yyyy-MM-dd"）的时间转成相对现在的时间：刚刚、N分钟前、N小时前、
	 * N天前（30天内），更早的给出"yyyy-MM-dd"。无法解析时原样返回
	 */
	public static String chuliTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// A time in the future gives a negative diff and so "刚刚". Integer division truncates: 90
		// minutes is 5,400,000 ms, and 5,400,000 / HOUR = 1 gives "1小时前".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		// Reached at 30 days or more.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 去掉秒："yyyy-MM-dd HH:mm:ss"转成"yyyy-MM-dd HH:mm"。无法解析时原样返回
	 */
	public static String chuliTime2(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 毫秒时间转成日期"yyyy-MM-dd"，用作按天分组的键
	 */
	public static String chageToDate(long time) {
		// Uses the default time zone, so the same instant can give a different key on another
		// device.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 毫秒时间转成分组标题："date"为"yyyy年MM月dd日"，"week"为星期几
	 */
	public static HashMap<String, String> chageToDate2(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("date", new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime()));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEKS from 0.
		map.put("week", WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		return map;
	}

	/**
	 * 会员剩余天数的文字；已过期（或到期时间无效）时返回""
	 */
	public static String isDeadTime(Context context, String deadline) {
		int day = isDeadTimeAsInt(context, deadline);
		return day < 0 ? "" : String.valueOf(day);
	}

	/**
	 * 到期日与今天相差的天数：当天到期为0，已过期为负数；到期时间为空或无法解析时按已过期返回-1
	 */
	public static int isDeadTimeAsInt(Context context, String deadline) {
		Date date = parse(deadline);
		if (date == null) {
			return -1;
		}
		// Both instants are moved to local midnight, so the time of day is ignored. Rounding
		// absorbs the 23- or 25-hour days at daylight-saving changes. Example: a deadline two days
		// ahead at 09:00, checked at 22:00, has midnights 2 DAY apart, giving 2.
		return (int) Math.round((startOfDay(date.getTime()) - startOfDay(System.currentTimeMillis()))
				/ (double) DAY);
	}

	/**
	 * Keeps the date in the default time zone and sets hour, minute, second and millisecond to
	 * zero.
	 */
	static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"，不行再按"yyyy-MM-dd"；都不行返回null
	 */
	static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects values such as month 13 or day 32 instead of rolling them
			// into the next month.
			format.setLenient(false);
			try {
				// parse(String) ignores trailing text, so the full pattern must be tried first.
				// Otherwise "yyyy-MM-dd" would accept a full timestamp and lose its time.
				// Surrounding whitespace is trimmed first.
				return format.parse(time.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * Returns the current local time. getDate and getallDate read the year at 0–4, the month at
	 * 5–7 and the day at 8–10.
	 */
	public static String getNowDate() {

		// Must keep the field positions that the substring calls above rely on.
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return fm.format(new Date()).toString();

	}

}
