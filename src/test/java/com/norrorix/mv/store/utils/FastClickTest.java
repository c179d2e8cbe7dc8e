/*
 * Checks with real sleeps that Util.isFastDoubleClick rejects a second tap within 330 ms of the
 * last accepted one.
 */
package com.norrorix.mv.store.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FastClickTest {

	/** 330毫秒内的第二次点击被忽略；窗口从上一次被接受的点击算起，被忽略的点击不延长窗口 */
	@Test
	public void windowCountsFromLastAcceptedTap() throws Exception {
		// The first 400 ms sleep clears any tap that earlier tests in the same JVM recorded.
		Thread.sleep(400);
		assertFalse(Util.isFastDoubleClick());
		Thread.sleep(150);
		assertTrue(Util.isFastDoubleClick());
		// 150 + 230 = 380 ms have passed since the accepted tap, which is past 330 ms, so this tap
		// is accepted. Had the rejected tap restarted the window, only 230 ms would count and this
		// tap would be rejected.
		Thread.sleep(230);
		assertFalse(Util.isFastDoubleClick());
		Thread.sleep(20);
		assertTrue(Util.isFastDoubleClick());
	}
}
