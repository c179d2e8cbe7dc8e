package com.norrorix.mv.store.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" positions. Any input without exactly two colons is returned
	 * unchanged.
	 */
	public static String getDate(String date) {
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
				date = year + "-" + month + "-" + day;
			}
		}
		return date;
	}


	static String getNowDate() {

		// Must keep the field positions that the substring calls above rely on.
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return fm.format(new Date()).toString();

	}

}
