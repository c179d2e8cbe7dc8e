/*
 * Checks the date helpers against times built relative to now: membership deadlines counted in
 * whole days, relative labels such as minutes or days ago, a date header with its weekday, and
 * duration text. daysFromNow and ago both format with yyyy-MM-dd HH:mm:ss, the form the helpers
 * are given.
 */
package com.norrorix.mv.store.utils.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrorix.mv.store.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;

public class DateUtilTest {

	private static String daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		// Adding days keeps the current time of day, so daysFromNow(0) is the present moment.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - millis);
	}

	/** 会员到期判断（Util.isVipOver）：当天到期仍有效，昨天到期或没有到期时间算过期 */
	@Test
	public void vipDeadlineCountsWholeDays() {
		assertFalse(Util.isVipOver(null, daysFromNow(0)));
		// substring(0, 10) keeps only the yyyy-MM-dd part, showing that a deadline without a time
		// is also read.
		assertFalse(Util.isVipOver(null, daysFromNow(3).substring(0, 10)));
		assertTrue(Util.isVipOver(null, daysFromNow(-1)));
		assertTrue(Util.isVipOver(null, ""));
		// A deadline three days ahead gives 3 whole days left.
		assertEquals(3, DateUtil.isDeadTimeAsInt(null, daysFromNow(3)));
		// A deadline two days past gives an empty string.
		assertEquals("", DateUtil.isDeadTime(null, daysFromNow(-2)));
	}

	@Test
	public void relativeTimeSteps() {
		assertEquals("刚刚", DateUtil.chuliTime(ago(20 * 1000L)));
		// Each offset adds 5 s on top of the unit, so the time spent running the test cannot push
		// the label across a boundary; 5 min 5 s still reads as 5 minutes.
		assertEquals("5分钟前", DateUtil.chuliTime(ago(5 * 60 * 1000L + 5000)));
		assertEquals("3小时前", DateUtil.chuliTime(ago(3 * 3600 * 1000L + 5000)));
		assertEquals("2天前", RelativeDateFormat.chuliTime(ago(2 * 86400 * 1000L + 5000)));
		String old = ago(40 * 86400 * 1000L);
		// 40 days back is beyond the day labels, so only the date part is shown.
		assertEquals(old.substring(0, 10), DateUtil.chuliTime(old));
		assertEquals("未知", DateUtil.chuliTime("未知"));
		// chuliTime2 drops the seconds.
		assertEquals("2024-05-03 08:09", DateUtil.chuliTime2("2024-05-03 08:09:10"));
	}

	@Test
	public void headerDateAndWeek() throws Exception {
		// Parsed in the JVM's default time zone; 23:59 is the last minute of the day, so the date
		// shown must not roll over.
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-03 23:59").getTime();
		HashMap<String, String> map = DateUtil.chageToDate2(time);
		assertEquals("2024年05月03日", map.get("date"));
		assertEquals("星期五", map.get("week"));
		assertEquals("2024-05-03", DateUtil.chageToDate(time));
	}

	@Test
	public void durations() {
		assertEquals("00:15", RelativeDateFormat.format(15000));
		// 75999 ms is 75.999 s and still shows 01:15, so partial seconds are dropped rather than
		// rounded.
		assertEquals("01:15", RelativeDateFormat.format(75999));
		assertEquals("15秒", RelativeDateFormat.formatDuring(15000));
		assertEquals("1分15秒", RelativeDateFormat.formatDuring(75000));
	}
}
